/*
 * Forwards every action event it receives to btnDeletePreset_actionPerformed on the SearchDialogII
 * given at construction, so that dialog handles it.
 */
package pymo.searcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchDialogII_btnDeletePreset_actionAdapter implements ActionListener
{
    SearchDialogII adaptee;

    SearchDialogII_btnDeletePreset_actionAdapter(SearchDialogII adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.btnDeletePreset_actionPerformed(e);
    }
}
