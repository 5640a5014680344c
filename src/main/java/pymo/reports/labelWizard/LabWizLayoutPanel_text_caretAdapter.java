/*
 * Forwards every caret update from the layout text to text_caretUpdate, which is where the
 * recursion guard lives.
 */
package pymo.reports.labelWizard;

import javax.swing.event.CaretEvent;

class LabWizLayoutPanel_text_caretAdapter implements javax.swing.event.CaretListener {
    LabWizLayoutPanel adaptee;

    LabWizLayoutPanel_text_caretAdapter(LabWizLayoutPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void caretUpdate(CaretEvent e) {
        adaptee.text_caretUpdate(e);
    }
}
