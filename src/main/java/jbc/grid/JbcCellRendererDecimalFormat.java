/*
 * Renders cell values right-aligned through a DecimalFormat pattern, "#,##0.00" by default, using
 * the renderer locale's symbols.
 */
package jbc.grid;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.JTable;

public class JbcCellRendererDecimalFormat extends JbcCellRendererRight {
	private String pattern;

    public JbcCellRendererDecimalFormat() {
    	this("#,##0.00");
    }
    public JbcCellRendererDecimalFormat(String pattern) {
    	super();
    	this.pattern = pattern;
    	if (System.getProperty("java.version").compareTo("1.4")<0)
    		setLocale(java.util.Locale.getDefault());
    }

    public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The super call runs first so its settings stay in place, and only the text is replaced
        // below.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        NumberFormat nf = new DecimalFormat(pattern, new DecimalFormatSymbols(getLocale()));
        try {
            // The value goes through its string form, so null or non-numeric text shows as zero,
            // such as "0.00", while 1234.5 shows as "1,234.50" under an English locale.
            setText( "" + nf.format(new Double("" + value)));
        } catch (Throwable e) {
        	setText("" + nf.format(new Double(0 )) );
        }
        return this;
    }
   
}
