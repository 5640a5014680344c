/*
 * Forwards each item event of the preset combo to SortDialogII.comboPresets_itemStateChanged of
 * the dialog given at construction.
 */
package pymo.sorter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SortDialogII_comboPresets_itemAdapter implements ItemListener {
  SortDialogII adaptee;

  SortDialogII_comboPresets_itemAdapter(SortDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.comboPresets_itemStateChanged(e);
  }
}
