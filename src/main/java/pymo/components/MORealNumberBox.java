/*
 * Number text field that shows a locale-formatted decimal with grouping while idle and the plain
 * number while being edited. Focus gain parses the formatted text back to a plain string; focus
 * loss and setText format it again, with at most the configured number of fraction digits and
 * empty text shown as 0. getValue and setValue exchange the number as a Double.
 */
package pymo.components;

import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.RealNumberDescriptor;

public class MORealNumberBox extends MOTextBox {

    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public MORealNumberBox() {
        try {
            this.initComponent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MORealNumberBox(AbstractFieldDescriptor descriptor) {
        super(descriptor);
        try {
            this.initComponent();
            this.setTitle(descriptor.getName());
            // Limit and fraction digits from the descriptor replace the defaults of 8 and 2; the
            // descriptor must be a RealNumberDescriptor, or the cast fails after title and limit
            // are already set.
            this.setMaxChars(descriptor.getLimit());
            this.setFractionDigits(((RealNumberDescriptor) descriptor).getFractionDigits());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initComponent() throws Exception {
        this.setTitle("untitled");
        this.setMaxChars(8);
        this.setFractionDigits(2);
        this.getTextField().setHorizontalAlignment(this.getTextField().RIGHT);
        this.getTextField().setCharSet("0123456789.");
    }

    public void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);
        if (e.isTemporary()) {
            return;
        }
        if (e.getSource().equals(this.getTextField())) {
            if (e.getID() == e.FOCUS_GAINED) {
                this.getTextField().setHorizontalAlignment(this.getTextField().LEFT);
                this.getTextField().setText(this.parseNumber(this.getTextField().getText()));
            }
            if (e.getID() == e.FOCUS_LOST) {
                this.getTextField().setHorizontalAlignment(this.getTextField().RIGHT);
                this.getTextField().setText(this.formatNumber(this.getTextField().getText()));
            }
        }
    }

    private String formatNumber(String value) {
        value = value.trim();
        try {
            // Parsed with Double first, so already formatted text such as 1,234.5 fails and is
            // returned unchanged rather than reformatted.
            Double numberValue = new Double(value);
            return this.numberFormat.format(numberValue);
        } catch (NumberFormatException ex) {
            return value;
        }
    }

    private String parseNumber(String value) {
        value = value.trim();
        try {
            Number number = this.numberFormat.parse(value);
            // 1,234.5 parses to a Double and gives 1234.5; 3 parses to a Long and gives 3.
            return number.toString();
        } catch (ParseException ex) {
            return value;
        }
    }

    /**
     * Trailing zeros are dropped: with 2 digits, 2.50 shows as 2.5 and 3.14159 as 3.14.
     */
    public void setFractionDigits(int value) {
        this.numberFormat.setMaximumFractionDigits(value);
        this.numberFormat.setMinimumFractionDigits(0);
    }

    public void setText(String str) {
        if ("".equals(str)) {
            str = "0";
        }
        super.setText(this.formatNumber(str));
    }

    public int extraFormatChars(int maxChars) {
        // Integer division: the default 8 gives 8/3 + 1 = 3.
        return (maxChars / 3) + 1;
    }

    public void resetComponent() {
        this.setText("0");
    }

    public void setValue(Object value) {
        this.setText(((Double) value).toString());
    }

    public Object getValue() {
        // Reads the text field directly; text that neither format accepts, including empty text,
        // makes the Double constructor throw NumberFormatException.
        return new Double(this.parseNumber(this.getTextField().getText()));
    }

}
