/*
 * Forwards cbPastDue action events to cbPastDue_actionPerformed on the GradingOptions object
 * passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GradingOptions_cbPastDue_actionAdapter implements ActionListener
{
	GradingOptions adaptee;

	GradingOptions_cbPastDue_actionAdapter(GradingOptions adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.cbPastDue_actionPerformed(e);
	}
}
