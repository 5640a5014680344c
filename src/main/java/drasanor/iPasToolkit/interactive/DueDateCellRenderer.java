/*
 * Renders centred date cells, leaves zero dates blank, and colours the text red or black from the
 * row's completion and due status.
 */
package drasanor.iPasToolkit.interactive;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import jbc.grid.JbcCellRendererDate;

// This class prints due dates red if completed dates are past due
// or if an uncompleted assignment is overdue

// ------------------- CellRenderer for due dates cells
public class DueDateCellRenderer extends JbcCellRendererDate {

	public DueDateCellRenderer( int format) {
		super(format);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public DueDateCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public String getStringDateTime(Date d) {

		// A time of 0 stands for no date, so the cell shows nothing.
		if (d.getTime() == 0) return null;

		return super.getStringDateTime(d);
	}

	public Component getTableCellRendererComponent(JTable jtb, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
	    Component component = super.getTableCellRendererComponent(jtb, value, isSelected, hasFocus, row, col);		
      
		// Assumes the table's model is an IPasStudentTable and reads the row's status from it.
		IPasStudentTable table = (IPasStudentTable)jtb.getModel();
		IPasStudentTableRow rowData = table.getRowAt(row);

		boolean comp = rowData.isCompleted();
		boolean pastDue = rowData.isCompletedPastDue();
		boolean overDue = rowData.isOverdue();
		// The eight cases reduce to one rule: red when the row is completed past due, or when it
		// is not completed and overdue; otherwise black. For example, completed, not past due and
		// overdue gives black, because completion outweighs the overdue flag.
		boolean color = true;
		if (!comp & !pastDue & !overDue) color = true;
		if (!comp & !pastDue & overDue) color = false;
		if (!comp & pastDue & !overDue) color = false;
		if (!comp & pastDue & overDue) color = false;
		if (comp & !pastDue & !overDue) color = true;
		if (comp & !pastDue & overDue) color = true;
		if (comp & pastDue & !overDue) color = false;
		if (comp & pastDue & overDue) color = false;

		if (color) 
            component.setForeground(Color.black);
		else
            component.setForeground(Color.red );

        return component;
	}
}
