/*
 * Passes progress report clicks to the selector's handler, which checks the print restriction
 * before opening the report card dialog.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasReportSelectorDialog_btnReport_actionAdapter implements ActionListener {
  IPasReportSelectorDialog adaptee;

   IPasReportSelectorDialog_btnReport_actionAdapter(IPasReportSelectorDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnReport_actionPerformed(e);
  }
}
