/*
 * Text field for a whole number, parsed and formatted with a US number format that reads only the
 * integer part, so "12.7" parses as 12. Text that fails to parse, in getValue or setText, becomes
 * 0 with a beep. Its document limits what can be typed.
 */
package pymo.tableCellEditors;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class WholeNumberField extends JTextField {
	private Toolkit toolkit;
	private NumberFormat numberFormat;

	public WholeNumberField(long value, int columns) {
		super(columns);
		toolkit = Toolkit.getDefaultToolkit();
		numberFormat = NumberFormat.getNumberInstance(Locale.US);
		numberFormat.setParseIntegerOnly(true);
		numberFormat.setGroupingUsed(true);
		setValue(value);
	}

	/**
	 * Empty text can't be parsed, so this returns 0 after a beep.
	 */
	public long getValue() {
		long retVal = 0;
		try {
			retVal = (numberFormat.parse(getText())).longValue();
		}
		catch (ParseException e) {
			toolkit.beep();
		}
		return retVal;
	}

	public void setValue(long value) {
		super.setText(numberFormat.format(value));
	}

	public void setText(String text) {
		long value = 0;
		try {
			value = (numberFormat.parse(text)).longValue();
		}
		catch (ParseException e) {
			toolkit.beep();
		}
		numberFormat.format(value);
		super.setText(numberFormat.format(value));
	}

	protected Document createDefaultModel() {
		return new WholeNumberDocument(this);
	}

	protected class WholeNumberDocument extends PlainDocument {
		WholeNumberField ownerField;

		public WholeNumberDocument(WholeNumberField ownerField) {
			super();
			this.ownerField = ownerField;
		}
		/**
		 * Keeps digits and '.', beeps on letters, and silently drops other characters such as '-'
		 * or ','. If the kept text would push the length past the field's column count, the whole
		 * insertion is discarded without a beep.
		 */
		public void insertString(int offs, String str, AttributeSet a)
		throws BadLocationException {
			char[] source = str.toCharArray();
			char[] result = new char[source.length];
			int j = 0;

			for (int i = 0; i < result.length; i++) {
				//numbers (0..9) and period (.) are accepted
				if (Character.isDigit(source[i])|(source[i] == '.'))
					result[j++] = source[i];
				//Letters are always rejected
				if (Character.isLetter(source[i]))
					toolkit.beep();
			}
			if ((getLength()+j) <= ownerField.getColumns()) {
				super.insertString(offs, new String(result, 0, j), a);
			}
		}
	}
}
