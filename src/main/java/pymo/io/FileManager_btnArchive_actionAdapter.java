/*
 * Forwards action events from the Take Offline button to
 * FileManagerDialog.btnArchive_actionPerformed on the dialog it was built with.
 */
package pymo.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileManager_btnArchive_actionAdapter implements ActionListener {
  FileManagerDialog adaptee;

  FileManager_btnArchive_actionAdapter(FileManagerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnArchive_actionPerformed(e);
  }
}
