/*
 * Forwards key presses in the layout text to layoutText_keyPressed. Typed and released keys keep
 * KeyAdapter's empty methods.
 */
package pymo.reports.labelWizard;

import java.awt.event.KeyEvent;

class LabWizLayoutPanel_laoutText_keyAdapter extends java.awt.event.KeyAdapter {
    LabWizLayoutPanel adaptee;

    LabWizLayoutPanel_laoutText_keyAdapter(LabWizLayoutPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void keyPressed(KeyEvent e) {
        adaptee.layoutText_keyPressed(e);
    }
}
