/*
 * Drives the new-password and ask-for-password dialogs through a settings file. Their modal
 * setVisible blocks the test thread, so whenShown starts a daemon thread that waits until the
 * dialog is showing and then posts the input to the event thread. setPassword types the same
 * password into both fields and clicks OK; verify types an entry and clicks OK or Cancel and
 * returns what verify reports. The test sets, checks and clears a password, re-reading the file
 * each time.
 */
package drasanor.toolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout (30)
class PasswordDialogsTest
{
	// Once the modal dialog shows, runs the input on the event thread; the caller then opens it.
	private static void whenShown (JDialog dialog, Runnable input)
	{
		Thread thread = new Thread (() -> {
			// Spins until the modal dialog is on screen, since input posted earlier could run
			// before the dialog shows.
			while (!dialog.isShowing ())
				Thread.onSpinWait ();
			SwingUtilities.invokeLater (input);
		});
		// A daemon thread, so one that never sees the dialog cannot keep the JVM alive after the
		// timeout.
		thread.setDaemon (true);
		thread.start ();
	}

	private static void setPassword (IniFile settings, String password)
	{
		NewPassword dialog = new NewPassword (null, settings);
		whenShown (dialog, () -> {
			dialog.tbPassword.setText (password);
			dialog.tbConfirm.setText (password);
			dialog.btnOK.doClick ();
		});
		// Blocks until the OK click posted by whenShown closes the dialog.
		dialog.setVisible (true);
	}

	private static boolean verify (IniFile settings, String entry, boolean okay)
	{
		AskForPassword dialog = new AskForPassword (null, settings, "Music Office", "Enter the password to begin.");
		whenShown (dialog, () -> {
			dialog.tbPassword.setText (entry);
			(okay ? dialog.btnOK : dialog.btnCancel).doClick ();
		});
		return dialog.verify ();
	}

	@Test
	void passwordIsSetCheckedAndCleared (@TempDir Path dir)
	{
		String path = dir.resolve ("settings.txt").toString ();
		IniFile settings = new IniFile (path);
		assertTrue (new AskForPassword (null, settings, "", "").verify ());	// none stored: no prompt

		setPassword (settings, "s3cret");
		// Read from the file again, so the checks below prove the password was saved, not just
		// held in memory.
		IniFile saved = new IniFile (path);
		assertTrue (verify (saved, "s3cret", true));
		assertFalse (verify (saved, "secret", true));
		// Cancel fails even with the right password.
		assertFalse (verify (saved, "s3cret", false));

		setPassword (saved, "");
		// Clearing the password saves an empty value, after which no prompt is needed.
		assertEquals ("", new IniFile (path).getEncodedLine ("Preferences", "Password", null));
		assertTrue (new AskForPassword (null, new IniFile (path), "", "").verify ());
	}
}
