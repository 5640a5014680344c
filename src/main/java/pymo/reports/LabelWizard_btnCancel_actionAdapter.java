/*
 * Forwards each Cancel button click to LabelWizard.btnCancel_actionPerformed on the wizard given
 * at construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LabelWizard_btnCancel_actionAdapter implements ActionListener {
	LabelWizard adaptee;

	LabelWizard_btnCancel_actionAdapter(LabelWizard adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnCancel_actionPerformed(e);
	}
}
