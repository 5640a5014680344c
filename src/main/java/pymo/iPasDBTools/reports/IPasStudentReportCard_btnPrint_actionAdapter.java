/*
 * Passes the Print button's action events to btnPrint_actionPerformed, which builds the report
 * queue and prints it if it was built.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasStudentReportCard_btnPrint_actionAdapter implements ActionListener
{
  IPasStudentReportCard adaptee;

  IPasStudentReportCard_btnPrint_actionAdapter(IPasStudentReportCard adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnPrint_actionPerformed(e);
  }
}
