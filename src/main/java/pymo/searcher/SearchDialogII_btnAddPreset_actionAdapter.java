package pymo.searcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Save preset button clicks to the dialog's handler.
 */
class SearchDialogII_btnAddPreset_actionAdapter implements ActionListener {
  SearchDialogII adaptee;

  SearchDialogII_btnAddPreset_actionAdapter(SearchDialogII adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    // The adaptee is set once in the constructor; if it is null, every click throws here.
    adaptee.btnAddPreset_actionPerformed(e);
  }
}
