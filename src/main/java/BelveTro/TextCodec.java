package BelveTro;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

/**
 * Static byte and text helpers. Text is converted one byte per char (ISO-8859-1), so any bytes
 * round-trip; Base64 and PEM code certificates and proxy credentials.
 */
public class TextCodec {
	public static String bytesToString(byte[] b) {
		return bytesToString(b, 0, b.length);
	}

	public static String bytesToString(byte[] b, int off, int len) {
		// ISO-8859-1 maps bytes 0 to 255 to the chars of the same value, so bytes to text and back
		// is exact.
		return new String(b, off, len, StandardCharsets.ISO_8859_1);
	}

	public static String toText(byte[] b) {
		return bytesToString(b);
	}

	public static String rangeToString(byte[] b, int off, int len) {
		return bytesToString(b, off, len);
	}

	/** For error texts: a missing buffer gives "". */
	public static String toDisplayString(byte[] b) {
		return b == null ? "" : bytesToString(b);
	}

	public static byte[] stringToBytes(String s) {
		// Chars above 255 cannot be mapped and become '?'.
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static byte[] toBytes(String s) {
		return stringToBytes(s);
	}

	public static String normalize(String s) {
		return s == null ? "" : s;
	}

	public static byte[] normalize(byte[] b) {
		return b == null ? ProtocolConstants.EMPTY_BYTES : b;
	}

	/** A copy; null gives an empty array. */
	public static byte[] copy(byte[] b) {
		// Null gives the shared EMPTY_BYTES, not a new array.
		return b == null ? ProtocolConstants.EMPTY_BYTES : b.clone();
	}

	public static byte[] copy(byte[] b, int off, int len) {
		// A range past the end of b is padded with zero bytes; an offset past the end throws.
		return b == null ? ProtocolConstants.EMPTY_BYTES : Arrays.copyOfRange(b, off, off + len);
	}

	public static byte[] copyBytes(byte[] b) {
		return copy(b);
	}

	public static byte[] copyRange(byte[] b, int off, int len) {
		return copy(b, off, len);
	}

	public static byte[] slice(byte[] b, int off, int len) {
		return copy(b, off, len);
	}

	public static byte[] encode(byte[] b) {
		// Basic Base64 with no line breaks.
		return Base64.getEncoder().encode(b);
	}

	/** Decodes Base64, skipping line breaks and other foreign characters; bytes that are not Base64 come back unchanged. */
	public static byte[] decode(byte[] b) {
		try {
			// The MIME decoder skips characters outside the Base64 alphabet, such as CR and LF.
			return Base64.getMimeDecoder().decode(b);
		} catch (IllegalArgumentException e) {
			return b;
		}
	}

	public static byte[] encodePem(byte[] der, String label) {
		// The MIME encoder breaks the body into lines of 76 chars joined by CRLF.
		return stringToBytes("-----BEGIN " + label + "-----\r\n" + Base64.getMimeEncoder().encodeToString(der) + "\r\n-----END " + label + "-----\r\n");
	}

	/** Strips the PEM armour of the label and decodes; anything else, such as binary DER, comes back unchanged. */
	public static byte[] decodePem(byte[] b, String label) {
		String s = bytesToString(b), begin = "-----BEGIN " + label + "-----";
		int start = s.indexOf(begin), end = s.indexOf("-----END " + label + "-----");
		// A BEGIN without a matching END after it leaves b unchanged; the line breaks of the body
		// are skipped by decode.
		return start < 0 || end < start ? b : decode(stringToBytes(s.substring(start + begin.length(), end)));
	}

	/** Hex text of the digest of b; alg 8, the only one used, is SHA-1. */
	public static byte[] hash(int alg, byte[] b) {
		try {
			StringBuilder hex = new StringBuilder();
			// 20 digest bytes become 40 lowercase hex chars.
			for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) hex.append(toHex(x));
			return stringToBytes(hex.toString());
		} catch (Exception e) {
			// Failure gives an empty array, not an exception.
			return ProtocolConstants.EMPTY_BYTES;
		}
	}

	public static String toHexString(int i) {
		return Integer.toHexString(i);
	}

	/** Two hex digits. */
	public static String toHex(byte b) {
		// The mask makes a negative byte print as two digits: (byte)-1 gives "ff".
		return String.format("%02x", b & 0xFF);
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
