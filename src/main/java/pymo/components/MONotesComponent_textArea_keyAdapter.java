/*
 * Key listener that forwards each key release from the notes text area to its MONotesComponent
 * owner, which reports it as a value change.
 */
package pymo.components;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MONotesComponent_textArea_keyAdapter extends KeyAdapter {
    MONotesComponent adaptee;

    MONotesComponent_textArea_keyAdapter(MONotesComponent adaptee) {
        this.adaptee = adaptee;
    }

    public void keyReleased(KeyEvent e) {
        adaptee.textArea_keyReleased(e);
    }
}
