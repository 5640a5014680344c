/*
 * Forwards OK clicks to AskForPassword, which sets its OK flag and closes the modal dialog for
 * verify.
 */
package drasanor.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AskForPassword_btnOK_actionAdapter implements ActionListener
{
	AskForPassword adaptee;

	AskForPassword_btnOK_actionAdapter (AskForPassword adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed (ActionEvent e)
	{
		adaptee.btnOK_actionPerformed (e);
	}
}
