/*
 * Base panel for the record-field widgets: it turns AWT mouse, drag and focus events, plus value
 * changes reported by subclasses, into MOComponentEvent calls on the registered
 * MOComponentListener objects. It keeps the field descriptor and record index given at
 * construction, an editable flag, and a highlight flag that paints the panel red while it holds
 * permanent focus. Subclasses override setValue, getValue and resetComponent, and call
 * processValueChangedInComponent when their content changes.
 */
package pymo.components;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;

import pymo.descriptors.AbstractFieldDescriptor;

public class MOComponent extends JPanel {

    /**
     * Listeners in registration order; duplicates are kept, so a listener added twice is called
     * twice per event, and removeListener drops only its first occurrence.
     */
    private Vector listeners = new Vector();
    private AbstractFieldDescriptor descriptor = null;
    /**
     * Stays -1 when the panel is built without an index.
     */
    private int recordIndex = -1;
    /**
     * When true, clicks and drags pull focus to the panel and focus changes toggle its red
     * highlight; off by default.
     */
    private boolean highlightable = false;
    private boolean editable = true;

    public MOComponent() {
        try {
            // An exception thrown by setup is printed and swallowed, leaving the panel as far as
            // it got; every subclass constructor follows the same pattern.
            this.initComponent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MOComponent(AbstractFieldDescriptor descriptor) {
        this.descriptor = descriptor;
        try {
            this.initComponent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MOComponent(AbstractFieldDescriptor descriptor, int recordIndex) {
        this.descriptor = descriptor;
        this.recordIndex = recordIndex;
        try {
            this.initComponent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Private, so subclasses cannot override it: each subclass's own initComponent runs afterwards
     * from its own constructor.
     */
    private void initComponent() throws Exception {
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public void processComponentEvent(ComponentEvent e) {
        super.processComponentEvent(e);
    }

    public void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        // Any mouse event with a click count of one is forwarded, and AWT gives that count to the
        // press, release and click of a first click, so listeners can get several calls per click;
        // enter and exit events carry zero and are ignored.
        if (e.getClickCount() == 1) {
            this.fireMouseClicked(new MOComponentEvent(this, e.getPoint()));
            // Focus is taken only for highlightable panels, which then triggers the highlight in
            // processFocusEvent.
            if (!this.hasFocus() && this.highlightable) {
                this.requestFocus();
            }
        }
    }

    public void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        // Plain moves are ignored; only drags are reported, each with the pointer position
        // relative to this panel.
        if (e.getID() == e.MOUSE_DRAGGED) {
            this.fireMouseDragged(new MOComponentEvent(this, e.getPoint()));
            if (!this.hasFocus() && this.highlightable) {
                this.requestFocus();
            }
        }
    }

    public void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);
        // Temporary focus changes, such as focus moving briefly to a popup, neither notify
        // listeners nor change the highlight.
        if (e.isTemporary()) {
            return;
        }
        if (e.getID() == e.FOCUS_GAINED) {
            this.fireFocusGained(new MOComponentEvent(this));
            if (this.highlightable) {
                // The panel is made opaque so the red background is painted at all; on focus loss
                // it goes back to non-opaque.
                this.setBackground(Color.red);
                this.setOpaque(true);
            }
        }
        if (e.getID() == e.FOCUS_LOST) {
            this.fireFocusLost(new MOComponentEvent(this));
            if (this.highlightable) {
                this.setBackground(Color.white);
                this.setOpaque(false);
            }
        }
    }

    /**
     * Entry point for subclasses to report edits; the event is passed on to listeners as given.
     */
    public void processValueChangedInComponent(MOComponentEvent e) {
        this.fireValueChanged(e);
    }

    public synchronized void addListener(MOComponentListener l) {
        listeners.addElement(l);
    }

    public synchronized void removeListener(MOComponentListener l) {
        listeners.removeElement(l);
    }

    /**
     * Each fire method walks the list by index and calls one callback on every listener in order.
     */
    private void fireMouseClicked(MOComponentEvent e) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((MOComponentListener) listeners.elementAt(i)).mouseClickedInComponent(e);
        }
    }

    private void fireMouseDragged(MOComponentEvent e) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((MOComponentListener) listeners.elementAt(i)).mouseDraggedInComponent(e);
        }
    }

    private void fireFocusGained(MOComponentEvent e) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((MOComponentListener) listeners.elementAt(i)).focusGainedInComponent(e);
        }
    }

    private void fireFocusLost(MOComponentEvent e) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((MOComponentListener) listeners.elementAt(i)).focusLostInComponent(e);
        }
    }

    private void fireValueChanged(MOComponentEvent e) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((MOComponentListener) listeners.elementAt(i)).valueChangedInComponent(e);
        }
    }

    /**
     * The base panel holds no value, so this does nothing and getValue returns null until a
     * subclass overrides them.
     */
    public void setValue(Object value) {
    }

    public void setHighlightable(boolean value) {
        this.highlightable = value;
    }

    public void setEditable(boolean value) {
        this.editable = value;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public Object getValue() {
        return null;
    }

    public void resetComponent() {
    }

    /**
     * Null when the panel was built with the no-argument constructor.
     */
    public AbstractFieldDescriptor getOwnerDescriptor() {
        return this.descriptor;
    }

}
