/*
 * Listener that passes the Change ID & Password button's action on to
 * IPasTableComponent.btnChangeID_actionPerformed.
 */
package pymo.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasTableComponent_btnChangeID_actionAdapter implements ActionListener
{
	IPasTableComponent adaptee;

	IPasTableComponent_btnChangeID_actionAdapter(IPasTableComponent adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.btnChangeID_actionPerformed(e);
	}
}
