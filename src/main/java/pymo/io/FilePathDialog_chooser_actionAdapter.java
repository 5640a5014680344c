/*
 * Relays each JFileChooser action event to LoadFileDialog.chooser_actionPerformed, which
 * LoadFileDialog registers on its chooser.
 */
package pymo.io;

import java.awt.event.ActionEvent;

class FilePathDialog_chooser_actionAdapter implements java.awt.event.ActionListener {
	LoadFileDialog adaptee;

	FilePathDialog_chooser_actionAdapter(LoadFileDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.chooser_actionPerformed(e);
	}
}
