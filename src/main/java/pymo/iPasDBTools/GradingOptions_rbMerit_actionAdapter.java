/*
 * Forwards rbMerit action events to rbMerit_actionPerformed on the GradingOptions object passed in
 * at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GradingOptions_rbMerit_actionAdapter implements ActionListener {
  GradingOptions adaptee;

  GradingOptions_rbMerit_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbMerit_actionPerformed(e);
  }
}
