/*
 * Forwards each ActionEvent it receives to SpreadsheetReport.cbHeader_actionPerformed on the
 * instance given at construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpreadsheetReport_cbHeader_actionAdapter implements ActionListener {
	SpreadsheetReport adaptee;

	SpreadsheetReport_cbHeader_actionAdapter(SpreadsheetReport adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.cbHeader_actionPerformed(e);
	}
}
