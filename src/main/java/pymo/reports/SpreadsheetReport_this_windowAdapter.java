/*
 * Passes window-closing events to the report's this_windowClosing. Other window events fall
 * through to WindowAdapter's empty methods and are ignored.
 */
package pymo.reports;

import java.awt.event.WindowEvent;

class SpreadsheetReport_this_windowAdapter extends java.awt.event.WindowAdapter {
    SpreadsheetReport adaptee;

    SpreadsheetReport_this_windowAdapter(SpreadsheetReport adaptee) {
        this.adaptee = adaptee;
    }

    public void windowClosing(WindowEvent e) {
        adaptee.this_windowClosing(e);
    }
}
