/*
 * Toggles a boolean cell the moment editing starts. The editor shows a colored label instead of a
 * text field and stores the opposite of the cell's current value. It then schedules its own stop,
 * so the table commits the flipped value without further input.
 */
package jbc.grid;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class JbcCellEditorBoolean extends DefaultCellEditor {
	
	final javax.swing.JLabel label;
	
	public JbcCellEditorBoolean () {
		super(new JTextField ());
		setClickCountToStart(JbcGridTable.getClickCountToStart());
		label = new javax.swing.JLabel();
		label.setOpaque(true);
		editorComponent = label;
		// The delegate only holds the value, and the editor reads the value back from here, so
		// whatever setValue receives is what the table stores.
		delegate = new DefaultCellEditor.EditorDelegate() {
            public void setValue(Object value) {
                this.value = value;
            }
            public Object getCellEditorValue() {
                return this.value;
            }
		};	
	}
	
    public java.awt.Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int r, int c) {
        // Only Boolean.TRUE becomes FALSE; null, FALSE and any non-Boolean value become TRUE.
        if (value instanceof Boolean && ((Boolean)value).booleanValue())
        	delegate.setValue(Boolean.FALSE);
        	else
        	delegate.setValue(Boolean.TRUE);
        
        if (isSelected) {
            if (isSelected) {
            	label.setForeground(table.getSelectionForeground());
            	label.setBackground(table.getSelectionBackground());
            }
        } else {
        	label.setForeground(table.getForeground());
            label.setBackground(table.getBackground());
        }
        
        label.setFont(table.getFont());
        Color alternateBackgroundColor = table.getBackground();
        if (table instanceof JbcGridTable) {
        	alternateBackgroundColor  = ((JbcGridTable) table).getAlternateBackgroundColor(); 
        }
        // (r | 1) == r holds only for odd rows, so row 3 gets the alternate color and row 2 gets
        // the table background.
        if (!isSelected && (r | 1) == r) {
        	label.setBackground(alternateBackgroundColor);
        } else if (!isSelected)
        	label.setBackground(table.getBackground());
        
		// Runs after the table has installed the returned label, and stopping then commits the
		// toggled value.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				stopCellEditing();
			}
		});
        label.invalidate();
        return label;
    }
}
