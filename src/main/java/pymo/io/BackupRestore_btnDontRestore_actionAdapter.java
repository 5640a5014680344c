/*
 * Forwards every action event it receives to btnDontRestore_actionPerformed on the BackupRestore
 * instance passed in at construction time.
 */
package pymo.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupRestore_btnDontRestore_actionAdapter implements ActionListener {
  BackupRestore adaptee;

  BackupRestore_btnDontRestore_actionAdapter(BackupRestore adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnDontRestore_actionPerformed(e);
  }
}
