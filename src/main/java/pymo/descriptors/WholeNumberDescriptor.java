/*
 * Describes a whole-number field. It stores an initial long value in 8 bytes after the inherited
 * field data, and converts field bytes to and from Long through the Utils byte-array helpers. It
 * supplies a number box for panels, a grouped-digit table renderer and a bounded cell editor, and
 * orders fields numerically for sorting and searching.
 */
package pymo.descriptors;

import java.io.IOException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jbc.grid.JbcCellRendererDecimalFormat;

import pymo.components.MOComponent;
import pymo.components.MOWholeNumberBox;
import pymo.fields.Field;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.security.Constants;
import pymo.tableCellEditors.WholeNumberCellEditor;
import pymo.tableCellEditors.WholeNumberField;

import drasanor.toolkit.Utils;

/**
 * @see Descriptor
 */
public class WholeNumberDescriptor extends AbstractFieldDescriptor {

	// This descriptor represents whole number data.

	public static String WHOLE_NUMBER_DESCRIPTOR_SIGNATURE = "dNUM";
	
	//        Version 1
	//      -------------------------------------

	private static int version = 1;

	// Nominal Values
	private long value = 0;

	public WholeNumberDescriptor() {
	}
	public WholeNumberDescriptor(MOFileReader reader) throws IOException {
		read(reader);
	}

	public WholeNumberDescriptor(MOFileReader reader, long dID) throws IOException {
		setID(dID);
		read(reader);
	}

	public void readUniqueData(MOFileReader reader) throws IOException {

		// The inherited field data comes first, then the 8-byte initial value; writeUniqueData and
		// getSize keep the same layout.
		super.readUniqueData(reader);

		// Initial nominal values
		value = reader.readLong();
	}
	public void writeUniqueData(MOFileWriter writer) throws IOException {

		super.writeUniqueData(writer);

		// Initial nominal values
		writer.writeLong(value);
	}

	// -------------- general methods ------------------
	public int getVersion() {
		return version;
	}
	public String getSignature() {
		return WHOLE_NUMBER_DESCRIPTOR_SIGNATURE;
	}
	public int getSize() {
		return 8 + super.getSize();
	}

	// -------------- representation methods ------------------
	public String toString(Field field) {
		return (toWrapper(field)).toString();
	}
	private long decodeLong(Field field) {
		return Utils.byteArrayToLongValue(field.getData());
	}

	public Object toWrapper(Field field) {
		return new Long(decodeLong(field));
	}

	/**
	 * Accepts a Long or a numeric String (as the search dialog's value box gives); any other type
	 * or null throws.
	 */
	public Field toField(Object longWrapper) {
		if (String.class.isInstance(longWrapper))
			longWrapper = new Long((String)longWrapper);

		long longValue = ((Long)longWrapper).longValue();
		return new Field(Utils.longValueToByteArray(longValue));
	}
	
	// -------------- gui methods ------------------
	public MOComponent makePanelComponent() {
		
		MOWholeNumberBox panComp = new MOWholeNumberBox(this);
		panComp.setBounds(getBounds());
		return panComp;
	}
	public TableCellRenderer makeCellRenderer() { 
		// In DecimalFormat pattern syntax this groups digits by thousands, so 1234567 shows as
		// 1,234,567 and zero still shows as 0.
		return new JbcCellRendererDecimalFormat("###,###,##0");
	}
	public TableCellEditor makeCellEditor() { 
		// The editor starts at 0 and is bounded by this descriptor's limit.
		return new WholeNumberCellEditor(new WholeNumberField(0L, getLimit()));
	}

	// -------------- searching methods ------------------
	public int getSearchType() {
		return Constants.NUMERIC_SEARCH;
	}
	public int compare(Field fieldA, Field fieldB) {

		long a = decodeLong(fieldA);
		long b = decodeLong(fieldB);

		// Explicit comparisons avoid returning a - b, which could overflow: for a = Long.MIN_VALUE
		// and b = 1 the difference wraps to a positive value, while this code returns -1.
		if (a == b)
			return 0;
		else if (a < b)
			return -1;
		else
			return 1;
	}

	// ---------- GET/SET methods --------------

	public void setInitialValue(Object longWrapper) {

		// Unlike toField, this accepts only a Long: a String makes the cast throw, and null throws
		// on longValue.
		value = ((Long)longWrapper).longValue();
		setChanged();
	}
	public Object getInitialValue() {
		return new Long(value);
	}
}
