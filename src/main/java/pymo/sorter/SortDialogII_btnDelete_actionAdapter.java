/*
 * Forwards each Remove button click, with its event, to SortDialogII.btnDelete_actionPerformed of
 * the dialog given at construction.
 */
package pymo.sorter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SortDialogII_btnDelete_actionAdapter implements ActionListener {
  SortDialogII adaptee;

  SortDialogII_btnDelete_actionAdapter(SortDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnDelete_actionPerformed(e);
  }
}
