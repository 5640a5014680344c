/*
 * Forwards Download button clicks to the Updater's btnDownload_actionPerformed handler, which
 * starts fetching the chosen update.
 */
package pymo.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Updater_btnDownload_actionAdapter implements ActionListener {
  Updater adaptee;

  Updater_btnDownload_actionAdapter(Updater adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnDownload_actionPerformed(e);
  }
}
