package pymo.descriptors;

import java.io.IOException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jbc.grid.JbcCellEditorDecimalFormat;
import jbc.grid.JbcCellRendererDecimalFormat;

import pymo.components.MOComponent;
import pymo.components.MORealNumberBox;
import pymo.fields.Field;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.security.Constants;

import drasanor.toolkit.Utils;

/**
* Real number field with a fixed number of fraction digits.
*/
public class RealNumberDescriptor extends AbstractFieldDescriptor {
  public static String REAL_NUMBER_DESCRIPTOR_SIGNATURE = "dREL";
  private static int version = 1;
  private double initialValue = 0D;
  private short fractionDigits = 2;
  public RealNumberDescriptor() {
    super();
  }
	public RealNumberDescriptor(MOFileReader stream) throws IOException {
	  super();
	  read(stream);
	}
	public RealNumberDescriptor(MOFileReader stream, long dID) throws IOException {
	  super();
	  setID(dID);
	  read(stream);
	}



  /**
   * The parent data comes first; the 8-byte initial value and 2-byte digit count follow in the
   * same order as writeUniqueData.
   */
  public void readUniqueData(MOFileReader stream) throws IOException {
    super.readUniqueData(stream);
    initialValue = stream.readDouble();
    fractionDigits = stream.readShort();
  }

  public void writeUniqueData(MOFileWriter stream) throws IOException {
    super.writeUniqueData(stream);
    stream.writeDouble(initialValue);
    stream.writeShort(fractionDigits);
  }

  public int getVersion() {
    return version;
  }

  public String getSignature() {
    return REAL_NUMBER_DESCRIPTOR_SIGNATURE;
  }

	/**
	 * 8 bytes for the double plus 2 for the short digit count.
	 */
	public int getSize() {
	  return 10 + super.getSize();
	}

  /**
  * Called to make an instance of the runtime component.
  */
  public MOComponent makePanelComponent() {
    MORealNumberBox moRealNumberBox = new MORealNumberBox(this);
    moRealNumberBox.setBounds(getBounds());
	  return moRealNumberBox;
	}

	/**
	* Returns a table cell editor suitable for editing this field in a
	* grid context.
	*/
	public TableCellEditor makeCellEditor() {
    return new JbcCellEditorDecimalFormat(getFractionDigits());
	}

	/**
	* Returns a table cell renderer suitable for displaying this field in a
	* grid context.
	*/
	public TableCellRenderer makeCellRenderer() {
    // With 2 fraction digits the pattern becomes "#,##0.00"; with 0 it ends in a bare point.
    String pattern = "#,##0.";
    for (int i = 0; i < getFractionDigits(); i++)
      pattern += "0";
	  return new JbcCellRendererDecimalFormat(pattern);
	}
	/**
	* Convert binary value to a useful string representation for output.
	*/
	public String toString(Field field) {
	  return toWrapper(field).toString();
	}

	/**
	* Converts binary to double primitive
	*/
  private double toDoubleValue(Field field) {
    // The field holds the raw IEEE 754 bits of the double as a byte array.
    long longBits=Utils.byteArrayToLongValue(field.getData());
    return Double.longBitsToDouble(longBits);
  }

  /**
  * Returns a java.lang.Double
  */
	public Object toWrapper(Field field) {
    return new Double(toDoubleValue(field));
	}



	/**
	 * Accepts a Double or a numeric String; any other type fails the cast.
	 */
	public Field toField(Object object) {
    if (String.class.isInstance(object))
      object = new Double((String)object);

    double value = ((Double)object).doubleValue();
    long longBits = Double.doubleToLongBits(value);
    return new Field(Utils.longValueToByteArray(longBits));
	}

	/**
	* The search type for this field: NUMERIC_SEARCH.
	* @see Constants
	*/
	public int getSearchType() {
	  return Constants.NUMERIC_SEARCH;
	}

	public int compare(Field field1, Field field2) {
    double value1 = toDoubleValue(field1);
    double value2 = toDoubleValue(field2);

    // NaN never equals or is less than anything, so it sorts as greater.
    if (value1 == value2)
	    return 0;
    else if (value1 < value2)
	    return -1;
	  else
	    return 1;

	}

	public void setInitialValue(Object doubleWrapper) {
	  initialValue = ((Double)doubleWrapper).doubleValue();
	  setChanged();
	}
	public Object getInitialValue() {
    return new Double(initialValue);
	}

  public short getFractionDigits() {
    return fractionDigits;
  }

  public void setFractionDigits(short fractionDigits) {
    this.fractionDigits = fractionDigits;
    setChanged();
  }

}
