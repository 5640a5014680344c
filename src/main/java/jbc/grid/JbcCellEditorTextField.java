/*
 * A plain text cell editor that starts on the grid's shared click count, using either a new text
 * field or one supplied by the caller.
 */
package jbc.grid;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class JbcCellEditorTextField extends DefaultCellEditor {
	  public JbcCellEditorTextField() {
	    super(new JTextField());
	    setClickCountToStart(JbcGridTable.getClickCountToStart());
	  }
	  
	  public JbcCellEditorTextField(JTextField tf) {
		    super(tf);
		    setClickCountToStart(JbcGridTable.getClickCountToStart());
	  }
}
