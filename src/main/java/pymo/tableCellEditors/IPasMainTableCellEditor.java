/*
 * A cell editor built on a text field that returns a new IPasStudentTable as the cell value
 * whatever was edited, and hands the table a null component.
 */
package pymo.tableCellEditors;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import drasanor.iPasToolkit.interactive.IPasStudentTable;

public class IPasMainTableCellEditor extends DefaultCellEditor {
	public IPasMainTableCellEditor(JTextField textField) {
		super(textField);
	}

	public Object getCellEditorValue() {
    return new IPasStudentTable();
	}

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected,
                                               int row,
                                               int column) {
      return null;
  }
}
