/*
 * Forwards each Previous button click to LabelWizard.btnPrevious_actionPerformed on the wizard
 * given at construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LabelWizard_btnPrevious_actionAdapter implements ActionListener {
	LabelWizard adaptee;

	LabelWizard_btnPrevious_actionAdapter(LabelWizard adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnPrevious_actionPerformed(e);
	}
}
