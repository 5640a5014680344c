/*
 * Date text field that shows a medium-style date while idle and a short numeric date with a
 * four-digit year while being edited. Focus gain converts the text to edit form and remembers it;
 * focus loss converts it back to display form, checks that it parses in medium style and, if not,
 * shows a message and restores the remembered entry. setValue and getValue translate between the
 * text and a Calendar, with DateDescriptor.EMPTY_DATE_VALUE mapped to an empty field.
 */
package pymo.components;

import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DateDescriptor;

public class MODateBox extends MOTextBox {

  /**
   * Default-locale formats: shortFormat reads what the user types, mediumFormat is the shown and
   * stored form.
   */
  private DateFormat shortFormat = DateFormat.getDateInstance(DateFormat.SHORT);
  private DateFormat mediumFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
  private String lastValue;

  public MODateBox() {
    try {
      this.initComponent();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public MODateBox(AbstractFieldDescriptor descriptor) {
    super(descriptor);
    try {
      this.initComponent();
      this.setTitle(descriptor.getName());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initComponent() throws Exception {
    this.getTextField().setHorizontalAlignment(this.getTextField().RIGHT);
    // Lenient parsing lets out-of-range fields roll over, so an entry with a thirteenth month
    // lands in the next year instead of failing.
    this.shortFormat.setLenient(true);
    this.mediumFormat.setLenient(true);
    this.getTextField().setCharSet("0123456789./");
    this.setInitialValue("0.0.0");
    this.setMaxChars(12);
  }

  private DateDescriptor getDateDescriptor() {
    return (DateDescriptor) this.getOwnerDescriptor();
  }

  private String toDisplayText(String date) {
    date = date.trim();
    // Dots become slashes so a dotted entry parses against the short pattern; text that still
    // fails is returned trimmed but otherwise unchanged, and the later medium check rejects it.
    date = date.replace('.', '/');
    try {
      Date dateObject = this.shortFormat.parse(date);
      return this.mediumFormat.format(dateObject);
    } catch (ParseException ex) {
      return date;
    }
  }

  private String toEditText(String date) {
    date = date.trim();
    date = date.replace('.', '/');
    try {
      Date dateObject = this.mediumFormat.parse(date);
      // Formatted with a four-digit-year copy of the short pattern so the edit form never shows a
      // two-digit year.
      return fullYearFormat(this.shortFormat).format(dateObject);
    } catch (ParseException ex) {
      return date;
    }
  }

  /**
   * Widens every run of y in the pattern to yyyy, so M/d/yy becomes M/d/yyyy; it works on a clone
   * so the shared format keeps its pattern, and a format that is not a SimpleDateFormat is
   * returned as is.
   */
  public static DateFormat fullYearFormat(DateFormat format) {
    if (format instanceof SimpleDateFormat) {
      SimpleDateFormat copy = (SimpleDateFormat) format.clone();
      copy.applyPattern(copy.toPattern().replaceAll("y+", "yyyy"));
      return copy;
    }
    return format;
  }

  /**
   * An empty string is accepted as no date; any other text that does not parse as medium format is
   * reported and replaced by the display form of the text saved on focus gain.
   */
  private String validateDate(String date) {
    try {
      if (date.length() > 0) {
        this.mediumFormat.parse(date);
      }
    } catch (ParseException ex) {
      JOptionPane.showMessageDialog(null, "Date  " + date + " is a bad format.");
      date = this.toDisplayText(this.lastValue);
    }
    return date;
  }

  public void processFocusEvent(FocusEvent e) {
    super.processFocusEvent(e);
    if (e.isTemporary()) {
      return;
    }
    // Only focus events whose source is the inner text field are handled here.
    if (e.getSource().equals(this.getTextField())) {
      if (e.getID() == e.FOCUS_GAINED) {
        this.getTextField().setHorizontalAlignment(this.getTextField().LEFT);
        this.getTextField().setText(this.toEditText(this.getTextField().getText()));
        // Saved after the switch to edit form; a rejected entry falls back to the display form of
        // the last value.
        this.lastValue = this.getTextField().getText();
      }
      if (e.getID() == e.FOCUS_LOST) {
        // The text is converted to display form before the check, so an empty field passes as
        // empty and an entry that neither format parses is rejected.
        String newValue = this.validateDate(this.toDisplayText(this.getTextField().getText()));
        this.getTextField().setHorizontalAlignment(this.getTextField().RIGHT);
        this.getTextField().setText(newValue);
      }
    }
  }

  public void resetComponent() {
    this.setText("");
  }

  public void setValue(Object value) {
    Calendar cal = (Calendar) value;
    long val = cal.getTimeInMillis();
    // This sentinel millisecond value is shown as an empty field.
    if (val == DateDescriptor.EMPTY_DATE_VALUE) {
      this.setText("");
      return;
    }
    Date date = new Date(val);
    String formattedDate = this.mediumFormat.format(date);
    this.setText(formattedDate);
  }

  public Object getValue() {
    String formattedDate = this.getText();
    Calendar cal = Calendar.getInstance();
    cal.set(cal.YEAR, 0);
    cal.set(cal.MONTH, 0);
    cal.set(cal.DAY_OF_MONTH, 0);
    cal.set(cal.HOUR_OF_DAY, 0);
    cal.set(cal.MINUTE, 0);
    cal.set(cal.MILLISECOND, 0);
    try {
      // A parsed date has hour, minute and millisecond cleared; text that does not parse,
      // including an empty field, yields a Calendar at EMPTY_DATE_VALUE, which setValue turns back
      // into empty text.
      Date date = this.mediumFormat.parse(formattedDate);
      cal.setTimeInMillis(date.getTime());
      cal.set(cal.HOUR_OF_DAY, 0);
      cal.set(cal.MINUTE, 0);
      cal.set(cal.MILLISECOND, 0);
      return cal;
    } catch (ParseException ex) {
      cal.setTimeInMillis(DateDescriptor.EMPTY_DATE_VALUE);
      return cal;
    }
  }

}
