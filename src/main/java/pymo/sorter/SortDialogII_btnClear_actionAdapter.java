/*
 * Forwards each Clear button click, with its event, to SortDialogII.btnClear_actionPerformed of
 * the dialog given at construction.
 */
package pymo.sorter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SortDialogII_btnClear_actionAdapter
  implements ActionListener {
  SortDialogII adaptee;

  SortDialogII_btnClear_actionAdapter(SortDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
      adaptee.btnClear_actionPerformed(e);
  }
}
