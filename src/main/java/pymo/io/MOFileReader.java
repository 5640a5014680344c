/*
 * Reads a cluster-structured binary file read-only through RandomAccessFile, with numbers read
 * big-endian. Each cluster is a 4-byte signature, a 4-byte size and then size bytes of body.
 * readClusterHeader records where the current cluster starts and its size, so
 * readNextClusterHeader can jump past its body. readFirstClusterHeader must come before
 * readNextClusterHeader, because location and size start at -1.
 */
package pymo.io;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;

public class MOFileReader
{
	/**
	 * Null until a File constructor or open() runs, so reads on a no-argument instance throw
	 * NullPointerException.
	 */
	private RandomAccessFile randomAccessFile = null;
	private String filePath = null;
	/**
	 * Location, signature and size of the last cluster header read, set only by readClusterHeader.
	 */
	private long clusterLocation = -1;
	private String clusterSignature = "";
	private int clusterSize = -1;

	public MOFileReader()
	{
	}

	public MOFileReader(File f) throws IOException
	{
		randomAccessFile = new RandomAccessFile(f, "r");
		filePath = f.getPath();
	}

	public MOFileReader(String fileName) throws IOException
	{
		filePath = fileName;
		open(fileName);
	}

	public void close() throws IOException
	{
		if (randomAccessFile != null)
		{
			randomAccessFile.close();
		}
		randomAccessFile = null;
	}

	/**
	 * The length prefix is an unsigned byte, so strings run from 0 to 255 characters.
	 */
	public String readSmallString() throws IOException
	{
		int len = randomAccessFile.readUnsignedByte();
		return readFixedString(len);
	}

	public void open(String fileName) throws IOException
	{
		// Closing first keeps a reopened reader from holding the previous file handle.
		close();
		filePath = fileName;
		randomAccessFile = new RandomAccessFile(fileName, "r");
	}

	public int readByte() throws IOException
	{
		return randomAccessFile.readUnsignedByte();
	}

	public short readShort() throws IOException
	{
		return randomAccessFile.readShort();
	}

	public int readInt() throws IOException
	{
		return randomAccessFile.readInt();
	}

	public long readLong() throws IOException
	{
		return randomAccessFile.readLong();
	}

	public double readDouble() throws IOException
	{
		return randomAccessFile.readDouble();
	}

	public Timestamp readTimestamp() throws IOException
	{
		return new Timestamp(randomAccessFile.readLong());
	}

	/**
	 * Arguments are evaluated left to right, so the file order x, y, width, height matches
	 * MOFileWriter.writeRectangle.
	 */
	public Rectangle readRectangle() throws IOException
	{
		return new Rectangle(readShort(), readShort(), readShort(), readShort());
	}

	public int readByteArray(byte[] b) throws IOException
	{
		// May fill fewer than b.length bytes; returns the count read, or -1 at end of file.
		return randomAccessFile.read(b);
	}

	/**
	 * Consumes exactly fixedSize bytes but drops every zero byte wherever it falls, so bytes
	 * 'A',0,'B',0 give "AB".
	 */
	public String readFixedString(int fixedSize) throws IOException
	{
		int b;
		StringBuffer buffer = new StringBuffer(0);

		for (int i = 0; i < fixedSize; i++)
		{
			if ((b = randomAccessFile.readUnsignedByte()) > 0)
			{
				buffer.append((char)b);
			}
		}

		return buffer.toString();
	}

	public String readSig() throws IOException
	{
		return readFixedString(4);
	}

	public String readClusterHeader() throws IOException
	{
		// The start position is saved before reading, because readNextClusterHeader measures from
		// it.
		clusterLocation = randomAccessFile.getFilePointer();
		clusterSignature = readSig();
		clusterSize = readInt();
		return clusterSignature;
	}

	public String readFirstClusterHeader() throws IOException
	{
		randomAccessFile.seek(0);
		return readClusterHeader();
	}

	public String readNextClusterHeader() throws IOException
	{
		// The 8 skips the signature and size fields themselves. Example: a header cluster at 0
		// with size 36 puts the next header at 44.
		randomAccessFile.seek(clusterLocation + clusterSize + 8);
		return readClusterHeader();
	}

	public int readCurrentClusterSize()
	{
		return clusterSize;
	}

	public long getFilePointer() throws IOException
	{
		return randomAccessFile.getFilePointer();
	}

	public int getClusterSize() { return clusterSize; }
	public long getClusterLocation() { return clusterLocation; }

	public void seek(long pos) throws IOException
	{
		randomAccessFile.seek(pos);
	}

	public long getFileLength() throws IOException
	{
		return randomAccessFile.length();
	}

	public String getClusterSignature()
	{
		return clusterSignature;
	}

	public boolean isClusterSignature(String sig)
	{
		// Exact, case-sensitive match against the last signature read.
		return (clusterSignature.compareTo(sig) == 0);
	}

	public void skipBytes(int numBytes) throws IOException {
		// The count actually skipped, which can be fewer bytes near end of file, is ignored.
		randomAccessFile.skipBytes(numBytes);
	}

	public String getFilePath() { return filePath; }
}
