/*
 * Listener that passes the Reset button's action on to
 * IPasTableComponent.btnResetAll_actionPerformed, which asks for confirmation.
 */
package pymo.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasTableComponent_btnResetAll_actionAdapter implements ActionListener
{
	IPasTableComponent adaptee;

	IPasTableComponent_btnResetAll_actionAdapter(IPasTableComponent adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.btnResetAll_actionPerformed(e);
	}
}
