package ObdeLio;

/**
 * Line text to bytes and back, one byte per char, as ByteCodec does.
 */
public class AsciiCodec {
   public static byte[] toBytes(String s) {
      // Null gives an empty array.
      return ByteCodec.toBytes(s);
   }

   public static String fromBytes(byte[] data) {
      // Null gives "".
      return ByteCodec.bytesToString(data);
   }
}
