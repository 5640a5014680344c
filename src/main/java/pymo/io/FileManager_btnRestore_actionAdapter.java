/*
 * Forwards every action event from the component it is registered on to
 * FileManagerDialog.btnRestore_actionPerformed.
 */
package pymo.io;

import java.awt.event.ActionEvent;

class FileManager_btnRestore_actionAdapter implements java.awt.event.ActionListener {
	FileManagerDialog adaptee;

	FileManager_btnRestore_actionAdapter(FileManagerDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnRestore_actionPerformed(e);
	}
}
