/*
 * Forwards every item state change it receives to comboComparer_itemStateChanged on the
 * SearchDialogII given at construction, passing the event along.
 */
package pymo.searcher;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SearchDialogII_comboComparer_itemAdapter implements ItemListener
{
    SearchDialogII adaptee;

    SearchDialogII_comboComparer_itemAdapter(SearchDialogII adaptee)
    {
        this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent e)
    {
    	adaptee.comboComparer_itemStateChanged(e);
    }
}
