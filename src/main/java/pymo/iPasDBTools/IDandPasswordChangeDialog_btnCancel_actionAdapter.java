/*
 * Forwards Cancel button action events to btnCancel_actionPerformed on the IPasIDEditor passed in
 * at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IDandPasswordChangeDialog_btnCancel_actionAdapter implements ActionListener {
  IPasIDEditor adaptee;

  IDandPasswordChangeDialog_btnCancel_actionAdapter(IPasIDEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnCancel_actionPerformed(e);
  }
}
