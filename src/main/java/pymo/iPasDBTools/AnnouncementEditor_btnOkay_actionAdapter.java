/*
 * Forwards Okay button action events to btnOkay_actionPerformed on the IPasAnnouncementEditor
 * passed in at construction.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnnouncementEditor_btnOkay_actionAdapter implements ActionListener {
  IPasAnnouncementEditor adaptee;

  AnnouncementEditor_btnOkay_actionAdapter(IPasAnnouncementEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnOkay_actionPerformed(e);
  }
}
