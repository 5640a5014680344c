/*
 * Forwards each ActionEvent it receives to SpreadsheetReport.cbFooter_actionPerformed on the
 * instance given at construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpreadsheetReport_cbFooter_actionAdapter implements ActionListener {
	SpreadsheetReport adaptee;

	SpreadsheetReport_cbFooter_actionAdapter(SpreadsheetReport adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.cbFooter_actionPerformed(e);
	}
}
