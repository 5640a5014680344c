/*
 * Forwards clicks of the Activate button to Activator.btnActivate_actionPerformed, so the handler
 * itself stays in the dialog class.
 */
package pymo.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Activator_btnActivate_actionAdapter implements ActionListener {
  Activator adaptee;

  Activator_btnActivate_actionAdapter(Activator adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.btnActivate_actionPerformed(e);
  }
}
