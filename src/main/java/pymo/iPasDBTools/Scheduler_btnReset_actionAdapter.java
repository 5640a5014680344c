/*
 * Forwards each action event from the Scheduler's reset button to its btnReset_actionPerformed
 * handler.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Scheduler_btnReset_actionAdapter implements ActionListener {
  Scheduler adaptee;

  Scheduler_btnReset_actionAdapter(Scheduler adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnReset_actionPerformed(e);
  }
}
