/*
 * Decides at startup whether this installation must be validated online, using dates and flags
 * held in Settings. validate either blocks the installation once its deadline has passed or asks
 * the user to validate now. Accepting builds a task list on the librarian and runs it. The calling
 * thread then polls waitingForTaskList until the anonymous listener clears it, when a task list
 * with the matching ID finishes or aborts. On success the listener unblocks the installation; on
 * failure it turns on all restrictions.
 */
package pymo.security;

import java.awt.Frame;

import javax.swing.JOptionPane;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasLibrarianEvent;
import drasanor.iPasToolkit.interactive.IPasLibrarianException;
import drasanor.iPasToolkit.interactive.IPasLibrarianListener;
import drasanor.iPasToolkit.interactive.IPasLibrarianTask;

public class InstallValidater {

	private Frame parentFrame;

	// Machine security settings.
	private Settings settings = null;

	private IPasLibrarian librarian;
	private IPasLibrarianListener taskListener = null;
	/**
	 * Start time in milliseconds, used as the task list ID; both callbacks ignore events carrying
	 * any other ID.
	 */
	private long taskListId = System.currentTimeMillis();
	/**
	 * Set true just before execution; only the listener clears it, and that ends the polling loop
	 * in performOnlineValidation.
	 */
	private boolean waitingForTaskList = false;

	public InstallValidater(Frame frame, IPasLibrarian librarian, Settings settings)
	{
		parentFrame = frame;
		this.settings = settings;
		this.librarian = librarian;
	}


  //////////////////////////////////////////////////////////////
	// Online Validation
	//////////////////////////////////////////////////////////////


	private void addTaskListener()
	{
		taskListener = new IPasLibrarianListener () {
			public void taskListFinished (IPasLibrarianEvent event) {
				// The listener unregisters on the first finish event, whatever its ID.
				removeTaskListener();
				if (event.getTaskListID() == taskListId)
				{
					// Unblock users
					settings.unblockInstallation();
					// The waiting event thread is let go first, as the message needs it.
					waitingForTaskList = false;
					JOptionPane.showMessageDialog(parentFrame,
					  "This installation of " + settings.getApplicationName() + "\n" +
						"has been validated.\n\n" +
						"Thank you.",
					  "Software Validation", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			public void taskListAborted (IPasLibrarianEvent event) {
				removeTaskListener();
				if (event.getTaskListID() == taskListId)
				{
					// A failed validation turns on all restrictions, then lets the waiting event
					// thread go, as the messages need it; an expired account also offers switching
					// to local-only use.
					settings.setAllRestrictions(true);
					waitingForTaskList = false;
					JOptionPane.showMessageDialog(parentFrame,
						"Unable to validate this installation, please try again later.\n" +
						"Until validated, the program will fully operate except for printing and online features.\n" +
						"Reason: " + event.getErrorMessage(),
						"Software Validation", JOptionPane.INFORMATION_MESSAGE);

					// Only after the message has been dismissed is an expired account offered the
					// switch to local-only use.
					if (event.getErrorID() == IPasLibrarianException.ACCOUNT_EXPIRED)
					{
						settings.askSwitchProgramToLocalOnly(parentFrame);
					}
				}
			}
		};
		librarian.addListener(taskListener);
	}

	private void removeTaskListener()
	{
		// The null guard makes repeated calls harmless once the listener is gone.
		if (taskListener == null) return;
		librarian.removeListener(taskListener);
		taskListener = null;
	}

	private void performOnlineValidation()
	{
		// Online mode and the account directory are set before the task list is built, as the
		// tasks run against them.
		librarian.setWorkingOffline(false);
		librarian.setOnlineAccountDir(settings.getHomeAccount());

		// Four tasks run in order: open the root directory, download system preferences, open the
		// account, then download account preferences into the librarian's local path.
		librarian.createNewTaskList(taskListId);
		librarian.addTask(IPasLibrarianTask.createOpenRootDirectory("Accessing iPAS Online."));
		librarian.addTask(IPasLibrarianTask.createDownloadSystemPrefsTask(librarian.getLocalPath()));
		librarian.addTask(IPasLibrarianTask.createOpenAccountTask("Opening the online school account."));
		librarian.addTask(IPasLibrarianTask.createDownloadAccountPrefsTask(librarian.getLocalPath()));

		// The listener is registered and the flag set before execution so a fast finish or abort
		// is not missed.
		addTaskListener();
		waitingForTaskList = true;

		librarian.executeTaskList();

		// Now we wait for the task list to finish or fail.

		while (waitingForTaskList)
		{
			try
			{
				Thread.currentThread().sleep(1000);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}



  //////////////////////////////////////////////////////////////
	// Validate
	//////////////////////////////////////////////////////////////

	public void validate()
	{
		// Does nothing unless the install-check security flag is set.
		if (settings.isSecuritySet(Settings.FTP_INVALID_INSTALL_CHECK) == false) return;

		// A passed deadline is checked first and blocks at once. A pending block date prompts the
		// user. With neither set, nothing happens.
		if (settings.isBlockDateExpired())
		{
			String errorMsg = "Installation was not validated online within the " + Constants.ONLINE_AUTHORIZATION_DEADLINE + " day window.";

		  JOptionPane.showMessageDialog(parentFrame,
		    "Did not validate your installation.\n" + errorMsg,
		    "Installation Security", JOptionPane.ERROR_MESSAGE);

		  settings.blockInstallation(errorMsg);
		}
		else if (settings.isBlockDateSet())
		{
			int rslt = JOptionPane.showConfirmDialog(parentFrame,
				"This installation of " + settings.getApplicationName() + " must check online to be validated before " + settings.getBlockDate() + "." + "\n" +
			  "Do you want to do that now?",
			  "Software Validation", JOptionPane.YES_NO_OPTION);

			if (rslt == JOptionPane.YES_OPTION)
			{
				performOnlineValidation();
			}
			else
			{
				JOptionPane.showMessageDialog(parentFrame,
			    "Until validated, the program will fully operate except for printing and online features.\n",
			    "Software Validation", JOptionPane.INFORMATION_MESSAGE);
				// Declining skips the online check, and restrictions stay on until a later
				// validation succeeds.
				settings.setAllRestrictions(true);
			}
		}
	}

}
