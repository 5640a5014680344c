/*
 * Forwards Print clicks to btnPrint_actionPerformed, which rebuilds the table print job and prints
 * only when building it succeeded.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentListDialog_btnPrint_actionAdapter implements ActionListener {
  StudentListDialog adaptee;

  StudentListDialog_btnPrint_actionAdapter(StudentListDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnPrint_actionPerformed(e);
  }
}
