/*
 * Passes Done clicks from the report selector to its handler, which hides the selector dialog.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasReportSelectorDialog_btnDone_actionAdapter implements ActionListener {
  IPasReportSelectorDialog adaptee;

   IPasReportSelectorDialog_btnDone_actionAdapter(IPasReportSelectorDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnDone_actionPerformed(e);
  }
}
