/*
 * Forwards each ActionEvent it receives to SpreadsheetReport.btnPrint_actionPerformed on the
 * instance given at construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpreadsheetReport_btnPrint_actionAdapter implements ActionListener {
	SpreadsheetReport adaptee;

	SpreadsheetReport_btnPrint_actionAdapter(SpreadsheetReport adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnPrint_actionPerformed(e);
	}
}
