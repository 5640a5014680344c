/*
 * Holds the settings for a sheet of labels: the grid of rows and columns, the margins, the
 * gutters, a layout string and the font. It reads and writes them as fixed-size binary data.
 */
package pymo.descriptors;

import java.io.IOException;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

public class LabelDescriptor extends AbstractDescriptor
{
	public static String LABEL_DESCRIPTOR_SIGNATURE = "dLBL";
	private static int VERSION = 2;

	/**
	 * These defaults remain when the stored data predates version 2.
	 */
	public int rows = 10;
	public int columns = 3;
	public int lftMargin = 9;
	public int rhtMargin = 9;
	public int topMargin = 36;
	public int botMargin = 36;
	public int hGutter = 9;
	public int vGutter = 9;
	public String layout = "";
	public String fontName = "Dialog";
	public int fontSize = 12;
	public boolean fontBold = false;
	public boolean printBorder = false;

	public LabelDescriptor()
	{
	}
	
	public LabelDescriptor(MOFileReader reader) throws IOException
	{
		super();
		read(reader);
	}

	public LabelDescriptor(MOFileReader reader, long dID) throws IOException
	{
		super();
		setID(dID);
		read(reader);
	}

	/**
	 * Version 1 data has no label block, so nothing is read and the defaults stay.
	 */
	public void readUniqueData(MOFileReader reader) throws IOException
	{
		if (getReadVersion() < 2)
			return;

		rows = reader.readShort();
		columns = reader.readShort();
		lftMargin = reader.readShort();
		rhtMargin = reader.readShort();
		topMargin = reader.readShort();
		botMargin = reader.readShort();
		hGutter = reader.readShort();
		vGutter = reader.readShort();
		// The 256- and 32-byte string widths must match writeUniqueData and getSize.
		layout = reader.readFixedString(256);			// Yes, 256 Bytes
		fontName = reader.readFixedString(32);
		fontSize = reader.readByte();
		fontBold = reader.readByte() == 1;
	}

	/**
	 * Always writes the version 2 layout. Each int is cut to a short and fontSize to one byte.
	 */
	public void writeUniqueData(MOFileWriter writer) throws IOException
	{
		writer.writeShort((new Integer(rows)).shortValue());
		writer.writeShort((new Integer(columns)).shortValue());
		writer.writeShort((new Integer(lftMargin)).shortValue());
		writer.writeShort((new Integer(rhtMargin)).shortValue());
		writer.writeShort((new Integer(topMargin)).shortValue());
		writer.writeShort((new Integer(botMargin)).shortValue());
		writer.writeShort((new Integer(hGutter)).shortValue());
		writer.writeShort((new Integer(vGutter)).shortValue());
		writer.writeFixedString(layout, 256);
		writer.writeFixedString(fontName, 32);
		writer.writeByte(fontSize);
		if (fontBold)
			writer.writeByte(1);
		else
			writer.writeByte(0);
	}

	public int getVersion()
	{
		return VERSION;
	}

	public String getSignature()
	{
		return LABEL_DESCRIPTOR_SIGNATURE;
	}

	/**
	 * Beyond the base size: eight shorts (16), 256 + 32 fixed string bytes, and 2 single bytes,
	 * which makes 306.
	 */
	public int getSize()
	{
		int len = super.getSize() + 
			                      2 + // Rows
			                      2 + // Columns
						              2 + // lftMargin
						              2 + // rhtMargin
						              2 + // topMargin 
						              2 + //  botMargin
						              2 + // hGutter 
						              2 + //  vGutter
						            256 + // layout 
						             32 + // fontName
						              1 + // fontSize 
						              1;  // fontBold
		return len;
	}
	
	/**
	 * Returns the registered label descriptor, or creates and registers one when it is missing.
	 */
	public static LabelDescriptor aquire(DescriptorList descriptors)
	{
		LabelDescriptor descriptor = (LabelDescriptor)descriptors.getDescriptor(LABEL_DESCRIPTOR_SIGNATURE);

		if (descriptor == null)
		{
			descriptor = new LabelDescriptor();
			descriptors.addDescriptor(descriptor);
		}

		return descriptor;
	}
}
