/*
 * Forwards every action event it receives to btnBackup_actionPerformed on the BackupRestore
 * instance given to its constructor.
 */
package pymo.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupRestore_btnBackup_actionAdapter implements ActionListener {
  BackupRestore adaptee;

  BackupRestore_btnBackup_actionAdapter(BackupRestore adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnBackup_actionPerformed(e);
  }
}
