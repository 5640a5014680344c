package ObdeLio;

/**
 * A local file error: 303 open, 304 write, 305 read.
 */
public class CodedException extends ServiceException {
   /**
    * The message is kept as given; only a null message gets the standard text of the code.
    */
   public CodedException(int code, String message) {
      super(code, message);
   }
}
