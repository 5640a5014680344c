/*
 * Forwards every list selection change from the list it is registered on to
 * FileManagerDialog.inactiveList_valueChanged.
 */
package pymo.io;

import javax.swing.event.ListSelectionEvent;

class FileManager_inactiveList_listSelectionAdapter implements javax.swing.event.ListSelectionListener {
	FileManagerDialog adaptee;

	FileManager_inactiveList_listSelectionAdapter(FileManagerDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void valueChanged(ListSelectionEvent e) {
		adaptee.inactiveList_valueChanged(e);
	}
}
