package drasanor.iPasToolkit.interactive;

import java.util.EventListener;

/**
 ** This listener listens for events in the IPasLibrarian object.
 ** All events are represented as IPasLibrarianEvent objects.
 *
 *	@see IPasLibrarian
 */
public class IPasLibrarianListener implements EventListener {

	/** An event has taken place on the IPasLibrarian when the taskList is started. */
	public void taskListStarted(IPasLibrarianEvent event) {}

	/** An event has taken place on the IPasLibrarian when the taskList is aborted. */
	public void taskListAborted(IPasLibrarianEvent event) {}

	/** An event has taken place on the IPasLibrarian when the taskList is finished. */
	public void taskListFinished(IPasLibrarianEvent event) {}

	/** An event has taken place on the IPasLibrarian when a task in the taskList has started. */
	public void taskStarted(IPasLibrarianEvent event) {}

	/** An event has taken place on the IPasLibrarian when a task in the taskList has finished. */
	public void taskFinished(IPasLibrarianEvent event) {}

}
