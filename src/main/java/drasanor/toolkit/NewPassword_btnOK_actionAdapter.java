/*
 * Forwards OK clicks to NewPassword.btnOK_actionPerformed, which stores the password only when
 * both entries match.
 */
package drasanor.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewPassword_btnOK_actionAdapter implements ActionListener
{
	NewPassword adaptee;

	NewPassword_btnOK_actionAdapter (NewPassword adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed (ActionEvent e)
	{
		adaptee.btnOK_actionPerformed (e);
	}
}
