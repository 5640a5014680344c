/*
 * Forwards every item state change it receives to comboFieldList_itemStateChanged on the
 * SearchDialogII given at construction, passing the event along.
 */
package pymo.searcher;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SearchDialogII_comboFieldList_itemAdapter implements ItemListener
{
    SearchDialogII adaptee;

    SearchDialogII_comboFieldList_itemAdapter(SearchDialogII adaptee)
    {
        this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent e)
    {
    	adaptee.comboFieldList_itemStateChanged(e);
    }
}
