/*
 * Forwards each selection change on the online list to FileManagerDialog.activeList_valueChanged
 * on the dialog it was constructed with.
 */
package pymo.io;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FileManager_activeList_listSelectionAdapter implements ListSelectionListener {
  FileManagerDialog adaptee;

  FileManager_activeList_listSelectionAdapter(FileManagerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void valueChanged(ListSelectionEvent e) {
    adaptee.activeList_valueChanged(e);
  }
}
