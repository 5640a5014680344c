package drasanor.iPasToolkit.interactive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the Save button's action to the firewall dialog.
 */
class Firewall_btnSave_actionAdapter implements ActionListener
{
  Firewall adaptee;

  Firewall_btnSave_actionAdapter(Firewall adaptee)
  {
    this.adaptee = adaptee;
  }

  /**
   * Delegates without checks; the dialog's btnSave_actionPerformed alone decides what saving does.
   */
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnSave_actionPerformed(e);
  }
}
