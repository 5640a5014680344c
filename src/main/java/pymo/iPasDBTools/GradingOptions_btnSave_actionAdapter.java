/*
 * Forwards Save button action events to btnSave_actionPerformed on the GradingOptions object
 * passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GradingOptions_btnSave_actionAdapter implements ActionListener
{
	GradingOptions adaptee;

	GradingOptions_btnSave_actionAdapter(GradingOptions adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.btnSave_actionPerformed(e);
	}
}
