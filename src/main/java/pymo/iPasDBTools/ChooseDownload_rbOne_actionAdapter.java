/*
 * Forwards action events from the single-student radio button to rbOne_actionPerformed on the
 * ChooseDownload dialog it holds.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooseDownload_rbOne_actionAdapter implements ActionListener
{
	ChooseDownload adaptee;

	ChooseDownload_rbOne_actionAdapter(ChooseDownload adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.rbOne_actionPerformed(e);
	}
}
