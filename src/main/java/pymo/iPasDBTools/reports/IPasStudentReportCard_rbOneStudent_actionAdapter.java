/*
 * Passes the single-student radio button's events to rbReportType_actionPerformed, the handler
 * shared with the selected-list button that keeps both exclusive.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasStudentReportCard_rbOneStudent_actionAdapter implements ActionListener
{
  IPasStudentReportCard adaptee;

  IPasStudentReportCard_rbOneStudent_actionAdapter(IPasStudentReportCard adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.rbReportType_actionPerformed(e);
  }
}
