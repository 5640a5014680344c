/*
 * Forwards each Print button click to LabelWizard.btnPrint_actionPerformed on the wizard given at
 * construction.
 */
package pymo.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LabelWizard_btnPrint_actionAdapter implements ActionListener {
	LabelWizard adaptee;

	LabelWizard_btnPrint_actionAdapter(LabelWizard adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnPrint_actionPerformed(e);
	}
}
