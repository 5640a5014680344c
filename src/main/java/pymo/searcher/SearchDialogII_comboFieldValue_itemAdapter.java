/*
 * On every item state change, calls fieldValueChanged on the SearchDialogII given at construction;
 * the event itself is not passed on.
 */
package pymo.searcher;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SearchDialogII_comboFieldValue_itemAdapter implements ItemListener
{
    SearchDialogII adaptee;

    SearchDialogII_comboFieldValue_itemAdapter(SearchDialogII adaptee)
    {
        this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent e)
    {
    	adaptee.fieldValueChanged();
    }
}
