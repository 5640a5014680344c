/*
 * Routes each action event from the dialog's Exit button to
 * StudentIDDialog.btnExit_actionPerformed, which hides that dialog.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentIDDialog_btnExit_actionAdapter implements ActionListener {
  StudentIDDialog adaptee;
  
  StudentIDDialog_btnExit_actionAdapter(StudentIDDialog adaptee) {
    this.adaptee = adaptee;
  }
  
  public void actionPerformed(ActionEvent e) {
    adaptee.btnExit_actionPerformed(e);
  }
}
