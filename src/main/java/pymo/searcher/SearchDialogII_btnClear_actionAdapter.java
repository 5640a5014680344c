/*
 * Passes Clear clicks to the dialog, which empties the search model and summary list, then
 * disables Remove and Clear.
 */
package pymo.searcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchDialogII_btnClear_actionAdapter implements ActionListener {
  SearchDialogII adaptee;

  SearchDialogII_btnClear_actionAdapter(SearchDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnClear_actionPerformed(e);
  }
}
