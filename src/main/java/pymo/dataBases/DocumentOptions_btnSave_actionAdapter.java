/*
 * Forwards Save button clicks to the dialog's btnSave_actionPerformed, which applies the title and
 * font to the database and hides the dialog.
 */
package pymo.dataBases;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DocumentOptions_btnSave_actionAdapter implements ActionListener
{
    DataBasePrefsDialog adaptee;

    DocumentOptions_btnSave_actionAdapter(DataBasePrefsDialog adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.btnSave_actionPerformed(e);
    }
}
