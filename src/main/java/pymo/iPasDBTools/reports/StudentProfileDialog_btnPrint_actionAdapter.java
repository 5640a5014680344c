/*
 * Passes Print button events unchanged to btnPrint_actionPerformed on the StudentSetupReport given
 * at construction; it has no logic of its own.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentProfileDialog_btnPrint_actionAdapter implements ActionListener {
  StudentSetupReport adaptee;

  StudentProfileDialog_btnPrint_actionAdapter(StudentSetupReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnPrint_actionPerformed(e);
  }
}
