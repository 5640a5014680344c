package BelveTro;

import java.security.MessageDigest;

/** Hmac Computation utility class*/
public class HmacUtil {

	/**
	 * key must already hold at least 64 bytes, as normalizeKey returns. A shorter key throws
	 * ArrayIndexOutOfBoundsException in the pad loops.
	 */
	public static byte[] hmac(MessageDigest digest, byte[] key, byte[] text) {
		// inner padded key
		byte[] i_padBuff = new byte[64];
		for (int i = 0; i<64; i++) {
			i_padBuff[i] = (byte)(key[i] ^ 0x36);
		}

		// outer padded key
		byte[] o_padBuff = new byte[64];
		for (int i = 0; i<64; i++) {
			o_padBuff[i] = (byte)(key[i] ^ 0x5C);
		}

		// inner hash
		byte inner[] = new byte[64+text.length];
		System.arraycopy(i_padBuff, 0, inner, 0, 64);
		System.arraycopy(text, 0, inner, 64, text.length);
		inner = digest.digest(inner);
		
		// outer hash
		byte[] buf = new byte[64+inner.length];
		System.arraycopy(o_padBuff, 0, buf, 0, 64);
		System.arraycopy(inner, 0, buf, 64, inner.length);
		return digest.digest(buf);
	}

	public static byte[] normalizeKey(MessageDigest digest, byte[] tempKey) throws ProtocolException {
		// keys longer than the block are hashed; the result is zero-padded to 64 bytes
		byte[] key;
		// A key of exactly 64 bytes is copied, not hashed.
		if (tempKey.length > 64) {
			byte[] hashed = digest.digest(tempKey);
			key = new byte[64];
			// With MD5, a 100-byte key becomes its 16-byte hash followed by 48 zero bytes.
			System.arraycopy(hashed, 0, key, 0, hashed.length);
		}
		else {
			key = new byte[64];
			System.arraycopy(tempKey, 0, key, 0, tempKey.length);
		}
		return key;
	}

}
