/*
 * Forwards each ActionEvent it receives to SpreadsheetReport.btnPreview_actionPerformed on the
 * instance given at construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpreadsheetReport_btnPreview_actionAdapter implements ActionListener {
	SpreadsheetReport adaptee;

	SpreadsheetReport_btnPreview_actionAdapter(SpreadsheetReport adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnPreview_actionPerformed(e);
	}
}
