/*
 * Money text field that shows amounts in the default locale's currency format and switches to a
 * plain number while being edited. Focus gain parses the currency text back to a number string;
 * focus loss and every setText call format a plain number as currency, with empty text shown as
 * zero. getValue and setValue exchange the amount as a Double.
 */
package pymo.components;

import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import pymo.descriptors.AbstractFieldDescriptor;

public class MOMoneyBox extends MOTextBox {

    private NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();

    public MOMoneyBox() {
        try {
            this.initComponent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MOMoneyBox(AbstractFieldDescriptor descriptor) {
        super(descriptor);
        try {
            this.initComponent();
            this.setTitle(descriptor.getName());
            // The descriptor's limit replaces the default of 8 set in initComponent.
            this.setMaxChars(descriptor.getLimit());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initComponent() throws Exception {
        this.setTitle("untitled");
        this.setMaxChars(8);
        // At least two fraction digits, so 12.5 is shown as $12.50 in a dollar locale.
        this.currencyFormat.setMinimumFractionDigits(2);
        this.getTextField().setHorizontalAlignment(this.getTextField().RIGHT);
        this.getTextField().setCharSet("0123456789.");
    }

    private String formatMoney(String value) {
        value = value.trim();
        // Text beginning with a dollar sign is taken as already formatted and left as it is; text
        // that is not a number is also returned unchanged after trimming.
        if (value.startsWith("$")) {
            return value;
        }
        try {
            Double moneyValue = new Double(value);
            return this.currencyFormat.format(moneyValue);
        } catch (NumberFormatException ex) {
            return value;
        }
    }

    private String parseMoney(String value) {
        value = value.trim();
        // Text in the currency format is parsed back; plain digits fail the parse and pass through
        // unchanged.
        try {
            Number number = this.currencyFormat.parse(value);
            // Number.toString gives the plain form: $12.50 parses to a Double and becomes 12.5,
            // while $12.00 parses to a Long and becomes 12.
            return number.toString();
        } catch (ParseException ex) {
            return value;
        }
    }

    public void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);
        if (e.isTemporary()) {
            return;
        }
        if (e.getSource().equals(this.getTextField())) {
            if (e.getID() == e.FOCUS_GAINED) {
                this.getTextField().setHorizontalAlignment(this.getTextField().LEFT);
                this.getTextField().setText(this.parseMoney(this.getTextField().getText()));
            }
            if (e.getID() == e.FOCUS_LOST) {
                this.getTextField().setHorizontalAlignment(this.getTextField().RIGHT);
                this.getTextField().setText(this.formatMoney(this.getTextField().getText()));
            }
        }
    }

    public void setText(String str) {
        // Empty text is replaced by 0, so clearing the field shows $0.00 in a dollar locale.
        if ("".equals(str)) {
            str = "0";
        }
        super.setText(this.formatMoney(str));
    }

    public int extraFormatChars(int maxChars) {
        // Integer division: the default 8 gives 8/3 + 4 = 2 + 4 = 6.
        return (maxChars / 3) + 4;
    }

    public void setValue(Object value) {
        // The Double's string form, such as 12.5, goes through setText and is shown formatted.
        this.setText(((Double) value).toString());
    }

    /**
     * Throws NumberFormatException if the text is neither a plain number nor a parsable currency
     * amount.
     */
    public Object getValue() {
        return new Double(this.parseMoney(this.getText()));
    }

    public void resetComponent() {
        this.setText("0");
    }

}
