/*
 * Gives MIME error codes in the 280s to ServiceException and turns a code into its text on the
 * first getMessage call. The text is stored in the inherited message field, so once set, later
 * calls return it unchanged without switching again.
 */
package ObdeLio;

/**
 * This class is a MIME-specific instance of ServiceException.
 */
public class MimeException extends ServiceException 
{
  public final static int INVALID_PART_INDEX = 280;

  public final static int UNKNOWN_MIME_TYPE = 281;

  public final static int NO_BOUNDARY = 282;

  public final static int NO_FILE = 283;

  public final static int BUSY = 284;

  public final static int READ_ERROR = 286;

  public final static int MIME_ERROR_287 = 287;

  public final static int MIME_ERROR_289 = 289;

  /**
   * Leaves the message null, so getMessage picks the text from the code.
   */
  public MimeException(int code) 
  {
    super(code, null);
  }

  public String getMessage() 
  {
    // Only a null message is filled from the code, e.g. code 282 gives "No MIME-boundary found."
    if (super.message==null) 
    {
      switch(super.code) 
      {
        case INVALID_PART_INDEX : 
        {
          super.message = "Invalid PartIdx index.";
          break;
        }
        case UNKNOWN_MIME_TYPE : 
        {
          super.message = "Unknown MIME type.";
          break;
        }
        case NO_BOUNDARY : 
        {
          super.message = "No MIME-boundary found.";
          break;
        }
        case NO_FILE : 
        {
          super.message = "No file given.";
          break;
        }
        case BUSY : 
        {
          super.message = "Busy performing current action.";
          break;
        }
        case READ_ERROR : 
        {
          super.message = "Can't read from Message file.";
          break;
        }
        // Codes without a case here, such as 287 and 289, go to ServiceException's getMessage;
        // this method still returns the inherited field.
        default : super.getMessage();
      }
    }
    return super.message;
  }
}
