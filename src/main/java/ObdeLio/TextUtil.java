/*
 * Static forwards with no state of their own; each maps to one ByteCodec method, except toHex.
 */
package ObdeLio;

/**
 * TransferClient's text helpers, on ByteCodec.
 */
public class TextUtil {
   public static String cleanPath(String path) {
      return ByteCodec.normalize(path);
   }

   public static byte[] toBytes(String s) {
      return ByteCodec.toBytes(s);
   }

   public static String toHex(int value) {
      // Lower-case digits, no padding; negatives come out in two's complement, so -1 gives
      // ffffffff.
      return Integer.toHexString(value);
   }

   public static String decode(byte[] data, int offset, int length) {
      return ByteCodec.rangeToText(data, offset, length);
   }

   public static String toText(byte[] data) {
      return ByteCodec.bytesToString(data);
   }
}
