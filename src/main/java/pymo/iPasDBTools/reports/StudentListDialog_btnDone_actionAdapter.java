/*
 * Forwards Done button clicks to the dialog's btnDone_actionPerformed, which hides the dialog; it
 * keeps only the dialog reference.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentListDialog_btnDone_actionAdapter implements ActionListener {
  StudentListDialog adaptee;

  StudentListDialog_btnDone_actionAdapter(StudentListDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnDone_actionPerformed(e);
  }
}
