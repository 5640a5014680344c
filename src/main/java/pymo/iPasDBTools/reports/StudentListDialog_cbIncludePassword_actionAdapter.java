/*
 * Forwards Include Password toggles to the dialog, whose handler repaints the table so the
 * password column switches between real values and asterisks.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentListDialog_cbIncludePassword_actionAdapter implements ActionListener {
  StudentListDialog adaptee;

  StudentListDialog_cbIncludePassword_actionAdapter(StudentListDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cbIncludePassword_actionPerformed(e);
  }
}
