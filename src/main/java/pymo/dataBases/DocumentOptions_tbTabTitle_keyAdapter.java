/*
 * Relays key releases in the dialog's title field to tbTabTitle_keyReleased, which marks the title
 * as changed so Save applies it.
 */
package pymo.dataBases;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DocumentOptions_tbTabTitle_keyAdapter extends KeyAdapter
{
    DataBasePrefsDialog adaptee;

    DocumentOptions_tbTabTitle_keyAdapter(DataBasePrefsDialog adaptee)
    {
        this.adaptee = adaptee;
    }

    public void keyReleased(KeyEvent e)
    {
        adaptee.tbTabTitle_keyReleased(e);
    }
}
