/*
 * Edits a whole number in a WholeNumberField and returns the parsed value boxed as a Long.
 */
package pymo.tableCellEditors;

import javax.swing.DefaultCellEditor;

public class WholeNumberCellEditor extends DefaultCellEditor {
	WholeNumberField wholeNumberField;

	public WholeNumberCellEditor(WholeNumberField wholeNumberField) {
		super(wholeNumberField);
		this.wholeNumberField = wholeNumberField;
	}

	public Object getCellEditorValue() {
		return new Long(wholeNumberField.getValue());
	}
}
