/*
 * Edits a grid cell with a combo box that uses the grid's shared click count and drops its list
 * open as soon as editing begins. The four constructors differ only in how the combo box items are
 * supplied.
 */
package jbc.grid;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class JbcCellEditorComboBox extends DefaultCellEditor {
	  public JbcCellEditorComboBox() {
	    super(new JComboBox());
	    setClickCountToStart(JbcGridTable.getClickCountToStart());
	  }
	  
	  public JbcCellEditorComboBox (ComboBoxModel cbModel) {
		super(new JComboBox(cbModel));
		setClickCountToStart(JbcGridTable.getClickCountToStart());
	  }
	  
	  public JbcCellEditorComboBox(Object[] items) {
		super(new JComboBox(items));
		setClickCountToStart(JbcGridTable.getClickCountToStart());
	  }
	  
	  public JbcCellEditorComboBox(java.util.Vector items) {
		super(new JComboBox(items));
		setClickCountToStart(JbcGridTable.getClickCountToStart());
	  }

	  public Component getTableCellEditorComponent(JTable table, Object value,
	    boolean isSelected, int rowIndex, int vColIndex) {
	    final Component component = super.getTableCellEditorComponent(table, value,
	      isSelected, rowIndex, vColIndex);
	    // Deferred until the table has added the combo box, since focus and the popup need a
	    // showing component; the cast holds because every constructor passes a JComboBox.
	    javax.swing.SwingUtilities.invokeLater(new Runnable() {
	    	public void run() {
	    	component.requestFocus();
	    	((JComboBox)component).setPopupVisible(true);
	    	}
	    });
	    return component;
	  }
	}
