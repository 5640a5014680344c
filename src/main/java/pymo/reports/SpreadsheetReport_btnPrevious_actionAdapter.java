/*
 * Forwards each ActionEvent it receives to SpreadsheetReport.btnPrevious_actionPerformed on the
 * instance given at construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpreadsheetReport_btnPrevious_actionAdapter implements ActionListener {
   SpreadsheetReport adaptee;

   SpreadsheetReport_btnPrevious_actionAdapter(SpreadsheetReport adaptee) {
      this.adaptee = adaptee;
   }
   public void actionPerformed(ActionEvent e) {
      adaptee.btnPrevious_actionPerformed(e);
   }
}
