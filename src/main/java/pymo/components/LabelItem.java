/*
 * A label in a small dialog font that passes single clicks and drags on to an owning MOComponent,
 * shifting each event's point by the owner's position first. It sends the owner no value-changed
 * notice.
 */
package pymo.components;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class LabelItem extends JLabel
{
	private MOComponent ownerComponent = null;

	public LabelItem()
	{
		super();
		try {
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LabelItem(String title)
	{
		super(title);
		try {
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LabelItem(MOComponent ownerComponent)
	{
		super();
		this.ownerComponent = ownerComponent;
		try {
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LabelItem(MOComponent ownerComponent, String title)
	{
		super(title);
		this.ownerComponent = ownerComponent;
		// Only this constructor enables mouse and mouse-motion events explicitly, so the process
		// methods run even when no mouse listener is registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		try {
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void processMouseEvent(MouseEvent e)
	{
		super.processMouseEvent(e);
		if (e.getClickCount() == 1) {
			e.translatePoint(ownerComponent.getX(),ownerComponent.getY());
			ownerComponent.processMouseEvent(e); 
		}
	}

	public void processMouseMotionEvent(MouseEvent e)
	{
		super.processMouseMotionEvent(e);
		if (e.getID() == e.MOUSE_DRAGGED) {
			// Drags get one more pixel on each axis than clicks do; for an owner at (10, 20), a
			// drag at (5, 5) arrives as (16, 26).
			e.translatePoint(ownerComponent.getX()+1, ownerComponent.getY()+1);
			ownerComponent.processMouseMotionEvent(e);
		}
	}

	private void initialize() throws Exception
	{
		setEnabled(true);
		setFont(new java.awt.Font("Dialog", 0, 10));
	}
}
