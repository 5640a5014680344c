/*
 * Forwards each ActionEvent it receives to SpreadsheetReport.btnCancel_actionPerformed on the
 * instance given at construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpreadsheetReport_btnCancel_actionAdapter implements ActionListener {
   SpreadsheetReport adaptee;

   SpreadsheetReport_btnCancel_actionAdapter(SpreadsheetReport adaptee) {
      this.adaptee = adaptee;
   }
   public void actionPerformed(ActionEvent e) {
      adaptee.btnCancel_actionPerformed(e);
   }
}
