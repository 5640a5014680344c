/*
 * Wraps a Mac set up once with the key; compute returns the code of one whole text.
 */
package ObdeLio;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 with a fixed key.
 */
public class Hmac {
   private final Mac mac;

   public Hmac(byte[] key) throws ServiceException {
      try {
         this.mac = Mac.getInstance("HmacMD5");
         this.mac.init(new SecretKeySpec(key, "HmacMD5"));
      } catch (Exception e) {
         // A bad key or a missing algorithm ends up here, wrapped with code -1.
         throw new ServiceException(e);
      }
   }

   public byte[] compute(byte[] text) {
      // doFinal also resets the Mac, so one call does not leak into the next.
      return this.mac.doFinal(text);
   }
}
