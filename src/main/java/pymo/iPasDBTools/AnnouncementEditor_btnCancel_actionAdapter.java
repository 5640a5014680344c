/*
 * Forwards Cancel button action events to btnCancel_actionPerformed on the IPasAnnouncementEditor
 * passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnnouncementEditor_btnCancel_actionAdapter implements ActionListener {
  IPasAnnouncementEditor adaptee;

  AnnouncementEditor_btnCancel_actionAdapter(IPasAnnouncementEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnCancel_actionPerformed(e);
  }
}
