/*
 * Forwards action events from the delete button to FileManagerDialog.btnDelete_actionPerformed on
 * the dialog it was built with.
 */
package pymo.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileManager_btnDelete_actionAdapter implements ActionListener {
  FileManagerDialog adaptee;

  FileManager_btnDelete_actionAdapter(FileManagerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnDelete_actionPerformed(e);
  }
}
