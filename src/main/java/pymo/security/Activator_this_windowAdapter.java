/*
 * Relays the window-opened and window-closing events to the this_windowOpened and
 * this_windowClosing handlers of the Activator given to its constructor; other window events do
 * nothing.
 */
package pymo.security;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the window's opening and closing to the Activator.
 */
class Activator_this_windowAdapter extends WindowAdapter {
  Activator adaptee;

  Activator_this_windowAdapter(Activator adaptee) {
    this.adaptee = adaptee;
  }

  public void windowOpened(WindowEvent e) {
    adaptee.this_windowOpened(e);
  }

  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
