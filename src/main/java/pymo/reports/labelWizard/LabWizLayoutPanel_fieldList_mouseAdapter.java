/*
 * Forwards mouse clicks on the field list to fieldList_mouseClicked. Other mouse events keep
 * MouseAdapter's empty methods.
 */
package pymo.reports.labelWizard;

import java.awt.event.MouseEvent;

class LabWizLayoutPanel_fieldList_mouseAdapter extends java.awt.event.MouseAdapter {
    LabWizLayoutPanel adaptee;

    LabWizLayoutPanel_fieldList_mouseAdapter(LabWizLayoutPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        adaptee.fieldList_mouseClicked(e);
    }
}
