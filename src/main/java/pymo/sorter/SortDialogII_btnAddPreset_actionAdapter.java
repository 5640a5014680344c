/*
 * Forwards each Preset Save click, with its event, to SortDialogII.btnAddPreset_actionPerformed of
 * the dialog given at construction.
 */
package pymo.sorter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SortDialogII_btnAddPreset_actionAdapter implements ActionListener {
  SortDialogII adaptee;

  SortDialogII_btnAddPreset_actionAdapter(SortDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnAddPreset_actionPerformed(e);
  }
}
