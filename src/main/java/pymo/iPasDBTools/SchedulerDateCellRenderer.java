package pymo.iPasDBTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
  * Renders the assign and due dates, grayed out when the row is not assigned.
  */

public class SchedulerDateCellRenderer extends JLabel
    implements TableCellRenderer {

  private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

  /**
   * The value argument named color is ignored. Dates are read straight from the model row, because
   * getValueAt turns an unset date of 0 into a Timestamp at the epoch.
   */
  public Component getTableCellRendererComponent(JTable table,
                                                 Object color,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    // Look up the model row for this table row
    SchedulerTableModel model = (SchedulerTableModel)table.getModel();
    // Treats the view row as a model row index, which is correct only while the table is not
    // sorted or filtered.
    SchedulerTableModelRow modelRow = model.rowAt(row);

    // Set the text
    if(column == SchedulerTableModel.DUE_DATE_COLUMN) {
      // 0 means "no date", so the cell is left blank instead of showing the epoch.
      if (modelRow.dueDate == 0L) {
        setText("");
      } else {
        setText(dateFormat.format(new Date(modelRow.dueDate)));
      }
    }
    if(column == SchedulerTableModel.ASSIGN_DATE_COLUMN) {
      if (modelRow.assignDate == 0L) {
        setText("");
      } else {
        setText(dateFormat.format(new Date(modelRow.assignDate)));
      }
    }

    // Set the font
    setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));

    // Set foreground based on whether it is assigned
    if ( modelRow.assigned ) {
      setForeground(Color.black);
    } else {
      setForeground(Color.lightGray);
    }

    // A JLabel is transparent by default, so the background set below would not show without this.
    setOpaque(true); // Needed to paint background color
    if (isSelected) {
      setBackground(table.getSelectionBackground());
    } else {
      setBackground(table.getBackground());
    }
    setHorizontalAlignment(CENTER);
    return this;
  }
}
