package ObdeLio;

/**
 * Collects bytes. matches compares a certificate with a thumbprint, the SHA-1 of its encoding in
 * hex.
 */
public class HashDigest extends ByteBuilder {
   /**
    * update only appends, and digest returns the collected bytes rather than a hash.
    */
   public void update(byte[] bytes) {
      append(bytes);
   }

   public byte[] digest() {
      return getBytes();
   }

   public static boolean matches(byte[] certificate, byte[] thumbprint) {
      // Hex case is ignored.
      return ByteCodec.hexDigest(8, ByteCodec.bytesToString(certificate)).equalsIgnoreCase(ByteCodec.bytesToString(thumbprint));
   }
}
