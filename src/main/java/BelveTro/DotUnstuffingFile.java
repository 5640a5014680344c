/*
 * A read-only RandomAccessFile whose three-argument read inserts an extra dot before every dot
 * that starts a line. Bytes read from disk but not yet emitted wait in pending, and atLineStart
 * carries the line state across calls.
 */
package BelveTro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read-only file that doubles every dot found at the start of a line.
 */
public class DotUnstuffingFile extends RandomAccessFile
{
	private byte[] pending = new byte[0];
	private int pendingPos = 0;
	private int pendingLength = 0;
	private boolean atLineStart = true;

	public DotUnstuffingFile(String file) throws FileNotFoundException
	{
		super(file, "r");
	}
	public int read(byte[] buf, int off, int len) throws IOException
	{
		// Refills only when more is asked for than is held; unread bytes move to the front of a
		// new buffer of size len.
		if (len > pendingLength)
		{
			byte[] temp = pending;
			pending = new byte[len];
			System.arraycopy(temp, pendingPos, pending, 0, pendingLength);
			int amount = super.read(pending, pendingLength, len - pendingLength);
			if (amount == -1)
			{
				if (pendingLength == 0)
				{
					return -1;
				}
				else
				{
				}
			}
			else
			{
				pendingLength += amount;
			}
			pendingPos = 0;
		}

		int bufPos = off;
		final int length2 = pendingPos + pendingLength;

		// Each inserted dot uses one output slot, so fewer source bytes may be consumed than len.
		// Example: ".a\n.b" reads out as "..a\n..b".
		while (bufPos < off + len && pendingPos < length2)
		{
			if (pending[pendingPos] == '.' && atLineStart)
			{
				// write an extra dot; the original one is copied on the next pass
				buf[bufPos++] = '.';
				atLineStart = false;
			}
			else
			{
				atLineStart = (pending[pendingPos] == '\n');
				buf[bufPos++] = pending[pendingPos++];
			}
		}
		pendingLength = length2 - pendingPos;
		return bufPos - off;
	}

}
