/*
 * Forwards action events from the Create a New Database button to
 * FileManagerDialog.btnNew_actionPerformed on the stored dialog.
 */
package pymo.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileManagerDialog_btnNew_actionAdapter implements ActionListener {
  FileManagerDialog adaptee;

  FileManagerDialog_btnNew_actionAdapter(FileManagerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnNew_actionPerformed(e);
  }
}
