/*
 * Forwards each Sort button click, with its event, to SortDialogII.btnSort_actionPerformed of the
 * dialog given at construction.
 */
package pymo.sorter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SortDialogII_btnSort_actionAdapter
  implements ActionListener {
  SortDialogII adaptee;

  SortDialogII_btnSort_actionAdapter(SortDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnSort_actionPerformed(e);
  }
}
