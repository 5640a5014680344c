package ObdeLio;

/**
 * Text to the bytes TransferClient sends.
 */
public class Encoder {
   /**
    * Gives the same bytes as TextUtil.toBytes, since both go through ByteCodec.toBytes.
    */
   public static byte[] encode(String s) {
      return ByteCodec.toBytes(s);
   }
}
