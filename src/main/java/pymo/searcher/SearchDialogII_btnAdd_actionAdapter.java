/*
 * Passes Add clicks to the dialog, which adds the chosen field, comparer and value to the search
 * summary.
 */
package pymo.searcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchDialogII_btnAdd_actionAdapter implements ActionListener {
  SearchDialogII adaptee;

  SearchDialogII_btnAdd_actionAdapter(SearchDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnAdd_actionPerformed(e);
  }
}
