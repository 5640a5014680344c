/*
 * Forwards search button clicks to the Updater's btnSearch_actionPerformed handler, which starts
 * the online update check.
 */
package pymo.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Updater_btnSearch_actionAdapter implements ActionListener {
  Updater adaptee;

  Updater_btnSearch_actionAdapter(Updater adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnSearch_actionPerformed(e);
  }
}
