package pymo.tableCellEditors;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import jbc.beans.JbcDateTimeChooser;

/**
 * Table editor that shows a JbcDateTimeChooser; values going in and out are java.sql.Timestamp.
 */
public class DateChooserCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	JbcDateTimeChooser jbcDateTimeChooser1 = new JbcDateTimeChooser();

	public DateChooserCellEditor() {
		jbcDateTimeChooser1.setChooserType(0);  //Date field
		// Style 0 is Font.PLAIN, at 10 points.
		jbcDateTimeChooser1.setFont(new Font("Dialog", 0, 10));
		jbcDateTimeChooser1.setStylePattern(2);
	}

	/*  Method of implementing the ActionListener Interface */
	public void actionPerformed(ActionEvent e) {
		//Show the chooser popup on an edit command
		if (e.getActionCommand().startsWith("edit")) {
			jbcDateTimeChooser1.showPopup();
			// Editing stops as soon as showPopup returns, and the table then reads the chooser's
			// current time as the cell's new value.
			fireEditingStopped();
		}
	}

	/* Method of implementing the CellEditor Interface */
	public Object getCellEditorValue() {
		// Wraps the chooser's time in a new Timestamp on every call.
		return new Timestamp(jbcDateTimeChooser1.getTime());
	}

	/* Method of implementing the Cell Editor Interface */
	public Component getTableCellEditorComponent(JTable table,
			Object value,
			boolean isSelected, int row,
			int column) {
		long time;
		// The cell value must be a Timestamp, or this cast throws.
		time = ((Timestamp)value).getTime();
		// A null cell value also throws at the cast, because unboxing getTime needs an object.
		jbcDateTimeChooser1.setTime(time);
		return jbcDateTimeChooser1;
	}
}
