package pymo.descriptors;

import java.io.IOException;

import javax.swing.table.TableCellEditor;

import pymo.components.MOComponent;
import pymo.components.MOEMailBox;
import pymo.fields.Field;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.security.Constants;
import pymo.tableCellEditors.EMailCellEditor;
import pymo.tableCellEditors.EMailField;

/**
 * This class is used to define an e-mail address field descriptor.
 * <br> A field described using this object is meant to store an
 * email address, just as you would use <code>TextDescriptor</code>
 * to store a general text.
 * @see pymo.descriptors.TextDescriptor
 * @see pymo.components.MOEMailBox
 */

public class EMailAddressDescriptor extends AbstractFieldDescriptor {
	
	/** The signature for this kind of field descriptor */
	public static String EMAIL_DESCRIPTOR_SIGNATURE = "dEML";

	private static int version = 1;
	private String initialText = null;

	public EMailAddressDescriptor() {
	}

	public EMailAddressDescriptor(MOFileReader r) throws IOException{
		read(r);
	}

	public EMailAddressDescriptor(MOFileReader r, long dID ) throws IOException {
		setID( dID );
		read( r );
	}

	public void readUniqueData(MOFileReader r) throws IOException {
		super.readUniqueData(r);

		// Fixed at 64 bytes on disk; must match writeUniqueData() and the 64 counted in getSize().
		initialText = r.readFixedString(64);
	}

	public void writeUniqueData(MOFileWriter w) throws IOException {
		super.writeUniqueData(w);

		w.writeFixedString(initialText, 64);
	}

	public int getVersion() {
		return version;
	}
	
	public String getSignature() {
		return EMAIL_DESCRIPTOR_SIGNATURE;
	}

	/**
	 * The 64 bytes are the fixed-size initial text written in writeUniqueData().
	 */
	public int getSize() {
		return 64+super.getSize();
	}

	/**
	 * @return Returns the text representation of the given field. The
	 * {@link java.lang.String () String} returned will have the same length as that given by
	 * <code>Field.getDataLength()</code>, one character for each byte of the field data.
	 */	
	public String toString(Field raw) {
		return (String) toWrapper(raw);
	}

	/**
	 * @return returns an object wrapping the data in this field
	 * in a java {@link java.lang.String () String} object. The {@link java.lang.String () String} returned will have
	 * the same length as that given by <code>Field.getDataLength()</code>, one character
	 * for each byte of the field data. If this field is an <b>empty</b> field, a
	 * <b>zero length</b> {@link java.lang.String () String} is returned. 
	 */	
	public Object toWrapper(Field raw) {
		int len = raw.getDataLength();
		if (len == 0)
			return new String();
		
		byte[] ba = raw.getData();
		StringBuffer sb = new StringBuffer(len);
		
		for (int i = 0; i < len; i++) {
			// Each byte becomes one char; negative bytes sign-extend, so bytes 128 to 255 do not
			// map to chars 128 to 255.
			sb.append((char)ba[i]);
		}
		
		return sb.toString();
	}

	/**
	 * @param value The new value for the field data. If the string
	 * passed as argument exceeds the ASCII range [0..255] the value
	 * returned in the field will have those characters translated to
	 * their byte-equivalent when casted to <code>byte</code>, that is,
	 * only the low eight bits of each character are kept.
	 * @return Returns a field object initialized with the ASCII codes for the 
	 * characters found in the supplied string. If the given <code>Object</code> 
	 * is not a {@link java.lang.String () String} the method returns <code>null</code>.
	 * 
	 */		
	public Field toField(Object value) {
		if (value instanceof String) {
			String str = new String((String)value);
			int len = str.length();
			byte[] ba = new byte[len];
			
			for (int i = 0; i < len; i++) {
				// Keeps only the low 8 bits of each char, so the text round-trips through
				// toWrapper() only for chars 0 to 127.
				ba[i] = (byte)str.charAt(i);
			}
			return new Field(ba);
		}
		// Any non-String value, including null, yields null rather than an empty field.
		return null;
	}

	public MOComponent makePanelComponent() {
		MOEMailBox ble = new MOEMailBox(this);

		ble.setBounds(getBounds());

		return ble;
	}

	public TableCellEditor makeCellEditor() {
		return new EMailCellEditor(new EMailField("",32));
	}

	public int getSearchType() {
		return Constants.TEXT_SEARCH;
	}

	public int compare(Field left, Field right) {
		String lv = (String) toWrapper(left);
		String rv = (String) toWrapper(right);

		// Case-insensitive ordering, matching the case-insensitive startsWith, endsWith and
		// contains below.
		return lv.compareToIgnoreCase(rv);
	}

	public boolean startsWith(Field left, Field right) {
		String lv = (String) toWrapper(left);
		String rv = (String) toWrapper(right);

		return lv.toUpperCase().startsWith(rv.toUpperCase());
	}

	public boolean endsWith(Field left, Field right) {
		String lv = (String) toWrapper(left);
		String rv = (String) toWrapper(right);

		return lv.toUpperCase().endsWith(rv.toUpperCase());
	}

	public boolean contains(Field left, Field right) {
		String lv = (String) toWrapper(left);
		String rv = (String) toWrapper(right);

		return lv.toUpperCase().indexOf(rv.toUpperCase()) > -1;
	}

	/**
	 * @param value The new initial value for this text field.
	 * <p><b>Note:</b>The parameter must be a java String object.
	 * </p>
	 */
	public void setInitialValue(Object value) {
		// Any non-String value throws ClassCastException; null is accepted and means the initial
		// text was never set.
		initialText = (String) value;

		setChanged();
	}

	/**
	 * @return A copy of the initial string assigned to this text field. If the string
	 * returned is <code>null</code> the initial string has never been set.
	 */
	public Object getInitialValue() {
		if (initialText == null)
			return null;

		return new String(initialText);
	}

}
