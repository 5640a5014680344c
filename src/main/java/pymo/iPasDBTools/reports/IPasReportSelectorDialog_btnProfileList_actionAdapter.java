/*
 * Passes master list clicks to the selector's handler, which checks the print restriction before
 * opening the student list dialog.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasReportSelectorDialog_btnProfileList_actionAdapter implements ActionListener {
  IPasReportSelectorDialog adaptee;

   IPasReportSelectorDialog_btnProfileList_actionAdapter(IPasReportSelectorDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnProfileList_actionPerformed(e);
  }
}
