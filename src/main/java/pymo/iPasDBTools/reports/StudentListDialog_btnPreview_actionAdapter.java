/*
 * Forwards Preview clicks to btnPreview_actionPerformed, which rebuilds the table print job and
 * shows a preview only when that succeeds.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudentListDialog_btnPreview_actionAdapter implements ActionListener {
  StudentListDialog adaptee;

  StudentListDialog_btnPreview_actionAdapter(StudentListDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnPreview_actionPerformed(e);
  }
}
