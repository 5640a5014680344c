/*
 * Renders a student table cell as a label whose icon draws that student's per-assignment status,
 * painted over the table's selection or normal background.
 */
package pymo.iPasDBTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pymo.descriptors.IPasDescriptor;

import drasanor.iPasToolkit.interactive.IPasStudentTable;

public class IPasMainTableCellRenderer extends JLabel implements TableCellRenderer {
	IPasDescriptor		descriptor;
	
/**
 * Builds the IPasMainTableCellRenderer class
 */
public IPasMainTableCellRenderer(IPasDescriptor descriptor) {
	this.descriptor = descriptor;
	}

/**
 * Builds the icon for the student record and returns a cell component
 */
public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	// The cell bounds, taken without intercell spacing, fix the icon's width and so how many
	// assignment slots fit.
	Rectangle r = table.getCellRect(row, column, false);
	if (value instanceof IPasStudentTable) {
		Color backColor;
		if (isSelected)
			backColor = table.getSelectionBackground();
		else
			backColor = table.getBackground();
		setIcon(new IPasMainTableIcon((IPasStudentTable)value, descriptor, backColor, r));			 
		}
	// One label is reused for every cell; a value that is not a student table keeps whatever icon
	// was last set.
	return this;
	}
}
