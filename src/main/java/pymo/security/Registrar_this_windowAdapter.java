/*
 * Overrides only windowOpened, passing it to the held Registrar's this_windowOpened; other window
 * events do nothing.
 */
package pymo.security;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class Registrar_this_windowAdapter extends WindowAdapter
{
  Registrar adaptee;

  Registrar_this_windowAdapter(Registrar adaptee) 
	{
    this.adaptee = adaptee;
  }
  public void windowOpened(WindowEvent e) 
	{
    adaptee.this_windowOpened(e);
  }
}
