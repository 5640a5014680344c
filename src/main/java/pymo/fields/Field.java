/*
 * Holds one length-prefixed byte field that can be read from or written to a stream as a short
 * length followed by the bytes. It can also be deep-copied or flagged for deletion; the flag is
 * kept by copies but is never written out.
 */
package pymo.fields;

import java.io.IOException;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

public class Field
{
	private boolean deleteFlag = false;
	private byte[] data = null;

	public Field()
	{
		resetData();
	}

	/**
	 * The given array is stored as is, so later changes by the caller show through this field.
	 */
	public Field(byte[] data)
	{
		this.data = data;
	}

	public Field(MOFileReader reader) throws IOException
	{
		short len = reader.readShort();

		data = new byte[len];

		reader.readByteArray(data);
	}

	//writing
	public void write(MOFileWriter writer) throws IOException
	{
		writer.writeShort((short)getDataLength());

		writer.writeByteArray(data);
	}

	private void resetData()
	{
		data = new byte[0];
	}

	public boolean isEmpty()
	{
		// A null array counts as empty here, while getDataLength would fail on it.
		return (data == null || data.length == 0);
	}

	public void setDeleteFlag(boolean delete)
	{
		deleteFlag = delete;
	}

	public boolean isDeleteSet()
	{
		return deleteFlag;
	}

	public Field(Field field)
	{
		if (field == null)
		{
			resetData();
			return;
		}

		int length = field.data.length;

		// A fresh array is used so the copy and the source never share bytes.
		data = new byte[length];
		deleteFlag = field.deleteFlag;
		System.arraycopy(field.data, 0, data, 0, length);
	}

	public int getDataLength()
	{
		return data.length;
	}

	public int getSize()
	{
		// Size as written: the 2-byte length prefix plus the data, so 5 data bytes give 7.
		return 2 + getDataLength();
	}

	public byte[] getData()
	{
		return data;
	}
}
