/*
 * Passes Cancel clicks to the dialog, which restores the database's original record selection,
 * clears the okay flag and hides itself.
 */
package pymo.searcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchDialogII_btnCancel_actionAdapter implements ActionListener {
  SearchDialogII adaptee;

  SearchDialogII_btnCancel_actionAdapter(SearchDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnCancel_actionPerformed(e);
  }
}
