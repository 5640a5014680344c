/*
 * Forwards each item event of the direction combo to
 * SortDialogII.comboSortDirection_itemStateChanged of the dialog given at construction.
 */
package pymo.sorter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SortDialogII_comboSortDirection_itemAdapter implements
    ItemListener {
  SortDialogII adaptee;

  SortDialogII_comboSortDirection_itemAdapter(SortDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.comboSortDirection_itemStateChanged(e);
  }
}
