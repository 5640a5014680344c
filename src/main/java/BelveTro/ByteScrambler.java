package BelveTro;

import java.util.Arrays;

/**
 * Licence buffer helpers of EvaluationNotice: scramble mixes a buffer in place, and verify gives 0
 * only for a key equal to the scrambled buffer. No key (null or empty) gives status 1.
 */
public class ByteScrambler {
	public static void scramble(byte[] buffer, byte seed, byte step) {
		// XOR with seed + i * step, wrapping as a byte, so a second call with the same seed and
		// step restores the buffer.
		for (int i = 0; i < buffer.length; i++) buffer[i] ^= (byte)(seed + i * step);
	}

	public static int verify(String key, byte[] buffer, int revision) {
		return (key != null) && (key.length() > 0) && Arrays.equals(TextCodec.stringToBytes(key), buffer) ? 0 : 1;
	}
}
