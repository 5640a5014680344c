package ObdeLio;

/**
 * A certificate store error; 10272 means that no certificate matched.
 */
public class CertStoreException extends ServiceException {
   public CertStoreException(int code) {
      super(code);
   }

   /**
    * Takes a text along with the code.
    */
   public CertStoreException(int code, String message) {
      super(code, message);
   }
}
