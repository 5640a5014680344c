/*
 * Forwards Cancel clicks to NewPassword.btnCancel_actionPerformed, which closes the dialog and
 * leaves the settings unchanged.
 */
package drasanor.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewPassword_btnCancel_actionAdapter implements ActionListener
{
	NewPassword adaptee;

	NewPassword_btnCancel_actionAdapter (NewPassword adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed (ActionEvent e)
	{
		adaptee.btnCancel_actionPerformed (e);
	}
}
