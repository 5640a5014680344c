/*
 * Forwards Cancel button clicks to IPasBridgeDialog.btnCancel_actionPerformed, which hides the
 * wizard without saving anything.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;

class IPasBridgeDialog_btnCancel_actionAdapter implements java.awt.event.ActionListener {
  IPasBridgeDialog adaptee;

  IPasBridgeDialog_btnCancel_actionAdapter(IPasBridgeDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.btnCancel_actionPerformed(e);
  }
}
