/*
 * Renders date cells of the student table centered, leaving zero dates unformatted and drawing the
 * completed date in red when the row was finished past due.
 */
package drasanor.iPasToolkit.interactive;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;

import jbc.grid.JbcCellRendererDate;

public class IPasDateCellRenderer extends JbcCellRendererDate {

	public IPasDateCellRenderer(int mode) {
		super(mode);
		setHorizontalAlignment(CENTER);
	}
	
	public IPasDateCellRenderer() {
		setHorizontalAlignment(CENTER);
	}

	/**
	 * A zero timestamp gives null instead of a formatted epoch date.
	 */
	public String getStringDateTime(Date date) {
		if ( date.getTime() == 0 ) {
			return null;
		}

		return super.getStringDateTime(date);
	}

	public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		
		// Requires the table's model to be an IPasStudentTable; any other model fails the cast.
		IPasStudentTable model = (IPasStudentTable)jTable.getModel();

		IPasStudentTableRow modelRow = model.getRowAt(row);
		Component component  = super.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, col);

		if ( col == IPasStudentTable.COMPLETED_COLUMN) {
			if ( modelRow.isCompletedPastDue() ) {
				component.setForeground(Color.red);
			} else {
				component.setForeground(Color.black);
			}				
		} else {
			component.setForeground(Color.black);
		}
		
		return component;
	}
}
