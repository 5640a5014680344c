/*
 * Exception that carries an FTP error code from 141 to 147 along with a message; the one-argument
 * constructor leaves the message null so that the text is later derived from the code.
 */
package BelveTro;

public class FtpException extends ProtocolException
{
	public static final int PROTOCOL_ERROR			= 141;
	public static final int COMMUNICATION_ERROR		= 142;
	public static final int BUSY_ERROR				= 143;
	public static final int LOCAL_FILE_ERROR		= 144;
	public static final int LOCAL_READ_ERROR		= 145;
	public static final int NO_REMOTE_FILE      = 146;
	public static final int DATA_INTERFACE_ERROR      = 147;

	public FtpException(int code, String message)
	{
		super(code, message);
	}
	public FtpException(int code)
	{
		super(code, null);
	}

	/**
	 * When no message was supplied, this picks the text that matches the code and stores it in the
	 * inherited field, so later calls return it without switching again.
	 */
	public String getMessage()
	{
	    if (message == null)
	    {
			switch (code)
			{
			case PROTOCOL_ERROR:
				message = "FTP protocol error.";
	   			break;
			case COMMUNICATION_ERROR:
				message = "Communication error.";
	   			break;
			case BUSY_ERROR:
				message = "Busy performing current action.";
	   			break;
			case LOCAL_FILE_ERROR:
				message = "Local file error.";
	   			break;
			case LOCAL_READ_ERROR:
				message = "Can't open LocalFile for reading.";
	   			break;
			case NO_REMOTE_FILE:
				message = "No remote file.";
	   			break;
			case DATA_INTERFACE_ERROR:
				message = "Data interface error.";
	   			break;

			default:
				super.getMessage();
				break;
			}
	   }

	   return message;
	}
}
