package pymo.descriptors;

import java.io.IOException;

import javax.swing.table.TableCellEditor;

import jbc.grid.JbcCellEditorComboBox;

import pymo.components.MOComboBox;
import pymo.components.MOComponent;
import pymo.fields.Field;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

/**
 * ComboBox field descriptor class
 *
 * This class stores the information for a ComboBox field.
 *
 */

public class ComboBoxDescriptor extends TextDescriptor {
	/** A signature for this descriptor */
    public static String COMBOBOX_DESCRIPTOR_SIGNATURE = "dCMB";

	/** A version constant */
	private static int descriptorVersion = 1;

	/** A list of values to use for this combo box
	These get seen as combo box items */
	private String[] values = null;

	/** The current index */
	private int selectedIndex = 0;

	/** Is this a modifiable box? */
	private boolean modifiable = false;

	/**
	* Constructor method instantiates a new Field Descriptor
	*/
	public ComboBoxDescriptor() {
	}

	/**
	* Construct the descriptor, and read in is properties from a stream
	*/
	public ComboBoxDescriptor(MOFileReader reader)throws IOException {
		read(reader);
	}

	/**
	* Construct the descriptor, and read in is properties from a stream
	*/
	public ComboBoxDescriptor(MOFileReader reader, long dID)throws IOException {
		setID(dID);
		read(reader);
	}

	/**
     * Read the descriptor specific data from the database input stream
	 */
	public void readUniqueData(MOFileReader reader)throws IOException {
		// read the data
		super.readUniqueData(reader);

		// how many values?
		int numValues = reader.readByte();

		// read the values
		values = new String[numValues];
		for(int i = 0; i < numValues; i++) {
			// Each value takes a fixed 32 bytes, which keeps getSize exact.
			values[i] = reader.readFixedString(32);
		}

		// the selected index
		selectedIndex = reader.readByte();

		// modifiable
		modifiable = (reader.readByte() == 1);
	}

	/**
     * Write the descriptor specific data to the database output stream
	 */
	public void writeUniqueData(MOFileWriter writer)throws IOException {
		// write the data
		super.writeUniqueData(writer);

		// write the number of items
		if(values == null) {
			// A null value list is stored as a zero count, so it reads back as an empty array, not
			// null.
			writer.writeByte(0);
		} else {
			writer.writeByte(values.length);

			// write the items
			for(int i = 0; i < values.length; i++) {
				writer.writeFixedString(values[i], 32);
			}
		}

		// the index
		writer.writeByte(selectedIndex);

		// modifiable
		if(modifiable) {
			writer.writeByte(1);
		} else {
			writer.writeByte(0);
		}
	}

	/**
	 * Get the version of this descriptor
	 */
	public int getVersion() {
		return descriptorVersion;
	}

	/**
	 * Get the signature of this descriptor
	 */
	public String getSignature() {
		return COMBOBOX_DESCRIPTOR_SIGNATURE;
	}

	/**
	 * Return the size needed to write this field descriptor to an output stream
	 *
	 * @return the size for this field descriptor
	 */
	public int getSize() {
		// three bytes for the value count, the selected index and the modifiable flag
		int len = 3;
		if(values != null) {
			len += values.length * 32;
		}

		return len + super.getSize();
	}

	/**
	 * Get the values
	 *
	 * @return the values for this combo box
	 */
	 public String[] getValues() {
		if(values == null) {
			return null;
		}

		// Callers get a new array, so changing it does not change the stored values.
		String[] val = new String[values.length];
		for(int i = 0; i < val.length; i++) {
			val[i] = new String(values[i]);
		}

		return val;
	}

	public void setValues(String[] values) {
		// The array is kept without copying, so later changes by the caller alter this descriptor
		// without marking it changed.
		this.values = values;

		setChanged();
	}

	/**
	 * Get the inital value
	 */
	public Object getInitialValue() {
		// The values must not be null here. With no values the empty string is returned, otherwise
		// the first value; selectedIndex is not used.
		if(values.length == 0) {
			return "";
		}

		return new String(values[0]);
	}

	/**
	 * Set the modifiable flag
	 */
	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;

		setChanged();
	}

	/**
	 * Get the modifiable flag
	 */
	public boolean isModifiable() {
		return modifiable;
	}

	/**
	 * Returns the index of a requested value.
	 *
	 * @return -1 if that value does not exist, otherwise the
	 *				index position in the values
	 */
	private int indexOfValue(String s) {
		// The match ignores case, so values differing only in case resolve to the first of them.
		// The values must not be null.
		for(int i = 0; i < values.length; i++) {
			if(values[i].equalsIgnoreCase(s)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Compare method, used for sorting by the position in the values
	 *
	 * @param field1, field2 the fields to compare
	 * @return -1 if field1 comes before field2
	 *         0 if both are at the same position
	 *         1 if field1 comes after field2
	 */
	public int compare(Field field1, Field field2) {
		// A value that is not in the list gets -1, so such values sort before all listed ones.
		int val1 = indexOfValue((String)toWrapper(field1));
		int val2 = indexOfValue((String)toWrapper(field2));

		if (val1 == val2) {
			return 0;
		} else if (val1 < val2) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * Converts the field supplied to a value that can be put into a table cell,
	 * such as a int, double, float or string or object
	 *
	 * @param field the field to convert
	 * @return the converted object
	 */
	public Object toWrapper(Field field) {
		return super.toWrapper(field);
	}

	/**
	 * This message will change a given object to a field
	 *
	 * @param object the object to assume private data
	 * @return the field filled with this object's data
	 */
	public Field toField(Object object) {
		return super.toField(object);
	}

	/**
	 * Every field defines itself.
	 *
	 * Returns a new MO Component that is described by this descriptor
	 *
	 * @return the generated component
	 */
	public MOComponent makePanelComponent() {
		MOComboBox aComponent = new MOComboBox(this);

		// set the component bounds
		aComponent.setBounds(getBounds());

		return aComponent;
	}

	/**
	 * Every field defines it's cell editor
	 *
	 * @return a TableCellEditor that will edit a cell value appropriate to the type of
	 *				this field
	 */
	public TableCellEditor makeCellEditor() {
		return new JbcCellEditorComboBox(values);
	}
}
