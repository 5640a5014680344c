/*
 * Forwards each action event from the embedded file chooser to
 * SaveFileDialog.chooser_actionPerformed, which decides whether the dialog closes.
 */
package pymo.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveLocationDialog_chooser_actionAdapter implements ActionListener {
  SaveFileDialog adaptee;

  SaveLocationDialog_chooser_actionAdapter(SaveFileDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.chooser_actionPerformed(e);
  }
}
