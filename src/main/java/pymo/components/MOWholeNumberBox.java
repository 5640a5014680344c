/*
 * A labelled text box for whole numbers: only digit keys are accepted, and while the field is not
 * focused its text is shown right aligned and grouped with the default locale's number format,
 * with any fraction rounded away. Gaining focus strips the grouping and left aligns the text for
 * editing, and losing focus formats it again. Values go in and out as Long.
 */
package pymo.components;

import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import pymo.descriptors.AbstractFieldDescriptor;

public class MOWholeNumberBox extends MOTextBox {
	private NumberFormat numberFormat = NumberFormat.getNumberInstance();

	public MOWholeNumberBox() {
		try {
			initComponent();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public MOWholeNumberBox(AbstractFieldDescriptor descriptor) {
		super(descriptor);
		try {
			initComponent();
			setTitle(descriptor.getName());			
			setMaxChars(descriptor.getLimit());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void initComponent() throws Exception {
		numberFormat.setMaximumFractionDigits(0);
		numberFormat.setMinimumFractionDigits(0);
		getTextField().setHorizontalAlignment(getTextField().RIGHT);
		getTextField().setCharSet("0123456789");
	}

	public void processFocusEvent(FocusEvent e) {
		super.processFocusEvent(e);
		// Temporary focus changes, such as the whole window losing focus, are skipped so the text
		// is not toggled between forms.
		if (e.isTemporary()) return;
		// Focus events reach this method forwarded by the text field, so their source is the field
		// itself.
		if (e.getSource().equals(getTextField())) {
			if (e.getID() == FocusEvent.FOCUS_GAINED) {
				getTextField().setHorizontalAlignment(getTextField().LEFT);
				getTextField().setText(parseNumber(getTextField().getText()));
			}
			if (e.getID() == FocusEvent.FOCUS_LOST) {
				getTextField().setHorizontalAlignment(getTextField().RIGHT);
				getTextField().setText(formatNumber(getTextField().getText()));
			}
		}
	}


	private String formatNumber(String s) {
		s = s.trim();
		try {
			Double d = new Double(s);
			// With zero fraction digits, "1234.6" formats as "1,235" under comma grouping.
			return numberFormat.format(d);
		} catch (NumberFormatException e) {
			return s;
		}
	}

	private String parseNumber(String s) {
		s = s.trim();
		try {
			Number n = numberFormat.parse(s);
			return n.toString();
		} catch (ParseException e1) {
			return s;
		}
	}

	public void setText(String value) {
		// Empty input shows as 0; input that is not a number is kept as typed, only trimmed.
		if ("".equals(value)) {
			value = "0";
		}
		super.setText(formatNumber(value));
	}

	public int extraFormatChars(int maxChars) {
		// One column per three digits leaves room for grouping separators, plus one gutter column;
		// for 7 digits this is 7/3+1 = 3 extra.
		return maxChars / 3 + 1;
	}
	
	public void resetComponent() {
		setText("0");
	}

	public Object getValue() {
		// Grouped text such as "1,234" is parsed to "1234" first; text that still is not a number
		// makes the Long constructor throw NumberFormatException.
		return new Long(parseNumber(getText()));
	}
	
	public void setValue(Object value) {
		setText(((Long)value).toString());
	}
}
