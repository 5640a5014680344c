/*
 * Renders a centered table cell that shows its value only when the matching student row is
 * extended and is blank otherwise, painted with the table's selection or normal background. Rows
 * are looked up by row index through the IPasStudentTable passed to the constructor or
 * setStudentData, which must be set before any rendering.
 */
package drasanor.iPasToolkit.interactive;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ExtensionCellRenderer extends DefaultTableCellRenderer
{
  IPasStudentTable studentData = null;
  
  public ExtensionCellRenderer(IPasStudentTable table)
  {
    setStudentData(table);
    setHorizontalAlignment(CENTER);
  }

  public ExtensionCellRenderer()
  {
  }

  /**
   * Passing null to the superclass clears the text but keeps its usual focus and font handling.
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column)
  {
    Component component = null;

    // null = no text

    if (studentData.getRowAt(row).isExtended()) // extended?
      component = super.getTableCellRendererComponent(table, value, isSelected,
          hasFocus, row, column);
    else
      component = super.getTableCellRendererComponent(table, null, isSelected,
          hasFocus, row, column);

    // Highlight the text if selected.
    if (isSelected)
      component.setBackground(table.getSelectionBackground());
    else
      component.setBackground(table.getBackground());

    return component;
  }

  public void setStudentData(IPasStudentTable table)
  {
    studentData = table;
  }
}
