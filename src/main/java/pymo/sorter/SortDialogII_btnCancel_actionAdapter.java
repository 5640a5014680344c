/*
 * Forwards each Cancel button click, with its event, to SortDialogII.btnCancel_actionPerformed of
 * the dialog given at construction.
 */
package pymo.sorter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SortDialogII_btnCancel_actionAdapter implements ActionListener {
  SortDialogII adaptee;

  SortDialogII_btnCancel_actionAdapter(SortDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnCancel_actionPerformed(e);
  }
}
