/*
 * Describes a text field. It stores an initial text value in a fixed 64-byte slot after the
 * inherited field data, and turns field bytes into Strings and back at one byte per character. It
 * also builds a text box for panels and compares and matches field text without regard to case for
 * sorting and searching. Every compare and search method decodes both fields through toWrapper
 * first.
 */
package pymo.descriptors;

import java.io.IOException;

import pymo.components.MOComponent;
import pymo.components.MOTextBox;
import pymo.fields.Field;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.security.Constants;

/**
 * @see Descriptor
 */
public class TextDescriptor extends AbstractFieldDescriptor {

	// This descriptor represents general text data.  The text is either
	// input via textbox, displayed as plain text or as a popup menu.

	public static String TEXT_DESCRIPTOR_SIGNATURE = "dTXT";
	
	//        Version 1
	//      -------------------------------------

	private static int version = 1;

	// Nominal Values
	private String text = null;

	public TextDescriptor() {
	}
	public TextDescriptor(MOFileReader reader) throws IOException {
		read(reader);
	}
	public TextDescriptor(MOFileReader reader, long dID) throws IOException {
		setID(dID);
		read(reader);
	}
	public void readUniqueData(MOFileReader reader) throws IOException {

		// The inherited field data comes first in the stream, so the 64-byte text is read after
		// it; writeUniqueData keeps the same order.
		super.readUniqueData(reader);

		// Initial nominal values
		text = reader.readFixedString(64);
	}
	public void writeUniqueData(MOFileWriter writer) throws IOException {

		super.writeUniqueData(writer);

		// Initial nominal values
		writer.writeFixedString(text, 64);
	}
	// -------------- general methods ------------------
	public int getVersion() {
		return version;
	}
	public String getSignature() {
		return TEXT_DESCRIPTOR_SIGNATURE;
	}
	public int getSize() {
		// The 64 matches the fixed width passed when the initial text is read and written, so the
		// size agrees with the bytes written.
		return 64 + super.getSize();
	}

	// -------------- representation methods ------------------
	public String toString(Field field) {
		return (String) toWrapper(field);
	}
	public Object toWrapper(Field field) {

		// An empty field yields an empty String rather than null, so compare and the search
		// methods can call String methods on the result.
		int len = field.getDataLength();
		if (len == 0)
			return new String();

		byte buf[] = field.getData();
		StringBuffer str = new StringBuffer(len);
		for (int i = 0; i < len; i++)
			str.append((char) buf[i]);

		return str.toString();
	}
	public Field toField(Object object) {

		// isInstance is false for null as well as for other types, so both cases return null
		// instead of throwing.
		if (String.class.isInstance(object) == false) // this tells wether we can cast it.
			return null;

		String str = new String((String) object);
		int len = str.length();

		byte fieldData[] = new byte[len];
		for (int i = 0; i < len; i++)
			fieldData[i] = (byte) str.charAt(i);

		return new Field(fieldData);
	}

	// -------------- gui methods ------------------
	public MOComponent makePanelComponent() {
		
		MOTextBox panComp = new MOTextBox(this);
		panComp.setBounds(getBounds());
		return panComp;
	}

	// -------------- searching methods ------------------
	public int getSearchType() {
		return Constants.TEXT_SEARCH;
	}
	public int compare(Field fieldA, Field fieldB) {

		String a = (String) toWrapper(fieldA);
		String b = (String) toWrapper(fieldB);

		return a.compareToIgnoreCase(b);
	}
	public boolean startsWith(Field field, Field searchField) {

		String object = (String) toWrapper(field);
		String value = (String) toWrapper(searchField);

		// Both sides are upper-cased so case is ignored; an empty search field decodes to an empty
		// String, which every text starts with, so it matches every field.
		return (object.toUpperCase()).startsWith(value.toUpperCase());
	}
	public boolean endsWith(Field field, Field searchField) {

		String object = (String) toWrapper(field);
		String value = (String) toWrapper(searchField);

		return (object.toUpperCase()).endsWith(value.toUpperCase());
	}
	public boolean contains(Field field, Field searchField) {

		String object = (String) toWrapper(field);
		String value = (String) toWrapper(searchField);

		// For example, "Smith" contains "mi": "SMITH".indexOf("MI") is 1, which is above -1, so
		// the result is true.
		return ((object.toUpperCase()).indexOf(value.toUpperCase()) > -1);
	}

	// ---------- GET/SET methods --------------

	public void setInitialValue(Object object) {

		text = (String)object;
		setChanged();
	}
	public Object getInitialValue() {

		// A null initial text is passed back as null; otherwise a new String is returned.
		if (text == null)
			return null;

		return new String(text);
	}
}
