/*
 * Forwards every list selection change it receives to listResult_valueChanged on the
 * SearchDialogII given at construction, passing the event along.
 */
package pymo.searcher;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SearchDialogII_listResult_listSelectionAdapter
    implements ListSelectionListener {
  SearchDialogII adaptee;

  SearchDialogII_listResult_listSelectionAdapter(SearchDialogII adaptee) {
    this.adaptee = adaptee;
  }

  public void valueChanged(ListSelectionEvent e) {
    adaptee.listResult_valueChanged(e);
  }
}
