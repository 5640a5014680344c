/*
 * Forwards each action event it receives, unchanged, to the held Registrar's
 * btnCancel_actionPerformed.
 */
package pymo.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Registrar_btnCancel_actionAdapter implements ActionListener {
	Registrar adaptee;

	Registrar_btnCancel_actionAdapter(Registrar adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.btnCancel_actionPerformed(e);
	}
}
