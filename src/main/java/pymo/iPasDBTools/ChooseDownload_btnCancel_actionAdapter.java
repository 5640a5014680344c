/*
 * Forwards Cancel button action events to btnCancel_actionPerformed on the ChooseDownload dialog
 * passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooseDownload_btnCancel_actionAdapter implements ActionListener
{
	ChooseDownload adaptee;

	ChooseDownload_btnCancel_actionAdapter(ChooseDownload adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.btnCancel_actionPerformed(e);
	}
}
