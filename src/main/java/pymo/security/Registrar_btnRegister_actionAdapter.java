/*
 * Forwards each action event it receives, unchanged, to the held Registrar's
 * btnRegister_actionPerformed.
 */
package pymo.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Registrar_btnRegister_actionAdapter implements ActionListener {
	Registrar adaptee;

	Registrar_btnRegister_actionAdapter(Registrar adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.btnRegister_actionPerformed(e);
	}
}
