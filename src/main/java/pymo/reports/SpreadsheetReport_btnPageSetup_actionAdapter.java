/*
 * Forwards each ActionEvent it receives to SpreadsheetReport.btnPageSetup_actionPerformed on the
 * instance given at construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpreadsheetReport_btnPageSetup_actionAdapter implements ActionListener {
	SpreadsheetReport adaptee;

	SpreadsheetReport_btnPageSetup_actionAdapter(SpreadsheetReport adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnPageSetup_actionPerformed(e);
	}
}
