/*
 * Forwards action events from the all-students radio button to rbAll_actionPerformed on the
 * ChooseDownload dialog it holds.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooseDownload_rbAll_actionAdapter implements ActionListener
{
	ChooseDownload adaptee;

	ChooseDownload_rbAll_actionAdapter(ChooseDownload adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.rbAll_actionPerformed(e);
	}
}
