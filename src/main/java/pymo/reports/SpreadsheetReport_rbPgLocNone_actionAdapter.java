/*
 * Hands each action event to rbPageLoc_actionPerformed. Two sibling adapters share that handler,
 * so it can tell the sources apart only from the event itself.
 */
package pymo.reports;

import java.awt.event.ActionEvent;

class SpreadsheetReport_rbPgLocNone_actionAdapter implements java.awt.event.ActionListener {
    SpreadsheetReport adaptee;

    SpreadsheetReport_rbPgLocNone_actionAdapter(SpreadsheetReport adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.rbPageLoc_actionPerformed(e);
    }
}
