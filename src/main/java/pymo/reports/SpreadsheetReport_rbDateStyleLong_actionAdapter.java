/*
 * Forwards each ActionEvent to SpreadsheetReport.rbDateStyle_actionPerformed, the handler shared
 * with the Short style adapter.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpreadsheetReport_rbDateStyleLong_actionAdapter implements ActionListener {
	SpreadsheetReport adaptee;

	SpreadsheetReport_rbDateStyleLong_actionAdapter(SpreadsheetReport adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.rbDateStyle_actionPerformed(e);
	}
}
