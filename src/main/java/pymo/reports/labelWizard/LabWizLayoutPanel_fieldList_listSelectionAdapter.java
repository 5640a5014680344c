/*
 * Forwards each selection change on the layout panel's field list to fieldList_valueChanged,
 * passing the event unchanged.
 */
package pymo.reports.labelWizard;

import javax.swing.event.ListSelectionEvent;

class LabWizLayoutPanel_fieldList_listSelectionAdapter implements javax.swing.event.ListSelectionListener {
    LabWizLayoutPanel adaptee;

    LabWizLayoutPanel_fieldList_listSelectionAdapter(LabWizLayoutPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void valueChanged(ListSelectionEvent e) {
        adaptee.fieldList_valueChanged(e);
    }
}
