/*
 * Forwards each action event unchanged to rbPageLoc_actionPerformed, the same report method used
 * by the bottom and none adapters.
 */
package pymo.reports;

import java.awt.event.ActionEvent;

class SpreadsheetReport_rbPgLocTop_actionAdapter implements java.awt.event.ActionListener {
    SpreadsheetReport adaptee;

    SpreadsheetReport_rbPgLocTop_actionAdapter(SpreadsheetReport adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.rbPageLoc_actionPerformed(e);
    }
}
