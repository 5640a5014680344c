/*
 * Forwards rbRelativeTolerance action events to rbRelativeTolerance_actionPerformed on the
 * GradingOptions object passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GradingOptions_rbRelativeTolerance_actionAdapter implements ActionListener {
  GradingOptions adaptee;

  GradingOptions_rbRelativeTolerance_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbRelativeTolerance_actionPerformed(e);
  }
}
