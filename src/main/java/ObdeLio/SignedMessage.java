package ObdeLio;

/**
 * CRAM-MD5 coding: the base64 challenge is decoded into digest, the signature encoded into output.
 */
public class SignedMessage extends MessageBuffer {
   public byte[] digest;

   public SignedMessage(Object callback, Object lock) {
      super(callback, lock);
   }

   public void setData(byte[] challenge) {
      append(challenge);
   }

   public void computeDigest() throws ServiceException {
      // Must follow setData. process clears the input, so setSignature then starts from empty
      // input.
      process(DECODE);
      this.digest = this.output;
   }

   public void setSignature(byte[] signature) {
      append(signature);
   }

   public void build() throws ServiceException {
      process(ENCODE);
   }
}
