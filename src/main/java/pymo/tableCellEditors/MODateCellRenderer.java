/*
 * Date cell renderer that turns Calendar values into Dates before passing them to its superclass.
 * For the empty-date sentinel it gives no date text.
 */
package pymo.tableCellEditors;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTable;

import jbc.grid.JbcCellRendererDate;

import pymo.descriptors.DateDescriptor;

public class MODateCellRenderer extends JbcCellRendererDate {
	public String getStringDateTime(Date date) {
		// For the sentinel time this returns null instead of the superclass's formatted text.
		if (date.getTime() == DateDescriptor.EMPTY_DATE_VALUE)
			return null;
		else
			return super.getStringDateTime(date);
	}

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row, int column)
  {
		Component component;
    if (Calendar.class.isInstance(value)) {
      value = ((Calendar) value).getTime();
    }
		component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		return component;
  }

}
