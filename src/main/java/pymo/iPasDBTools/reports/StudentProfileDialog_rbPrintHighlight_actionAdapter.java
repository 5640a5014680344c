/*
 * Routes Print Highlight radio events to StudentSetupReport.rbPrint_actionPerformed, the same
 * handler the Roster and Selection adapters call, so only the event tells them apart.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentProfileDialog_rbPrintHighlight_actionAdapter implements ActionListener {
  StudentSetupReport adaptee;

  StudentProfileDialog_rbPrintHighlight_actionAdapter(StudentSetupReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbPrint_actionPerformed(e);
  }
}
