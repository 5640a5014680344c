/*
 * Forwards Download button action events to btnDownload_actionPerformed on the ChooseDownload
 * dialog passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooseDownload_btnDownload_actionAdapter implements ActionListener
{
	ChooseDownload adaptee;

	ChooseDownload_btnDownload_actionAdapter(ChooseDownload adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.btnDownload_actionPerformed(e);
	}
}
