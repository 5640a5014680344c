/*
 * Forwards Install button clicks to the Updater's btnInstall_actionPerformed handler, which
 * launches the external updater and exits.
 */
package pymo.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Updater_btnInstall_actionAdapter implements ActionListener {
  Updater adaptee;

  Updater_btnInstall_actionAdapter(Updater adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnInstall_actionPerformed(e);
  }
}
