package ObdeLio;

/**
 * Byte constants and the lock shared by a connection and its helpers.
 */
public class SharedConstants {
   public static final byte[] EMPTY_BYTES = new byte[0];
   public static final char[] EMPTY_CHARS = new char[0];
   /**
    * CR then LF.
    */
   public static final byte[] CRLF = {13, 10};
   /**
    * The tunnel reply is split at LF and each line keeps its CR.
    */
   public static final byte[] LF = {10};
   public Object lock;

   public SharedConstants(Object lock) {
      // A null lock gets a private object, so lock is never null.
      this.lock = lock != null ? lock : new Object();
   }
}
