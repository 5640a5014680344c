/*
 * Forwards jCheckBox1 action events to jCheckBox1_actionPerformed on the IPasIDEditor passed in at
 * construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IDandPasswordChangeDialog_jCheckBox1_actionAdapter implements ActionListener {
  IPasIDEditor adaptee;

  IDandPasswordChangeDialog_jCheckBox1_actionAdapter(IPasIDEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCheckBox1_actionPerformed(e);
  }
}
