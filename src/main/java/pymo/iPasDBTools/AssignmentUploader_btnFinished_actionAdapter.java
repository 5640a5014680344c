/*
 * Forwards Finished button action events to btnFinished_actionPerformed on the IPasTeacherManager
 * passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AssignmentUploader_btnFinished_actionAdapter implements ActionListener {
  IPasTeacherManager adaptee;

  AssignmentUploader_btnFinished_actionAdapter(IPasTeacherManager adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnFinished_actionPerformed(e);
  }
}
