/*
 * Forwards Okay button action events to btnOkay_actionPerformed on the IPasIDEditor passed in at
 * construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IDandPasswordChangeDialog_btnOkay_actionAdapter implements ActionListener {
  IPasIDEditor adaptee;

  IDandPasswordChangeDialog_btnOkay_actionAdapter(IPasIDEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnOkay_actionPerformed(e);
  }
}
