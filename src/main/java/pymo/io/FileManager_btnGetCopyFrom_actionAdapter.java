/*
 * Forwards every action event from the component it is registered on to
 * FileManagerDialog.btnGetCopyFrom_actionPerformed.
 */
package pymo.io;

import java.awt.event.ActionEvent;

class FileManager_btnGetCopyFrom_actionAdapter implements java.awt.event.ActionListener {
	FileManagerDialog adaptee;

	FileManager_btnGetCopyFrom_actionAdapter(FileManagerDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnGetCopyFrom_actionPerformed(e);
	}
}
