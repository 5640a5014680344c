/*
 * Forwards every item state change it receives to comboPresets_itemStateChanged on the
 * SearchDialogII given at construction, passing the event along.
 */
package pymo.searcher;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SearchDialogII_comboPresets_itemAdapter implements ItemListener
{
    SearchDialogII adaptee;

    SearchDialogII_comboPresets_itemAdapter(SearchDialogII adaptee)
    {
        this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent e)
    {
    	adaptee.comboPresets_itemStateChanged(e);
    }
}
