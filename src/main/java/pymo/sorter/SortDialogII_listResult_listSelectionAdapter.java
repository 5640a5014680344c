/*
 * Forwards each selection change of the summary list to SortDialogII.listResult_valueChanged of
 * the dialog given at construction.
 */
package pymo.sorter;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SortDialogII_listResult_listSelectionAdapter implements ListSelectionListener {
  SortDialogII adaptee;

  SortDialogII_listResult_listSelectionAdapter(SortDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void valueChanged(ListSelectionEvent e) {
    adaptee.listResult_valueChanged(e);
  }
}
