/*
 * Wraps a radio button so that its key, focus, mouse and drag events are passed on to an owning
 * MOComponent. Key presses and single clicks are first handled by the button itself, then reported
 * to the owner as a value change.
 */
package pymo.components;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JRadioButton;

public class ButtonItem extends JRadioButton
{
	/**
	 * Set only by the constructors that take an owner; every event override below calls it.
	 */
	private MOComponent ownerComponent = null;

	public ButtonItem() {
		super();
	}

	public ButtonItem(String title) {
		super(title);
	}

	public ButtonItem(MOComponent ownerComponent) {
		super();
		this.ownerComponent = ownerComponent;
	}

	public ButtonItem(MOComponent ownerComponent, String title) {
		this(title);
		this.ownerComponent = ownerComponent;
	}
	
	public void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
		ownerComponent.processValueChangedInComponent(new MOComponentEvent(ownerComponent));
	}
	
	public void processFocusEvent(FocusEvent e) {
		super.processFocusEvent(e);
		ownerComponent.processFocusEvent(e);
	}

	public void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		if (e.getClickCount() == 1) {
			// The same event object is changed in place, so the shift happens only after super has
			// finished with it; the owner then gets the point offset by its own position.
			e.translatePoint(ownerComponent.getX(),ownerComponent.getY());
			ownerComponent.processMouseEvent(e); 
			ownerComponent.processValueChangedInComponent(new MOComponentEvent(ownerComponent));
		}
	}
	
	public void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		// Plain moves are not forwarded; only drags reach the owner, with one extra pixel added on
		// each axis.
		if (e.getID() == e.MOUSE_DRAGGED) {
			e.translatePoint(ownerComponent.getX()+1, ownerComponent.getY()+1);
			ownerComponent.processMouseMotionEvent(e);
		}
	}
}
