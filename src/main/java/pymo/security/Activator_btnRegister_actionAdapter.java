/*
 * Forwards clicks of the E-Mail Activation button to Activator.btnRegister_actionPerformed, so the
 * handler itself stays in the dialog class.
 */
package pymo.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Activator_btnRegister_actionAdapter implements ActionListener {
  Activator adaptee;

  Activator_btnRegister_actionAdapter(Activator adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.btnRegister_actionPerformed(e);
  }
}
