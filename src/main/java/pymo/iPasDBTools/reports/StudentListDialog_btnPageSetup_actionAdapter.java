/*
 * Forwards Page Setup clicks to the dialog's btnPageSetup_actionPerformed, which opens the shared
 * printer's page setup without preparing a job.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentListDialog_btnPageSetup_actionAdapter implements ActionListener {
  StudentListDialog adaptee;

  StudentListDialog_btnPageSetup_actionAdapter(StudentListDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnPageSetup_actionPerformed(e);
  }
}
