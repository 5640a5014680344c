/*
 * Calls fieldValueChanged on the SearchDialogII given at construction for each typed key; other
 * key events use KeyAdapter's empty handlers.
 */
package pymo.searcher;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchDialogII_tbFieldValue1_keyAdapter extends KeyAdapter
{
    SearchDialogII adaptee;

    SearchDialogII_tbFieldValue1_keyAdapter(SearchDialogII adaptee)
    {
        this.adaptee = adaptee;
    }

    public void keyTyped(KeyEvent e)
    {
        adaptee.fieldValueChanged();
    }
}
