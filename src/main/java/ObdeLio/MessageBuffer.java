package ObdeLio;

import java.util.Base64;

/**
 * Base64 coding of the appended bytes into output. The constructor arguments are not needed for
 * it.
 */
public class MessageBuffer {
   static final int ENCODE = 4;
   static final int DECODE = 5;
   // the coding; 1, base64, is the only one
   public int mode;
   public byte[] output = SharedConstants.EMPTY_BYTES;
   private final ByteBuilder input = new ByteBuilder();

   public MessageBuffer(Object callback, Object lock) {
   }

   public void append(byte[] data) {
      this.input.append(data);
   }

   /**
    * ENCODE encodes, any other operation decodes; the input is then cleared.
    */
   public void process(int operation) throws ServiceException {
      try {
         // The MIME decoder skips line breaks and other non-base64 characters, so wrapped input
         // still decodes.
         this.output = operation == ENCODE ? Base64.getEncoder().encode(this.input.getBytes()) : Base64.getMimeDecoder().decode(this.input.getBytes());
      } catch (IllegalArgumentException e) {
         throw new ServiceException(e);
      } finally {
         // The input is cleared even on failure, so a bad call never leaks into the next one.
         this.input.clear();
      }
   }
}
