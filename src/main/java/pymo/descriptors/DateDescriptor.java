package pymo.descriptors;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import pymo.components.MOComponent;
import pymo.components.MODateBox;
import pymo.fields.Field;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.security.Constants;
import pymo.tableCellEditors.DateCellEditor;
import pymo.tableCellEditors.DateField;
import pymo.tableCellEditors.MODateCellRenderer;

import drasanor.toolkit.Utils;

/**
 * This class is used to define a date field descriptor.
 * <p>The descriptor holds the initial time value chosen by the
 * user when designing the data base's field descriptors.
 * Check out getInitialValue() for more details.
 * </p>
 * <p>A date field value is represented in a data base file
 * by 8 bytes holding the time value in milliseconds. In java,
 * this field is wrapped into a Calendar instance. To set or get
 * dates or to turn dates into text or text into dates use the
 * following methods: toWrapper(), toString(Field), toField(Object).
 * </p>
 * @see java.util.Calendar
 */

public class DateDescriptor extends AbstractFieldDescriptor {
    /**
     * Written to and compared against the cluster signature in DescriptorReader.readList(), so
     * changing it makes existing files unreadable as date descriptors.
     */
    public static String DATE_DESCRIPTOR_SIGNATURE = "dDAT";

    /**
     * Time value used to mark a date field as empty. A field whose data does not
     * hold exactly 8 bytes is also read as this value.
     * <br><b>Note:</b> Don't change for any reason the value of the constant. It is what
     * identifies an empty date field.
     */
    public static long EMPTY_DATE_VALUE = 253370786400000L;

    private static int version = 1;
    /**
     * Zero means no initial date was ever set; getInitialValue() then uses the current date.
     * EMPTY_DATE_VALUE is what an explicit empty date holds.
     */
    private long initialTime = 0;

    /**
     * Text is shown in the default locale's default date style but parsed in its SHORT style, so
     * toString() output need not be accepted back by toField().
     */
    private DateFormat displayFormat = DateFormat.getDateInstance();
    private DateFormat parseFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    public DateDescriptor() {}

    public DateDescriptor(MOFileReader r) throws IOException {
        read(r);
    }

    public DateDescriptor(MOFileReader r, long dID) throws IOException {
        setID(dID);
        read(r);
    }

    /**
     * Must read exactly what writeUniqueData() writes, in the same order, after the superclass
     * data.
     */
    public void readUniqueData(MOFileReader r) throws IOException {
        super.readUniqueData(r);

        initialTime = r.readLong();
    }

    public void writeUniqueData(MOFileWriter w) throws IOException {
        super.writeUniqueData(w);

        w.writeLong(initialTime);
    }

    public int getVersion() {
        return version;
    }

    public String getSignature() {
        return DATE_DESCRIPTOR_SIGNATURE;
    }

    /**
     * The 8 bytes are the long written for initialTime in writeUniqueData(); keep the two in step.
     */
    public int getSize() {
        return 8+super.getSize();
    }

    public String toString(Field raw) {
        Date date = new Date(decodeTime(raw.getData()));

        return displayFormat.format(date);
    }

    /**
     * Any length other than 8, including an empty field, decodes as EMPTY_DATE_VALUE, so empty
     * fields sort and display as that date.
     */
    private long decodeTime(byte[] bytes) {
        if(bytes.length != 8)
            return EMPTY_DATE_VALUE;

        return Utils.byteArrayToLongValue(bytes);
    }

    private Calendar toCalendar(Field raw) {
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(decodeTime(raw.getData()));
        if(cal.getTimeInMillis() == EMPTY_DATE_VALUE)
            return cal;
        // Seconds are not cleared here, so the result can still carry the seconds of the stored
        // time.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    /**
     * @return A {@link java.util.Calendar java.util.Calendar} object representing the date
     * held in the given field, with hour, minute and millisecond set to zero. An
     * <b>empty</b> field gives <code>EMPTY_DATE_VALUE</code> itself.
     */
    public Object toWrapper(Field raw) {
        return toCalendar(raw);
    }

    /**
     * @param value If this value is a {@link java.lang.String String} it is assumed it represents
     * a date formatted in the short date format of the default locale
     * (<code>DateFormat.SHORT</code>). Otherwise it must be a
     * {@link java.util.Calendar java.util.Calendar}.
     * @return Returns the given value in a <code>Field</code> object. If the string can't
     * be parsed, or the date equals <code>EMPTY_DATE_VALUE</code>, an <b>empty</b> field
     * is returned.
     */
    public Field toField(Object value) {
        // Starting from time zero gives a known base for the fields not copied below; seconds stay
        // as at time zero.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if(value instanceof String) {
            try {
                Date date = parseFormat.parse((String)value);

                cal.setTimeInMillis(date.getTime());
            } catch (Exception e) {
                return new Field();
            }
        } else if(((Calendar)value).getTimeInMillis() == EMPTY_DATE_VALUE) {
            return new Field();
        } else {
            // Only year, month and day are taken from the Calendar, so the time of day it carries
            // is dropped. Any other non-String type fails this cast.
            cal.set(Calendar.YEAR, ((Calendar)value).get(Calendar.YEAR));
            cal.set(Calendar.MONTH, ((Calendar)value).get(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH, ((Calendar)value).get(Calendar.DAY_OF_MONTH));
        }

        long time = cal.getTimeInMillis();

        // A date landing exactly on the marker is stored as an empty field rather than 8 bytes;
        // both decode to the same value.
        if(time == DateDescriptor.EMPTY_DATE_VALUE)
            return new Field();

        return new Field(Utils.longValueToByteArray(time));
    }

    public MOComponent makePanelComponent() {
        MODateBox ble = new MODateBox(this);

        ble.setBounds(getBounds());

        return ble;
    }

    public TableCellEditor makeCellEditor() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);
        return new DateCellEditor(new DateField(cal,8));
    }

    public TableCellRenderer makeCellRenderer() {
        return new MODateCellRenderer();
    }

    public int getSearchType() {
        return Constants.NUMERIC_SEARCH;
    }

    /**
     * Compares the decoded longs directly; subtracting them could overflow an int result.
     */
    public int compare(Field left, Field right) {
        long lv = decodeTime(left.getData());
        long rv = decodeTime(right.getData());
        if (lv == rv)
            return 0;
        return lv < rv ? -1 : 1;
    }

    /**
     * @param value The new initial date for this field, or <code>null</code> for an
     * empty date.
     * <p><b>Note:</b>The parameter must be a java.util.Calendar object.
     * </p>
     */
    public void setInitialValue(Object value) {
        // Null stores the empty marker, not zero, so it is not replaced by today in
        // getInitialValue().
        if(value == null)
            initialTime = EMPTY_DATE_VALUE;
        else
            initialTime = ((Calendar)value).getTimeInMillis();

        setChanged();
    }

    /**
     * @return The initial date assigned to this date field, or the current date if
     * none was ever set. The method returns a <code>Calendar</code> object with
     * hour, minute and millisecond set to zero.
     */
    public Object getInitialValue() {
        long value = initialTime;

        if(value == 0)
            value = System.currentTimeMillis();

        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR,0);
        cal.set(Calendar.MONTH,0);
        cal.set(Calendar.DATE,0);

        // Overrides the fields set above, so the three earlier set() calls have no effect on the
        // result.
        cal.setTimeInMillis(value);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

}
