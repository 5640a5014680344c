/*
 * Forwards each ChangeEvent it receives to the LabWizPageSetup given at construction by calling
 * its spinRow_stateChanged with the same event.
 */
package pymo.reports.labelWizard;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

 class LabWizPageSetup_spinRow_changeAdapter implements ChangeListener {

    LabWizPageSetup adaptee;

    LabWizPageSetup_spinRow_changeAdapter(LabWizPageSetup adaptee) {
        this.adaptee = adaptee;
    }

    public void stateChanged(ChangeEvent e) {
        adaptee.spinRow_stateChanged(e);
    }
}
