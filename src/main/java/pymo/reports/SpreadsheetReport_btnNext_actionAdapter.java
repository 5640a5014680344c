/*
 * Forwards each ActionEvent it receives to SpreadsheetReport.btnNext_actionPerformed on the
 * instance given at construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpreadsheetReport_btnNext_actionAdapter implements ActionListener {
   SpreadsheetReport adaptee;

   SpreadsheetReport_btnNext_actionAdapter(SpreadsheetReport adaptee) {
      this.adaptee = adaptee;
   }
   public void actionPerformed(ActionEvent e) {
      adaptee.btnNext_actionPerformed(e);
   }
}
