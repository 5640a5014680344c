/*
 * Forwards each ActionEvent it receives to SpreadsheetReport.btnSetFont_actionPerformed on the
 * instance given at construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpreadsheetReport_btnSetFont_actionAdapter implements ActionListener {
	SpreadsheetReport adaptee;

	SpreadsheetReport_btnSetFont_actionAdapter(SpreadsheetReport adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnSetFont_actionPerformed(e);
	}
}
