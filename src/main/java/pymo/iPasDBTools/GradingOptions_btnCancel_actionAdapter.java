/*
 * Forwards Cancel button action events to btnCancel_actionPerformed on the GradingOptions object
 * passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GradingOptions_btnCancel_actionAdapter implements ActionListener
{
	GradingOptions adaptee;

	GradingOptions_btnCancel_actionAdapter(GradingOptions adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.btnCancel_actionPerformed(e);
	}
}
