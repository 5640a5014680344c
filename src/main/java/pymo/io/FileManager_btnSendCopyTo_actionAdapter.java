/*
 * Forwards every action event from the component it is registered on to
 * FileManagerDialog.btnSendCopyTo_actionPerformed.
 */
package pymo.io;

import java.awt.event.ActionEvent;

class FileManager_btnSendCopyTo_actionAdapter implements java.awt.event.ActionListener {
	FileManagerDialog adaptee;

	FileManager_btnSendCopyTo_actionAdapter(FileManagerDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnSendCopyTo_actionPerformed(e);
	}
}
