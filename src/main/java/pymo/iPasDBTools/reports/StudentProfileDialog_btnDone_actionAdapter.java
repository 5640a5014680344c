/*
 * Passes Done button events unchanged to btnDone_actionPerformed on the StudentSetupReport given
 * at construction; it has no logic of its own.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentProfileDialog_btnDone_actionAdapter implements ActionListener {
  StudentSetupReport adaptee;

  StudentProfileDialog_btnDone_actionAdapter(StudentSetupReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnDone_actionPerformed(e);
  }
}
