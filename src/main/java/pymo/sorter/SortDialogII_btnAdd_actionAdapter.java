/*
 * Forwards each Add button click, with its event, to SortDialogII.btnAdd_actionPerformed of the
 * dialog given at construction.
 */
package pymo.sorter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SortDialogII_btnAdd_actionAdapter
  implements ActionListener {
  SortDialogII adaptee;

  SortDialogII_btnAdd_actionAdapter(SortDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnAdd_actionPerformed(e);
  }
}
