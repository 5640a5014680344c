/*
 * Forwards each Preset Delete click, with its event, to
 * SortDialogII.btnDeletePreset_actionPerformed of the dialog given at construction.
 */
package pymo.sorter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SortDialogII_btnDeletePreset_actionAdapter implements ActionListener {
  SortDialogII adaptee;

  SortDialogII_btnDeletePreset_actionAdapter(SortDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnDeletePreset_actionPerformed(e);
  }
}
