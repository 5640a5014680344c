// Stand-in for the grid renderer jbc.grid.JbcCellRenderer, which no registry serves: a text cell
// renderer that gives the unselected odd rows of a JbcGridTable its alternate background.
package jbc.grid;

import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class JbcCellRenderer extends DefaultTableCellRenderer {

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (!isSelected && table instanceof JbcGridTable) {
      setBackground((row | 1) == row ? ((JbcGridTable) table).getAlternateBackgroundColor() : table.getBackground());
    }
    return this;
  }
}
