/*
 * Builds the dialog's controls in jbInit, then packs it and centres it over the frame. Clicks on
 * the two buttons reach the handlers here through the two adapter classes. The handler for OK
 * compares both fields, writes the entry under AskForPassword's SECTION and KEY into the caller's
 * IniFile, saves the file and closes the dialog. Cancel only closes the dialog.
 */
package drasanor.toolkit;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal dialog that asks twice for a new start-up password, stores it in the settings and saves
 * them. An empty password means none: AskForPassword then no longer asks.
 */
public class NewPassword extends JDialog
{
	/**
	 * The caller's settings object, which this dialog changes in place, so the caller sees the new
	 * value without reloading it.
	 */
	IniFile settings;
	JPanel panel1 = new JPanel ();
	/**
	 * Zero rows with one column gives one row per added component, so the labels and fields stack
	 * in the order they are added.
	 */
	GridLayout gridLayout1 = new GridLayout (0, 1);
	JLabel lblPassword = new JLabel ();
	JPasswordField tbPassword = new JPasswordField ();
	JLabel lblConfirm = new JLabel ();
	JPasswordField tbConfirm = new JPasswordField ();
	JPanel buttonPanel = new JPanel ();
	JButton btnOK = new JButton ();
	JButton btnCancel = new JButton ();

public NewPassword (Frame frame, IniFile settings)
{
	super (frame, "New Password", true);
	this.settings = settings;
	// If jbInit throws, the stack trace is printed, and pack and centring are skipped.
	try
	{
		jbInit ();
		pack ();
		Utils.centerDialog (frame, this);
	}
	catch (Exception ex)
	{
		ex.printStackTrace ();
	}
}

private void jbInit () throws Exception
{
	panel1.setLayout (gridLayout1);
	panel1.setBorder (BorderFactory.createEmptyBorder (10, 10, 0, 10));
	lblPassword.setText ("Enter the new start-up password (leave empty for none):");
	lblConfirm.setText ("Enter it again:");
	btnOK.setText ("OK");
	btnOK.addActionListener (new NewPassword_btnOK_actionAdapter (this));
	btnCancel.setText ("Cancel");
	btnCancel.addActionListener (new NewPassword_btnCancel_actionAdapter (this));
	getContentPane ().add (panel1, BorderLayout.CENTER);
	getContentPane ().add (buttonPanel, BorderLayout.SOUTH);
	panel1.add (lblPassword, null);
	panel1.add (tbPassword, null);
	panel1.add (lblConfirm, null);
	panel1.add (tbConfirm, null);
	buttonPanel.add (btnOK, null);
	buttonPanel.add (btnCancel, null);
	// Enter in either password field triggers OK.
	getRootPane ().setDefaultButton (btnOK);
}

void btnOK_actionPerformed (ActionEvent e)
{
	// Two empty fields match, and they store an empty value, which means no password.
	String password = new String (tbPassword.getPassword ());
	if (!password.equals (new String (tbConfirm.getPassword ())))
	{
		JOptionPane.showMessageDialog (this, "The two entries do not match.", getTitle (), JOptionPane.ERROR_MESSAGE);
		// On a mismatch nothing is stored and the dialog stays open, so the user can try again.
		return;
	}
	// The value is set before saving, so if the save fails the new password still stays in the
	// in-memory settings.
	settings.setEncodedLine (AskForPassword.SECTION, AskForPassword.KEY, password);
	try
	{
		settings.save ();
	}
	catch (IOException ex)
	{
		Utils.showErrorMessage (this, ex, getTitle ());
	}
	// The dialog closes whether or not the save succeeded.
	dispose ();
}

void btnCancel_actionPerformed (ActionEvent e)
{
	dispose ();
}

} // end class NewPassword
