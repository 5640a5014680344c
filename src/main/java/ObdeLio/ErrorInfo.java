package ObdeLio;

/**
 * A connection or SSL error; 118 is a firewall error, 13003 a failed handshake.
 */
public class ErrorInfo extends ServiceException {
   /**
    * Without a message, getMessage supplies the standard text of the code.
    */
   public ErrorInfo(int code) {
      super(code);
   }

   public ErrorInfo(int code, String message) {
      super(code, message);
   }
}
