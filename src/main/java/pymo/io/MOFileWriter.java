/*
 * Writes the cluster format that MOFileReader reads, through a read-write RandomAccessFile with
 * numbers written big-endian. OPEN keeps existing bytes and overwrites them in place. RESET
 * deletes the file first, so writing starts from an empty file. Cluster helpers write a 4-byte
 * signature and an int size, and writeClusterMarker writes a size of 0. Strings keep only the low
 * byte of each character.
 */
package pymo.io;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;

public class MOFileWriter {
	/**
	 * Access modes for the constructors and open(); any value other than RESET behaves like OPEN.
	 */
	public static int OPEN = 0;
	public static int RESET = 1;

	private RandomAccessFile randomAccessFile = null;
	/**
	 * Only open() sets this, so a writer built from a File keeps "unknown".
	 */
	private String fileName = "unknown";

	public MOFileWriter() {
	}

	public MOFileWriter(File f, int access) throws IOException {

		// The result of delete is ignored; if deletion fails, "rw" opens the old content.
		if (access == RESET) {
			f.delete();
		}

		randomAccessFile = new RandomAccessFile(f, "rw");
	}

	public MOFileWriter(String fileName, int access) throws IOException {
		open(fileName, access);
	}

	public void open(String fileName, int access) throws IOException {
		close();
		if (access == RESET) {
			new File(fileName).delete();
		}
		randomAccessFile = new RandomAccessFile(fileName, "rw");

		this.fileName = fileName;
	}

	public void close() throws IOException {
		if (randomAccessFile != null) {
			randomAccessFile.close();
		}
		randomAccessFile = null;
	}

	public void writeByte(int byteValue) throws IOException {
		// Only the low 8 bits of the value are written.
		randomAccessFile.writeByte(byteValue);
	}

	public void writeShort(short shortValue) throws IOException {
		randomAccessFile.writeShort(shortValue);
	}

	public void writeInt(int intValue) throws IOException {
		randomAccessFile.writeInt(intValue);
	}

	public void writeLong(long longValue) throws IOException {
		randomAccessFile.writeLong(longValue);
	}

	public void writeDouble(double dbl) throws IOException {
		randomAccessFile.writeDouble(dbl);
	}

	public void writeTimestamp(Timestamp timeValue) throws IOException {
		// A null timestamp is stored as 0, which reads back as Timestamp(0).
		if (timeValue == null) {
			randomAccessFile.writeLong(0);
		} else {
			randomAccessFile.writeLong(timeValue.getTime());
		}
	}

	public void writeRectangle(Rectangle rect) throws IOException {
		if (rect == null) {
			// A null rectangle is written as four zeros. Each field is cut to 16 bits, so a width
			// of 70000 is stored as 4464.
			rect = new Rectangle();
		}
		randomAccessFile.writeShort(rect.x);
		randomAccessFile.writeShort(rect.y);
		randomAccessFile.writeShort(rect.width);
		randomAccessFile.writeShort(rect.height);
	}

	public void writeSmallString(String str) throws IOException {
		int len = str.length();
		// The check runs before any byte is written, so an oversized string leaves no partial
		// output.
		if (len > 255) {
			throw new IOException("String size > 255");
		}

		randomAccessFile.writeByte(len);

		for (int i = 0; i < len; i++) {
			randomAccessFile.writeByte((byte) str.charAt(i));
		}
	}

	public void writeByteArray(byte[] bytesValue) throws IOException {
		randomAccessFile.write(bytesValue);
	}

	/**
	 * Pads with zeros or truncates to exactly fixedSize bytes, so "ab" with size 4 writes
	 * 'a','b',0,0 and null writes all zeros.
	 */
	public void writeFixedString(String str, int fixedSize) throws IOException {
		if (str == null) {
			for (int i = 0; i < fixedSize; i++) {
				randomAccessFile.writeByte(0);
			}
		} else {
			for (int i = 0; i < fixedSize; i++) {
				if (i < str.length()) {
					randomAccessFile.writeByte((byte) str.charAt(i));
				} else {
					randomAccessFile.writeByte(0);
				}
			}
		}
	}

	public void writeSig(String sig) throws IOException {
		writeFixedString(sig, 4);
	}

	/**
	 * clusterSize counts only the body after these 8 bytes, which matches the reader's skip of
	 * clusterSize + 8.
	 */
	public void writeClusterHeader(String sig, int clusterSize) throws IOException {
		writeSig(sig);
		writeInt(clusterSize);
	}

	public void writeClusterMarker(String sig) throws IOException {
		// With a size of 0, a reader's next-cluster jump from this marker lands right after it.
		writeClusterHeader(sig, 0);
	}

	public void seek(long pos) throws IOException {
		randomAccessFile.seek(pos);
	}

	public long getFileLength() throws IOException {
		return randomAccessFile.length();
	}

	public String getFileName() { return fileName; }

	public long getCurrentPosition() throws IOException {
		return randomAccessFile.getFilePointer();
	}
}
