/*
 * Forwards clicks of the Skip For Now button to Activator.btnSkip_actionPerformed, so the handler
 * itself stays in the dialog class.
 */
package pymo.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Activator_btnSkip_actionAdapter implements ActionListener {
  Activator adaptee;

  Activator_btnSkip_actionAdapter(Activator adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.btnSkip_actionPerformed(e);
  }
}
