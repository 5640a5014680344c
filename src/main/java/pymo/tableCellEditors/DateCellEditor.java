/*
 * Edits Calendar cell values as text in a DateField and returns that field's parsed Calendar when
 * editing ends.
 */
package pymo.tableCellEditors;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

import pymo.components.MODateBox;
import pymo.descriptors.DateDescriptor;

public class DateCellEditor extends DefaultCellEditor {
	DateField dateField;
	private DateFormat shortDateFormat = MODateBox.fullYearFormat(DateFormat.getDateInstance(DateFormat.SHORT));

	public DateCellEditor(DateField dateField) {
		super(dateField);
		this.dateField = dateField;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
																							 boolean isSelected,
																							 int row, int column) {
		Calendar calendar = (Calendar) value;
		String dateStr;

		// The empty-date sentinel shows as a blank cell. DefaultCellEditor passes the string to
		// the field's setText, which also records it as the field's fallback text.
		if (calendar.getTimeInMillis() == DateDescriptor.EMPTY_DATE_VALUE)
			dateStr = "";
		else {
			dateStr = shortDateFormat.format(calendar.getTime());
		}
		return super.getTableCellEditorComponent(table, dateStr, isSelected,
                                             row, column);
	}

	public Object getCellEditorValue() {
		return dateField.getValue();
	}
}
