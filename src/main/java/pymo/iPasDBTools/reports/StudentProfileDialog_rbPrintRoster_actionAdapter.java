/*
 * Routes Print Roster radio events to StudentSetupReport.rbPrint_actionPerformed, the handler
 * shared with the Highlight and Selection adapters.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentProfileDialog_rbPrintRoster_actionAdapter implements ActionListener {
  StudentSetupReport adaptee;

  StudentProfileDialog_rbPrintRoster_actionAdapter(StudentSetupReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbPrint_actionPerformed(e);
  }
}
