package BelveTro;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** HmacMd5 provides functionality to perform the HMAC-MD5 algorithm. */
public class HmacMd5 extends HmacUtil {

	public byte[] key;
	public MessageDigest digest;
	/**
	 * Constructs a new HmacMd5 with an initial key.
	 * @param initialKey Secret key for this computation.
	 * @throws ProtocolException If the MD5 algorithm is not available.
	 */
	public HmacMd5(byte[] initialKey) throws ProtocolException {
		try {
			// This one MessageDigest is reused for every MAC. MessageDigest is not thread-safe, so
			// an HmacMd5 should not be shared across threads.
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new ProtocolException(e);
		}
		// The key is padded to 64 bytes once and reused by every computeMac call.
		key = normalizeKey(digest, initialKey);
	}
	/** Compute HMAC-MD5 digest.
	 *@param text Text for which to compute digest
	 *@return Digest
	 */
	public byte[] computeMac(byte[] text) {
		return hmac(digest, key, text);
	}
};
