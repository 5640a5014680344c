/*
 * Passes Student Use Log clicks to the selector's handler, which opens the history dialog without
 * a print check.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasReportSelectorDialog_btnHistory_actionAdapter implements ActionListener {
  IPasReportSelectorDialog adaptee;

   IPasReportSelectorDialog_btnHistory_actionAdapter(IPasReportSelectorDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnHistory_actionPerformed(e);
  }
}
