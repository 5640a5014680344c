package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes Save button clicks on to the dialog's handler.
 */
class IPasScheduler_btnSave_actionAdapter implements ActionListener {
  Scheduler adaptee;

  IPasScheduler_btnSave_actionAdapter(Scheduler adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    // The adaptee is set once in the constructor; if it is null, every click throws here.
    adaptee.btnSave_actionPerformed(e);
  }
}
