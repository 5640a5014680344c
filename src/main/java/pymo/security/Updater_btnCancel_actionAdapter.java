/*
 * Forwards Cancel button clicks to the Updater's btnCancel_actionPerformed handler, which closes
 * the dialog.
 */
package pymo.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Updater_btnCancel_actionAdapter implements ActionListener {
  Updater adaptee;

  Updater_btnCancel_actionAdapter(Updater adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnCancel_actionPerformed(e);
  }
}
