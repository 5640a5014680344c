/*
 * Forwards Clear button action events to btnClear_actionPerformed on the IPasAnnouncementEditor
 * passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnnouncementEditor_btnClear_actionAdapter implements ActionListener {
  IPasAnnouncementEditor adaptee;

  AnnouncementEditor_btnClear_actionAdapter(IPasAnnouncementEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnClear_actionPerformed(e);
  }
}
