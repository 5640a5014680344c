package drasanor.toolkit;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal prompt for the start-up password that NewPassword stores in the settings.
 */
public class AskForPassword extends JDialog
{
	// Where the password is kept; an empty or absent value means no password.
	static final String SECTION = "Preferences", KEY = "Password";

	IniFile settings;
	/**
	 * Only OK sets this; Cancel or closing the window leaves it false, so verify() then fails.
	 */
	boolean okayClicked = false;
	JPanel panel1 = new JPanel ();
	BorderLayout borderLayout1 = new BorderLayout ();
	JLabel lblPrompt = new JLabel ();
	JPasswordField tbPassword = new JPasswordField ();
	JPanel buttonPanel = new JPanel ();
	JButton btnOK = new JButton ();
	JButton btnCancel = new JButton ();

/**
 * The dialog is modal, so verify() blocks until OK, Cancel or the window is closed.
 */
public AskForPassword (Frame frame, IniFile settings, String title, String prompt)
{
	super (frame, title, true);
	this.settings = settings;
	try
	{
		jbInit ();
		lblPrompt.setText (prompt);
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
	panel1.setLayout (borderLayout1);
	panel1.setBorder (BorderFactory.createEmptyBorder (10, 10, 0, 10));
	borderLayout1.setVgap (5);
	tbPassword.setColumns (20);
	btnOK.setText ("OK");
	btnOK.addActionListener (new AskForPassword_btnOK_actionAdapter (this));
	btnCancel.setText ("Cancel");
	btnCancel.addActionListener (new AskForPassword_btnCancel_actionAdapter (this));
	getContentPane ().add (panel1);
	panel1.add (lblPrompt, BorderLayout.NORTH);
	panel1.add (tbPassword, BorderLayout.CENTER);
	panel1.add (buttonPanel, BorderLayout.SOUTH);
	buttonPanel.add (btnOK, null);
	buttonPanel.add (btnCancel, null);
	// Pressing Enter in the password field clicks OK.
	getRootPane ().setDefaultButton (btnOK);
}

/**
 * True without asking when no password is stored; otherwise true only when the right password
 * is entered and OK clicked.
 */
public boolean verify ()
{
	// An empty stored value counts as no password; NewPassword stores one when both entries are
	// left empty.
	String password = settings.getEncodedLine (SECTION, KEY, "");
	if (password.length () == 0)
		return true;
	setVisible (true);	// modal: returns when the dialog closes
	// A disposed dialog keeps its components, so the entered text can still be read here.
	return okayClicked && password.equals (new String (tbPassword.getPassword ()));
}

void btnOK_actionPerformed (ActionEvent e)
{
	okayClicked = true;
	dispose ();
}

void btnCancel_actionPerformed (ActionEvent e)
{
	dispose ();
}

} // end class AskForPassword
