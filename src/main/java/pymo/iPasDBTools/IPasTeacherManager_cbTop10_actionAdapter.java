/*
 * Forwards the Top 10 checkbox's action events to cbTop10_actionPerformed, which does nothing; the
 * checkbox state is read elsewhere when needed.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasTeacherManager_cbTop10_actionAdapter implements ActionListener {
  IPasTeacherManager adaptee;

  IPasTeacherManager_cbTop10_actionAdapter(IPasTeacherManager adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.cbTop10_actionPerformed(e);
  }
}
