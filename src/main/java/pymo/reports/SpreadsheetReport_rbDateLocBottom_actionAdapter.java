/*
 * Forwards each ActionEvent to SpreadsheetReport.rbDateLoc_actionPerformed, the handler shared
 * with the Top and None adapters.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpreadsheetReport_rbDateLocBottom_actionAdapter implements ActionListener {
	SpreadsheetReport adaptee;

	SpreadsheetReport_rbDateLocBottom_actionAdapter(SpreadsheetReport adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.rbDateLoc_actionPerformed(e);
	}
}
