/*
 * Forwards rbAveraging action events to rbAveraging_actionPerformed on the GradingOptions object
 * passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GradingOptions_rbAveraging_actionAdapter implements ActionListener {
  GradingOptions adaptee;

  GradingOptions_rbAveraging_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbAveraging_actionPerformed(e);
  }
}
