/*
 * Forwards Check Integrity clicks to the dialog's btnCheckIntegrity_actionPerformed, which runs
 * the database integrity check and reports Passed or Failed in a message box.
 */
package pymo.dataBases;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DocumentOptions_btnCheckIntegrity_actionAdapter implements ActionListener
{
    DataBasePrefsDialog adaptee;

    DocumentOptions_btnCheckIntegrity_actionAdapter(DataBasePrefsDialog adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.btnCheckIntegrity_actionPerformed(e);
    }
}
