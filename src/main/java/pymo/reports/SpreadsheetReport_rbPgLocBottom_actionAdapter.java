/*
 * Passes each action event it receives, unchanged, to the report's rbPageLoc_actionPerformed, the
 * handler that the top and none adapters also call.
 */
package pymo.reports;

import java.awt.event.ActionEvent;

class SpreadsheetReport_rbPgLocBottom_actionAdapter implements java.awt.event.ActionListener {
    SpreadsheetReport adaptee;

    SpreadsheetReport_rbPgLocBottom_actionAdapter(SpreadsheetReport adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.rbPageLoc_actionPerformed(e);
    }
}
