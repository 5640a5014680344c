/*
 * A combo box that passes item selections, keys, focus, clicks and drags on to its owning
 * MOComponent. Every item-state change, through the listener added at construction, and every key
 * event is reported to the owner as a value change. Mouse clicks are forwarded but do not raise
 * one by themselves.
 */
package pymo.components;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;

public class ComboBoxItem extends JComboBox
{
	private MOComponent ownerComponent = null;
	/**
	 * Mirrors the last setEditable value; false also makes processMouseEvent skip the combo box's
	 * own mouse handling.
	 */
	private boolean editable = true;

	public ComboBoxItem() {
		super();
		try {
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ComboBoxItem(MOComponent ownerComponent) {
		// Runs the no-argument constructor first, so the item listener is installed before the
		// owner is stored.
		this();
		this.ownerComponent = ownerComponent;
		enableEvents(AWTEvent.ACTION_EVENT_MASK);
		setFont(new java.awt.Font("Monospaced", 0, 12));
	}

	private void initialize() throws Exception
	{
		// Swing sends one event for the item deselected and another for the item selected, so one
		// switch of the selection notifies the owner twice.
		addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					ownerComponent.processValueChangedInComponent(new MOComponentEvent(ownerComponent));
				}
			}
		);
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
		super.setEditable(editable);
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
		if (e.getClickCount() == 1) {
			e.translatePoint(ownerComponent.getX(),ownerComponent.getY());
			ownerComponent.processMouseEvent(e); 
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
