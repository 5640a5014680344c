/*
 * Passes the selected-list radio button's events to rbReportType_actionPerformed, the same handler
 * the single-student button uses, so the two stay mutually exclusive.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasStudentReportCard_rbSelectedStudents_actionAdapter implements ActionListener
{
  IPasStudentReportCard adaptee;

  IPasStudentReportCard_rbSelectedStudents_actionAdapter(IPasStudentReportCard adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.rbReportType_actionPerformed(e);
  }
}
