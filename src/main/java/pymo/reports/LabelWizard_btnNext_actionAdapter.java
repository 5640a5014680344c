/*
 * Forwards each Next button click to LabelWizard.btnNext_actionPerformed on the wizard given at
 * construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LabelWizard_btnNext_actionAdapter implements ActionListener {
	LabelWizard adaptee;

	LabelWizard_btnNext_actionAdapter(LabelWizard adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnNext_actionPerformed(e);
	}
}
