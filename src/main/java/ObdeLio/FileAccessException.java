package ObdeLio;

/**
 * A certificate file that cannot be read or written.
 */
public class FileAccessException extends ServiceException {
   /**
    * getMessage gives the standard text of the code; for example, 10280 gives "Cannot read the
    * certificate."
    */
   public FileAccessException(int code) {
      super(code);
   }
}
