package drasanor.iPasToolkit.interactive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the Cancel button's action to the firewall dialog.
 */
class Firewall_btnCancel_actionAdapter implements ActionListener
{
  Firewall adaptee;

  Firewall_btnCancel_actionAdapter(Firewall adaptee)
  {
    this.adaptee = adaptee;
  }

  /**
   * The event passes through unchanged, so the dialog's handler sees the original source and
   * command.
   */
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnCancel_actionPerformed(e);
  }
}
