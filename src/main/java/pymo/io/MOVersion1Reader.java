package pymo.io;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;

/**
 * Reads the older little-endian layout: number reads take the least significant byte first, and
 * fixed strings carry a leading length byte. Inherited cluster methods call these overrides, so
 * cluster sizes are also read little-endian.
 */
public class MOVersion1Reader extends MOFileReader
{

	public MOVersion1Reader(File f) throws IOException
	{
		super(f);
	}

	public MOVersion1Reader(String fileName) throws IOException
	{
		super(fileName);
	}

	public short readShort() throws IOException
	{
		int b1 = readByte();
		int b2 = readByte();

		// Bytes 0x34,0x12 give 4660; shortValue wraps values above 32767, so 0xFF,0xFF gives -1.
		return new Integer(b1 + (b2 * 256)).shortValue();
	}

	public int readInt() throws IOException
	{
		int mult = 1;
		int total = 0;

		for (int i = 0; i < 4; i++)
		{
			// The fourth byte's multiplier is 16777216, so sums past the int range wrap; four 0xFF
			// bytes give -1.
			total += readByte() * mult;
			mult *= 256;
		}

		return total;
	}

	public long readLong() throws IOException
	{
		long mult = 1;
		long total = 0;

		for (int i = 0; i < 8; i++)
		{
			total += readByte() * mult;
			mult *= 256;
		}

		return total;
	}

	public Timestamp readTimestamp() throws IOException
	{
		long mult = 1;
		long total = 0;
		
		for (int i = 0; i < 8; i++)
		{
			total += readByte() * mult;
			mult *= 256;
		}

		return new Timestamp(total);
	}

	public String readFixedString(int fixedSize) throws IOException
	{
		int b;
		int len = 0;
		StringBuffer buffer = new StringBuffer(fixedSize);

		// The length byte is read in addition to fixedSize bytes. Only the first len non-zero
		// bytes are kept, so len 3 over "abcde" gives "abc".
		len = readByte();

		for (int i = 0; i < fixedSize; i++)
		{
			b = readByte();
			if (b > 0 && i < len)
			{
				buffer.append((char)b);
			}
		}

		return buffer.toString();
	}
}
