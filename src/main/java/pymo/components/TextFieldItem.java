/*
 * A text field that passes its focus, single-click and drag events on to the owning component,
 * with mouse coordinates shifted by the owner's position. It filters typed keys against an
 * optional allowed character set and an optional maximum length, beeping on rejection, and tells
 * the owner of each accepted edit.
 */
package pymo.components;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

public class TextFieldItem extends JTextField {
	private MOComponent owner;
	private int maxLength = 0;
	private String allowedChars = null;
	
	public TextFieldItem() {
	}

	public TextFieldItem(MOComponent ownerComponent) {
		owner = ownerComponent;
	}

	public void processFocusEvent(FocusEvent e) {
		super.processFocusEvent(e);
		owner.processFocusEvent(e);
	}

	public void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		if (e.getClickCount()==1) {
			// The point is shifted by the owner's location so the owner receives it in its
			// parent's coordinates.
			e.translatePoint(owner.getX(),owner.getY());
			owner.processMouseEvent(e);
		}
	}

	public void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			e.translatePoint(owner.getX()+1,owner.getY()+1);
			owner.processMouseMotionEvent(e);
		}
	}

	private boolean isCharAllowed(KeyEvent e) {
		if (allowedChars == null) {
			return true;
		}
		// Action keys and backspace always pass, so arrows and deleting still work under a
		// digits-only set.
		if (e.isActionKey() == true) {
			return true;
		}
		if (e.getKeyChar() == '\b') {
			return true;
		}
		
		return allowedChars.indexOf(e.getKeyChar()) != -1;
	}
	
	public void processKeyEvent(KeyEvent e) {
		if (isCharAllowed(e) == false) {
			getToolkit().beep();		
			return;
		}
		// A maximum length of 0 means no limit.
		if (maxLength == 0) {
			super.processKeyEvent(e);
			owner.processValueChangedInComponent(new MOComponentEvent(owner));
			return;
		}
		// With a selection the key replaces selected text, so the length cannot grow.
		if (getSelectionStart() != getSelectionEnd()) {
			super.processKeyEvent(e);
			owner.processValueChangedInComponent(new MOComponentEvent(owner));
			return;
		}
		// Action keys move the caret without editing, so no value change is reported.
		if (e.isActionKey() == true) {
			super.processKeyEvent(e);
			return;
		}
		if (e.getKeyChar() == '\b') {
			super.processKeyEvent(e);
			owner.processValueChangedInComponent(new MOComponentEvent(owner));
			return;
		}
		// Typing is accepted only below the limit; with a limit of 5 and 5 characters present the
		// key is dropped with a beep.
		if (getText().length() < maxLength) {
			super.processKeyEvent(e);
			owner.processValueChangedInComponent(new MOComponentEvent(owner));
			return;
		}
		
		getToolkit().beep();		
	}

	/**
	 *sets the maximum number of characters the user can input
	 */
	public void setMaxChars(int maxChars) {
		maxLength = maxChars;
	}
	
	/**
	 * only allow characters inside of the charset string
	 */
	public void setCharSet(String charSet) {
		allowedChars = charSet;
	}
	
	public void setCharSet(StringBuffer charSet) {
		// The buffer's current contents are stored, so later changes to the buffer have no effect.
		allowedChars = charSet.toString();
	}
}
