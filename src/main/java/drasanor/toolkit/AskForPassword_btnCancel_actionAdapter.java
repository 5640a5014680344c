/*
 * Forwards Cancel clicks to AskForPassword, which closes the dialog without setting its OK flag,
 * so verify returns false.
 */
package drasanor.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AskForPassword_btnCancel_actionAdapter implements ActionListener
{
	AskForPassword adaptee;

	AskForPassword_btnCancel_actionAdapter (AskForPassword adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed (ActionEvent e)
	{
		adaptee.btnCancel_actionPerformed (e);
	}
}
