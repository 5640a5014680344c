/*
 * Forwards cbTolerance action events to cbTolerance_actionPerformed on the GradingOptions object
 * passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GradingOptions_cbTolerance_actionAdapter implements ActionListener
{
	GradingOptions adaptee;

	GradingOptions_cbTolerance_actionAdapter(GradingOptions adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.cbTolerance_actionPerformed(e);
	}
}
