/*
 * Forwards rbAbsoluteTolerance action events to rbAbsoluteTolerance_actionPerformed on the
 * GradingOptions object passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GradingOptions_rbAbsoluteTolerance_actionAdapter implements ActionListener {
  GradingOptions adaptee;

  GradingOptions_rbAbsoluteTolerance_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbAbsoluteTolerance_actionPerformed(e);
  }
}
