/*
 * Edits text in an EMailField and returns its checked address when editing ends.
 */
package pymo.tableCellEditors;

import javax.swing.DefaultCellEditor;

public class EMailCellEditor extends DefaultCellEditor {
	EMailField emailField;

	public EMailCellEditor(EMailField emailField) {
		super(emailField);
		this.emailField = emailField;
	}

	public Object getCellEditorValue() {
		return emailField.getValue();
	}
}
