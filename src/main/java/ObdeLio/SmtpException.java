/*
 * Gives SMTP error codes 161 to 166 to ServiceException and, when no message was passed, picks a
 * text for the code on the first getMessage call, storing it in the inherited message field.
 */
package ObdeLio;

/**
 * This class is a SMTP-specific instance of ServiceException.
 */
public class SmtpException extends ServiceException 
{
  /**
   * Code 163 is not used.
   */
  public final static int PROTOCOL_ERROR = 161;

  public final static int COMM_ERROR = 162;

  public final static int NO_SENDER = 164;

  public final static int NO_RECIPIENT = 165;

  public final static int BUSY = 166;

  /**
   * A non-null message passed here is kept, and getMessage returns it without looking at the code.
   */
  public SmtpException(int code, String message) 
  {
    super(code, message);
  }

  public SmtpException(int code) 
  {
    super(code, null);
  }

  public String getMessage() 
  {
    // Example: new SmtpException(165).getMessage() stores the recipient text, and later calls
    // return that same stored string.
    if (this.message==null) 
    {
      switch(this.code) 
      {
        case PROTOCOL_ERROR : 
        {
          this.message = "SMTP protocol error.";
          break;
        }
        case COMM_ERROR : 
        {
          this.message = "Error communicating with server.";
          break;
        }
        case NO_SENDER : 
        {
          this.message = "Please specify a sender (From).";
          break;
        }
        case NO_RECIPIENT : 
        {
          this.message = "Please specify a recepient (To).";
          break;
        }
        case BUSY : 
        {
          this.message = "Busy performing current action.";
          break;
        }
        // Codes without a case here go to ServiceException's getMessage; this method still returns
        // the inherited field.
        default : super.getMessage();
      }
    }
    return this.message;
  }
}
