/*
 * Forwards every tab selection change to LabelWizard.tab_stateChanged, where the step panels are
 * stopped and started.
 */
package pymo.reports;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LabelWizard_tab_changeAdapter implements ChangeListener {
	LabelWizard adaptee;

	LabelWizard_tab_changeAdapter(LabelWizard adaptee) {
		this.adaptee = adaptee;
	}
	public void stateChanged(ChangeEvent e) {
		adaptee.tab_stateChanged(e);
	}
}
