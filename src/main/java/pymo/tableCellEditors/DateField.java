/*
 * Text field for entering a date in the default locale's short format. Its document accepts only
 * digits, '/' and '.', and beeps on anything else. setText records each text as a fallback, which
 * getValue parses when the current text won't parse.
 */
package pymo.tableCellEditors;

import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pymo.descriptors.DateDescriptor;

public class DateField extends JTextField {
	private Toolkit toolkit;
	private DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	private DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private String lastValidText = null;

	public DateField(Calendar value, int columns) {
		super(columns);
		toolkit = Toolkit.getDefaultToolkit();
		setHorizontalAlignment(LEFT);
		// Lenient parsing lets out-of-range parts roll over; for example, month 13 becomes January
		// of the next year.
		shortDateFormat.setLenient(true);
		mediumDateFormat.setLenient(true);
		setValue(value);
	}

	/**
	 * Returns a Calendar with hour, minute and millisecond zeroed, or for blank text the empty-date
	 * sentinel itself; unparseable text falls back to the last text set, and then to time 0.
	 */
	public Calendar getValue() {
		Date date;
		long retVal = 0;
		try {
			String s = getText();
			if (s.length() == 0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(DateDescriptor.EMPTY_DATE_VALUE);
				return calendar;
			}
			else {
				date = shortDateFormat.parse(s);
				retVal = date.getTime();
			}
		}
		catch (ParseException e1)
			{
			try {
				date = shortDateFormat.parse(lastValidText);
				retVal = date.getTime();
			}
			catch (ParseException e2) {
			}
			toolkit.beep();
		}
		// Both parsed results and the time-0 result from a double failure go through this same
		// reduction of the hour, minute and millisecond to zero.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(retVal);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Calls super.setText, so a value set here is not stored as the fallback text; only setText
	 * stores it.
	 */
	public void setValue(Calendar value) {
		String text = shortDateFormat.format(value.getTime());
		super.setText(text);
	}

	public void setText(String text) {
		super.setText(text);
		lastValidText = new String(text);
	}

	protected Document createDefaultModel() {
		return new DateDocument();
	}

	protected class DateDocument extends PlainDocument {
		protected DateDocument() {
			super();
		}

		/**
		 * Keeps the allowed characters in order and drops the rest, with one beep each. Pasting
		 * "12-05" inserts "1205" after one beep.
		 */
		public void insertString(int offs, String str, AttributeSet a)
				throws BadLocationException {
			char[] source = str.toCharArray();
			char[] result = new char[source.length];
			int j = 0;

			for (int i = 0; i < result.length; i++) {
				if (Character.isDigit(source[i])|(source[i] == '/')|(source[i] == '.'))
					result[j++] = source[i];
				else
					toolkit.beep();
			}
			super.insertString(offs, new String(result, 0, j), a);
		}
	}
}
