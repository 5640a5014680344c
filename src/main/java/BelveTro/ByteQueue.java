package BelveTro;

import java.util.Arrays;

/** Growable byte buffer; its content always starts at index 0 of data. */
public class ByteQueue {
	public byte[] data = new byte[256];
	public int length;

	public void clear() {
		length = 0;
	}

	/** Index of the first occurrence of p, or -1. */
	public int indexOf(byte[] p) {
		// A mismatch moves straight on to the next start position; a pattern longer than length
		// never matches.
		outer:
		for (int i = 0; i + p.length <= length; i++) {
			for (int j = 0; j < p.length; j++)
				if (data[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Removes count bytes at start; what follows moves up. */
	public void remove(int start, int count) {
		// start + count must not pass length; the bytes after the removed range move down to
		// start.
		System.arraycopy(data, start + count, data, start, length - start - count);
		length -= count;
	}

	public void write(byte[] b) {
		append(b);
	}

	public void put(byte[] b) {
		append(b);
	}

	public ByteQueue append(byte[] b) {
		return appendRange(b, 0, b.length);
	}

	public ByteQueue appendRange(byte[] b, int off, int len) {
		// Growth at least doubles, so appends cost linear time overall; e.g. 200 of 256 used plus
		// 100 more grows to 512.
		if (length + len > data.length) data = Arrays.copyOf(data, Math.max(2 * data.length, length + len));
		System.arraycopy(b, off, data, length, len);
		length += len;
		return this;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(data, length);
	}

	/** True when thumb, in PEM or DER, is the encoded certificate; an empty thumb never matches. */
	public static boolean matches(byte[] encodedCert, byte[] thumb) {
		// decodePem returns a thumb without PEM armour unchanged, so a DER thumb is compared as it
		// is.
		return thumb.length > 0 && TextCodec.bytesEqual(encodedCert, TextCodec.decodePem(thumb, "CERTIFICATE"));
	}
}
