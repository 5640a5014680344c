/*
 * Forwards action events from the Done button to FileManagerDialog.btnDone_actionPerformed on the
 * dialog it was built with.
 */
package pymo.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileManager_btnDone_actionAdapter implements ActionListener {
  FileManagerDialog adaptee;

  FileManager_btnDone_actionAdapter(FileManagerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnDone_actionPerformed(e);
  }
}
