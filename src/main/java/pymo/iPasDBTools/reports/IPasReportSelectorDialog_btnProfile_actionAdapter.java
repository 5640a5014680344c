/*
 * Passes setup instructions clicks to the selector's handler, which checks the print restriction
 * before opening the setup report.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasReportSelectorDialog_btnProfile_actionAdapter implements ActionListener {
  IPasReportSelectorDialog adaptee;

   IPasReportSelectorDialog_btnProfile_actionAdapter(IPasReportSelectorDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnProfile_actionPerformed(e);
  }
}
