/*
 * Forwards each action event it receives, unchanged, to the held Registrar's
 * btnTryAgain_actionPerformed.
 */
package pymo.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Registrar_btnTryAgain_actionAdapter implements ActionListener
{
  Registrar adaptee;
   
  Registrar_btnTryAgain_actionAdapter(Registrar adaptee) 
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) 
	{
    adaptee.btnTryAgain_actionPerformed(e);
  }
}
