// Stand-in for the grid renderer jbc.grid.JbcCellRendererDate, which no registry serves: shows a
// Date cell as the text getStringDateTime gives (null leaves the cell blank), in a DateFormat
// date style (DEFAULT unless one is given).
package jbc.grid;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;
import javax.swing.JTable;

public class JbcCellRendererDate extends JbcCellRenderer {

  private final DateFormat format;

  public JbcCellRendererDate() {
    this(DateFormat.DEFAULT);
  }

  public JbcCellRendererDate(int style) {
    format = DateFormat.getDateInstance(style);
  }

  public String getStringDateTime(Date date) {
    return format.format(date);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value instanceof Date) {
      setText(getStringDateTime((Date) value));
    }
    return this;
  }
}
