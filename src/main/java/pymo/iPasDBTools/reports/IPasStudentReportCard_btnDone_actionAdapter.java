/*
 * Passes the Done button's action events to btnDone_actionPerformed on the dialog it was created
 * with, which hides that dialog.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasStudentReportCard_btnDone_actionAdapter implements ActionListener
{
  IPasStudentReportCard adaptee;

  IPasStudentReportCard_btnDone_actionAdapter(IPasStudentReportCard adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnDone_actionPerformed(e);
  }
}
