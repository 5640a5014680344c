package pymo.fields;

import java.util.Vector;

/**
 * An ordered list of Field objects packed into one record: each field is a two-byte little-endian
 * length that includes itself, then its data, ending with a zero length.
 */
public class FieldList extends Vector
{
	public FieldList() {}

	public FieldList(FieldList fieldList)
	{
		for(int i = 0; fieldList != null && i < fieldList.numFields(); i++)
		{
			addField(new Field(fieldList.fieldAt(i)));
		}
	}

	public FieldList(byte[] recordData)
	{
		int index = 0;

		// A stored length of zero ends the loop; the record must hold that terminator or reading
		// runs past the array.
		for(int length = readFieldLength(index, recordData); length > 0; length = readFieldLength(index, recordData))
		{
			// The stored length counts its own two bytes, so a length of 7 means 5 data bytes
			// starting at index+2.
			byte[] fieldData = new byte[length-2];

			System.arraycopy(recordData, index+2, fieldData, 0, length-2);

			addField(fieldData);

			index += length;
		}
	}

	public byte[] toData()
	{
		return toData(0);
	}

	public byte[] toData(int padding)
	{
		//over here, we need to go through and delete all fields that are
		//marked for deletion
		removeDeleted();

		//create a new buffer of the specified size
		byte[] data = new byte[calcRecordDataLength()+padding];

		//move through each field, copying into record
		int index = 0;

		for(int i = 0; i < numFields(); i++)
		{
			//get at the field
			Field field = fieldAt(i);

			//write length
			writeFieldLength(data, index, field.getSize());

			//write field data
			System.arraycopy(field.getData(), 0, data, index+2, field.getDataLength());

			//increase index
			index+=field.getSize();
		}

		//write out a terminating flag
		writeFieldLength(data, index, 0);

		return data;
	}

	/**
	 * Indexes past the end are filled with empty fields first, so the list grows to index+1
	 * entries; the stored field is a copy.
	 */
	public void setFieldAt(Field field, int index)
	{
		//append enough fields until we've reached the desired location
		while(index > numFields() - 1)
			addField(new Field());

		//we want to make a copy of this field
		setElementAt(new Field(field), index);
	}

	/**
	 * Reading past the end also grows the list with empty fields rather than throwing.
	 */
	public Field fieldAt(int index)
	{
		//append new fields until we've reached the desired location
		while(index > numFields()-1)
			addField(new Field());

		return (Field)elementAt(index);
	}

	/**
	 * Walks backwards so removing an element does not shift the ones still to be checked.
	 */
	private void removeDeleted()
	{
		for(int i = size()-1; i >= 0; i--)
		{
			if(fieldAt(i).isDeleteSet())
				removeElementAt(i);
		}
	}

	private int readFieldLength(int index, byte[] data)
	{
		// Little-endian: low byte first, e.g. bytes 7,1 give 7 + 1*256 = 263.
		return (data[index]&0xff) + (data[index+1]&0xff)*256;
	}

	private void writeFieldLength(byte[] data, int index, int length)
	{
		// Inverse of readFieldLength; lengths above 65535 lose their high bits.
		data[index] = (byte)(length%256);
		data[index+1] = (byte)(length/256);
	}

	private void addField(byte[] data)
	{
		addField(new Field(data));
	}

	private void addField(Field field)
	{
		addElement(field);
	}

	int calcRecordDataLength()
	{
		// Starts at 2 for the terminating zero length written after the last field.
		int len = 2; // for length

		for (int i = 0; i < numFields(); i++)
		{
			len += fieldAt(i).getSize();
		}

		return len;
	}

	int numFields()
	{
		return size();
	}
}
