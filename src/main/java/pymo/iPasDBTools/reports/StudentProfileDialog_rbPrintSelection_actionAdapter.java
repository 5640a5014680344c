/*
 * Routes Print Selection radio events to StudentSetupReport.rbPrint_actionPerformed, the handler
 * shared with the Highlight and Roster adapters; the event carries its source.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentProfileDialog_rbPrintSelection_actionAdapter implements ActionListener {
  StudentSetupReport adaptee;

  StudentProfileDialog_rbPrintSelection_actionAdapter(StudentSetupReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbPrint_actionPerformed(e);
  }
}
