/*
 * Passes Page Setup button events unchanged to btnPageSetup_actionPerformed on the
 * StudentSetupReport given at construction; it has no logic of its own.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentProfileDialog_btnPageSetup_actionAdapter implements ActionListener {
  StudentSetupReport adaptee;

  StudentProfileDialog_btnPageSetup_actionAdapter(StudentSetupReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnPageSetup_actionPerformed(e);
  }
}
