package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes Cancel button clicks on to the dialog's handler.
 */
class IPasScheduler_btnCancel_actionAdapter implements ActionListener {
  Scheduler adaptee;

  IPasScheduler_btnCancel_actionAdapter(Scheduler adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    // The adaptee is set once in the constructor; if it is null, every click throws here.
    adaptee.btnCancel_actionPerformed(e);
  }
}
