/*
 * Forwards each item event of the field combo to SortDialogII.comboFieldList_itemStateChanged of
 * the dialog given at construction.
 */
package pymo.sorter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SortDialogII_comboFieldList_itemAdapter implements
    ItemListener {
  SortDialogII adaptee;

  SortDialogII_comboFieldList_itemAdapter(SortDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.comboFieldList_itemStateChanged(e);
  }
}
