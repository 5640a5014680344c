/*
 * Renders boolean cells with a toggle button, a centered check box by default, colored like the
 * table. Odd unselected rows get the alternate background. A null value renders as a blank label
 * in the same background. The class extends JToggleButton, but it returns its inner button or the
 * label, never itself.
 */
package jbc.grid;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellRenderer;

public class JbcCellRendererBoolean extends JToggleButton implements TableCellRenderer {
	JToggleButton component;
	javax.swing.JLabel blankLabel;

	public JbcCellRendererBoolean() {
		super();
		blankLabel = new javax.swing.JLabel();
		blankLabel.setOpaque(true);
		component = new JCheckBox();
		component.setHorizontalAlignment(JLabel.CENTER);
		component.setOpaque(true);
		component.updateUI();
	}
	
	/**
	 * The supplied button is used as given; only the default check box is explicitly centered and
	 * made opaque here.
	 */
	public JbcCellRendererBoolean(JToggleButton c) {
	    super();
		blankLabel = new javax.swing.JLabel();
		blankLabel.setOpaque(true);
		component = c;
		component.updateUI();
	}

	/**
	 * The JToggleButton constructor calls updateUI before component is assigned, hence the null
	 * check. Later look-and-feel changes refresh the inner button and keep it opaque.
	 */
	public void updateUI() {
		if (component != null) {
			component.updateUI();
			component.setOpaque(true);
		}
	}
	
	public JToggleButton getComponent(){
		return component;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean isFocus, int row, int col) {
		if (isSelected) {
			component.setForeground(table.getSelectionForeground());
			component.setBackground(table.getSelectionBackground());
		} else {
			component.setForeground(table.getForeground());
			component.setBackground(table.getBackground());
		}
		component.setFont(table.getFont());
		if (isFocus == true) {
			if (table.isCellEditable(row, col)) {
			}
		}
		Color alternateBackground = table.getBackground();
		if (table instanceof JbcGridTable) {
			alternateBackground  = ((JbcGridTable) table).getAlternateBackgroundColor(); 
		}
		// Odd rows get the alternate color; even rows are reset to the table background.
		if (!isSelected && (row | 1) == row) {
			component.setBackground(alternateBackground);
		} else if (!isSelected)
			component.setBackground(table.getBackground());
		// The label copies the button's background, so a null cell still matches the row stripe
		// and selection color.
		if (value == null) { //blank label;
			blankLabel.setBackground(component.getBackground());
			return blankLabel;
		}
		else {
			// Boolean true or any value whose string form is exactly "true" is checked; "TRUE", 1
			// or anything else is unchecked.
			if (value instanceof Boolean && ((Boolean)value).booleanValue())
				component.setSelected(true);
			else if ("true".equals("" + value))
				component.setSelected(true);
			else
				component.setSelected(false);
			return component;  
		}	    	
	}

}
