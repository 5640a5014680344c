/*
 * Four constructors feed the same two fields: a code alone, a code with text, text alone, or a
 * wrapped cause.
 */
package ObdeLio;

/**
 * An error with a code. getMessage fills in and keeps the standard text of the code when no text
 * was given, so it never returns null. Wrapped throwables that are not coded get code -1.
 */
public class ServiceException extends CoreException {
   public int code;
   public String message;

   public ServiceException(int code) {
      this(code, null);
   }

   public ServiceException(int code, String message) {
      super(null);
      this.code = code;
      this.message = message;
   }

   public ServiceException(String message) {
      // Text without a code: getMessage returns this text, and code stays -1.
      this(-1, message);
   }

   public ServiceException(Throwable cause) {
      super(cause);
      // A wrapped ServiceException passes on its code, so a wrapped 201 timeout still reads 201.
      this.code = cause instanceof ServiceException ? ((ServiceException)cause).code : -1;
      // A cause without text falls back to toString, so a bare IOException reads as its class
      // name.
      this.message = cause.getMessage() != null ? cause.getMessage() : cause.toString();
   }

   public String getMessage() {
      // Only a null message is replaced; an empty string given explicitly is kept.
      if (this.message == null) {
         this.message = switch (this.code) {
            case 100 -> "Cannot change the RemotePort at this time. A connection is in progress.";
            case 101 -> "Cannot change the RemoteHost at this time. A connection is in progress.";
            case 104 -> "Already connected. If you want to reconnect, close the current connection first.";
            case 106 -> "Cannot change the LocalPort at this time. A connection is in progress.";
            case 201 -> "Timeout.";
            case 211 -> "Action impossible in control's present state.";
            case 212 -> "Action impossible while connected.";
            case 285 -> "Cannot create a temporary file.";
            case 301 -> "Interrupted.";
            case 702 -> "Not supported.";
            case 1105 -> "Already connecting. If you want to reconnect, close the current connection first.";
            case 1117 -> "Action impossible while not connected.";
            case 1119 -> "Cannot change the LocalHost at this time. A connection is in progress.";
            case 10143 -> "Busy performing current action.";
            case 10271 -> "Cannot open the certificate store.";
            case 10272 -> "Certificate not found.";
            case 10274 -> "Cannot read the certificate chain.";
            case 10280 -> "Cannot read the certificate.";
            case 10287 -> "Cannot remove the certificate.";
            case 10288 -> "Cannot export or import the private key.";
            case 13001 -> "SSL is not available.";
            case 32000 -> "Connection closed.";
            // Codes outside the table get a generic text, e.g. code 500 reads "Error 500." and -1
            // reads "Error -1.".
            default -> "Error " + this.code + ".";
         };
      }
      return this.message;
   }
}
