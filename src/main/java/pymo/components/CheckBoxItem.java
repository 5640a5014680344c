/*
 * A check box that passes key, focus, mouse and drag events on to its owning MOComponent and
 * reports value changes to it. Unlike a plain check box it can be made read-only: when it is not
 * editable, mouse events skip the check box's own handling so clicks do not toggle it, but single
 * clicks still reach the owner.
 */
package pymo.components;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

public class CheckBoxItem extends JCheckBox
{
	private MOComponent ownerComponent = null;
	/**
	 * Changed through setEditable; false makes processMouseEvent bypass the check box's own
	 * handling.
	 */
	private boolean editable = true;

	public CheckBoxItem() {
		super();
	}

	public CheckBoxItem(String title) {
		super(title);
	}

	public CheckBoxItem(MOComponent ownerComponent) {
		super();
		this.ownerComponent = ownerComponent;
	}

	public CheckBoxItem(MOComponent ownerComponent, String title) {
		this(title);
		this.ownerComponent = ownerComponent;
	}
	
	public void setEditable(boolean value) {
		editable = value;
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
		if (editable) {
			super.processMouseEvent(e);
		}
		// Runs whether or not the box is editable, so the owner still sees the click and a
		// value-changed event even when the selection did not change.
		if (e.getClickCount() == 1) {
			e.translatePoint(ownerComponent.getX(),ownerComponent.getY());
			ownerComponent.processMouseEvent(e); 
			ownerComponent.processValueChangedInComponent(new MOComponentEvent(ownerComponent));
		}
	}
	
	public void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		if (e.getID() == e.MOUSE_DRAGGED) {
			e.translatePoint(ownerComponent.getX()+1, ownerComponent.getY()+1);
			ownerComponent.processMouseMotionEvent(e);
		}
	}
}
