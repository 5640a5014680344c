/*
 * Forwards each ChangeEvent it receives to the LabWizPageSetup given at construction by calling
 * its spinColumn_stateChanged with the same event.
 */
package pymo.reports.labelWizard;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

 class LabWizPageSetup_spinColumn_changeAdapter implements ChangeListener {

    LabWizPageSetup adaptee;

    LabWizPageSetup_spinColumn_changeAdapter(LabWizPageSetup adaptee) {
        this.adaptee = adaptee;
    }

    public void stateChanged(ChangeEvent e) {
        adaptee.spinColumn_stateChanged(e);
    }
}
