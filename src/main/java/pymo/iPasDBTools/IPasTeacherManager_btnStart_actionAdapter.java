/*
 * Forwards each action event from the START button to the dialog's btnStart_actionPerformed, which
 * builds and runs the librarian task list.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasTeacherManager_btnStart_actionAdapter implements ActionListener {
  IPasTeacherManager adaptee;

  IPasTeacherManager_btnStart_actionAdapter(IPasTeacherManager adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.btnStart_actionPerformed(e);
  }
}
