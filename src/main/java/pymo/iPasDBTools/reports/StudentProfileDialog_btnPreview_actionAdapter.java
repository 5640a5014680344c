/*
 * Passes Preview button events unchanged to btnPreview_actionPerformed on the StudentSetupReport
 * given at construction; it has no logic of its own.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentProfileDialog_btnPreview_actionAdapter implements ActionListener {
  StudentSetupReport adaptee;

  StudentProfileDialog_btnPreview_actionAdapter(StudentSetupReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnPreview_actionPerformed(e);
  }
}
