/*
 * Forwards Cancel button clicks from the preferences dialog to its btnCancel_actionPerformed
 * handler, which hides the dialog without applying changes.
 */
package pymo.dataBases;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DocumentOptions_btnCancel_actionAdapter implements ActionListener
{
    DataBasePrefsDialog adaptee;

    DocumentOptions_btnCancel_actionAdapter(DataBasePrefsDialog adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.btnCancel_actionPerformed(e);
    }
}
