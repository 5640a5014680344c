package pymo.descriptors;

import java.io.IOException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jbc.grid.JbcCellEditorBoolean;
import jbc.grid.JbcCellRendererBoolean;

import pymo.components.MOCheckBox;
import pymo.components.MOComponent;
import pymo.fields.Field;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.security.Constants;

/**
 * Checkbox field descriptor class
 *
 * This class stores the information for a Checkbox field.
 *
 */
public class CheckBoxDescriptor extends AbstractFieldDescriptor {
	/** A signature for this descriptor */
    public static String CHECKBOX_DESCRIPTOR_SIGNATURE = "dCHK";

	/** A version constant */
	private static int descriptorVersion = 1;

	/** The default value */
	private boolean checked = false;

	/**
	* Constructor method instantiates a new Field Descriptor
	*/
	public CheckBoxDescriptor() {
	}
	
	/**
	* Construct the descriptor, and read in is properties from a stream
	*/
	public CheckBoxDescriptor(MOFileReader reader)throws IOException {
		// read() relies on the overridden readUniqueData, so the subclass fields are filled before
		// construction finishes.
		read(reader);
	}
	
	/**
	* Construct the descriptor, and read in is properties from a stream
	*/
	public CheckBoxDescriptor(MOFileReader reader, long dID)throws IOException {
		// The id is set before reading, but read() replaces it from the header unless a version 1
		// reader is used.
		setID(dID);
		read(reader);
	}

	/**
     * Read the descriptor specific data from the database input stream
	 */
	public void readUniqueData(MOFileReader reader)throws IOException {
		// read the data
		super.readUniqueData(reader);

		// read the checked flag
		int val = reader.readByte();
		// Any non-zero byte counts as checked, while writing always stores 1 or 0.
		checked = val != 0;
	}

	/**
     * Write the descriptor specific data to the database output stream
	 */
	public void writeUniqueData(MOFileWriter writer)throws IOException {
		// write the data
		super.writeUniqueData(writer);

		// write the checked flag
		byte val = 0;
		if(checked) val = 1;

		writer.writeByte(val);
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
		return CHECKBOX_DESCRIPTOR_SIGNATURE;
	}

	/**
	 * Get the type of this field descriptor
	 */
	public int getSearchType() {
		return Constants.BOOLEAN_SEARCH;
	}

	/**
	 * The modifier is ignored here, unlike the base class, which returns 0 for any non-zero
	 * modifier.
	 */
	public int compare(int modifier, Field field1, Field field2) {
		return compare(field1, field2);
	}
	
	/**
	 * Compare method, used for sorting
	 *
	 * @param field1, field2 the fields to compare
	 * @return 0 if both are equal
	 *         -1 if field1 is unchecked and field2 checked
	 *         1 otherwise
	 */
	public int compare(Field field1, Field field2) {
		// Empty fields count as unchecked, so they sort together with fields holding 0.
		boolean val1 = toBoolean(field1);
		boolean val2 = toBoolean(field2);

		if (val1 == val2) {
			return 0;
		}
		if (!val1 && val2) {
			return -1;
		}

		return 1;
	}

	/**
	 * Return the size needed to write this field descriptor to an output stream
	 *
	 * @return the size for this field descriptor
	 */
	public int getSize() {
		// One extra byte holds the checked flag: 54 + 1 = 55.
		return 1 + super.getSize();
	}

	/**
	 * Set the inital value
	 */
	public void setInitialValue(Object initialValue) {
		// The value must be a Boolean; anything else, or null, throws.
		checked = ((Boolean)initialValue).booleanValue();

		setChanged();
	}

	/**
	 * Get the inital value
	 */
	public Object getInitialValue() {
		return new Boolean(checked);
	}

	/**
	 * To a string value of this field to display
	 */
	public String toString(Field field) {
		if(field.isEmpty()) {
			return "not checked";
		}

		// Only the first data byte is looked at; any non-zero value reads as checked.
		if(field.getData()[0] == 0) {
			return "not checked";
		}

		return "checked";
	}

	/**
	 * To a boolean value of this field to display
	 */
	public boolean toBoolean(Field field) {
		if(field.isEmpty()) {
			return false;
		}

		if(field.getData()[0] == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Converts the field supplied to a value that can be put into a table cell,
	 * such as a int, double, float or string or object
	 *
	 * @param field the field to convert
	 * @return the converted object
	 */
	public Object toWrapper(Field field) {
		return new Boolean(toBoolean(field));
	}

	/**
	 * This message will change a given object to a field
	 *
	 * @param object the object to assume private data
	 * @return the field filled with this object's data
	 */
	public Field toField(Object object) {
		byte[] data = new byte[1];

		if(((Boolean)object).booleanValue()) {
			data[0] = 1;
		} else {
			data[0] = 0;
		}

		return new Field(data);
	}

	/**
	 * Every field defines itself.
	 *
	 * Returns a new MO Component that is described by this descriptor
	 *
	 * @return the generated component
	 */
	public MOComponent makePanelComponent() {
		MOCheckBox aComponent = new MOCheckBox(this);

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
		return new JbcCellEditorBoolean();
	}

	/**
	 * Every field defines it's cell renderer
	 *
	 * @return a TableCellRenderer that will display a cell value appropriate to the type of
	 *				this field
	 */
	public TableCellRenderer makeCellRenderer() {
		return new JbcCellRendererBoolean();
	}
}
