/*
 * Forwards every action event it receives to btnGoToRestore_actionPerformed on the BackupRestore
 * instance passed in at construction time.
 */
package pymo.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupRestore_btnGoToRestore_actionAdapter implements ActionListener {
  BackupRestore adaptee;

  BackupRestore_btnGoToRestore_actionAdapter(BackupRestore adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnGoToRestore_actionPerformed(e);
  }
}
