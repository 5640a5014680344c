package BelveTro;

/**
 * Thrown when an operation is not possible in the current state or with
 * the current connection parameters.
*/
public class ControlException extends ProtocolException {
	/** The RemotePort cannot be changed while a connection is in progress. */
	public static final int CANNOT_CHANGE_REMOTE_PORT = 100;
	/** The RemoteHost cannot be changed while a connection is in progress. */
	public static final int CANNOT_CHANGE_REMOTE_HOST = 101;
	/** The RemoteHost address is invalid. */
	public static final int INVALID_REMOTE_HOST = 102;
	/** A connection is already open. */
	public static final int ALREADY_CONNECTED = 104;
	/** The LocalPort cannot be changed while a connection is in progress. */
	public static final int CANNOT_CHANGE_LOCAL_PORT = 106;
	/** The action is impossible in the present state. */
	public static final int INVALID_STATE = 211;
	/** The action is impossible while connected. */
	public static final int ACTION_WHILE_CONNECTED = 212;
	/** The action is impossible while listening. */
	public static final int ACTION_WHILE_LISTENING = 213;
	/** MaxLineLength cannot be changed while a connection is in progress. */
	public static final int CANNOT_CHANGE_MAX_LINE_LENGTH = 112;
	/** The RemotePort is zero. */
	public static final int REMOTE_PORT_ZERO = 116;
	/** The operation would block. */
	public static final int WOULD_BLOCK = 135;
	/**
	 * getMessage has no standard text for the codes without a doc comment here, so a null
	 * description returns null.
	 */
	public static final int OPERATION_ERROR = 117;
	public static final int LINE_ERROR = 113;
	public static final int CONNECTION_STATE_ERROR = 109;
	
	/** A connection attempt is already in progress. */
	public static final int ALREADY_CONNECTING = 1105;
	/** The action is impossible while not connected. */
	public static final int NOT_CONNECTED = 1117;
	public static final int CONNECTION_ERROR = 1118;
	/** The LocalHost cannot be changed while a connection is in progress. */
	public static final int CANNOT_CHANGE_LOCAL_HOST = 1119;
	/** The remote host dropped the connection. */
	public static final int CONNECTION_DROPPED = 1120;
	public static final int FIREWALL_ERROR = 118;
	public static final int SSL_ERROR = 13001;
	public static final int CERTIFICATE_ERROR = 13003;
	/** The connection is closed. */
	public static final int CONNECTION_CLOSED = 32000;

	public ControlException(int code, String description) {
		super(code, description);
	}
	/**
	 * A null description lets getMessage supply the standard text for the code.
	 */
	public ControlException(int code) {
		super(code, null);
	}

	/**
	* Returns the exception message, filling in the standard text for known codes.
	*/
	public String getMessage() {
		// The standard text is stored in description, so it is chosen on the first call only and
		// kept afterward.
		if (description == null) {
			switch (super.code) {
				case CANNOT_CHANGE_REMOTE_PORT:
					description = "Cannot change the RemotePort at this time. A connection is in progress.";
					break;
				case CANNOT_CHANGE_REMOTE_HOST:
					description = "Cannot change the RemoteHost at this time. A connection is in progress.";
					break;
				case INVALID_REMOTE_HOST:
					description = "The RemoteHost address is invalid.";
					break;
				case ALREADY_CONNECTED:
					description = "Already connected. If you want to reconnect, close the current connection first.";
					break;
				case CANNOT_CHANGE_LOCAL_PORT:
					description = "Cannot change the LocalPort at this time. A connection is in progress.";
					break;
				case INVALID_STATE:
					description = "Action impossible in control's present state.";
					break;
				case ACTION_WHILE_CONNECTED:
					description = "Action impossible while connected.";
					break;
				case ACTION_WHILE_LISTENING:
					description = "Action impossible while listening.";
					break;
				case CANNOT_CHANGE_MAX_LINE_LENGTH:
					description = "Cannot change MaxLineLength at this time. A connection is in progress.";
					break;
				case REMOTE_PORT_ZERO:
					description = "RemotePort cannot be zero. Please specify a valid service port number.";
					break;
				case ALREADY_CONNECTING:
					description = "Already connecting. If you want to reconnect, close the current connection first.";
					break;
				case WOULD_BLOCK:
					description = "Operation would block.";
					break;
				case NOT_CONNECTED:
					description = "Action impossible while not connected.";
					break;
				case CANNOT_CHANGE_LOCAL_HOST:
					description = "Cannot change the LocalHost at this time. A connection is in progress.";
					break;
				case CONNECTION_DROPPED:
					description = "Connection dropped by remote host.";
					break;
				case CONNECTION_CLOSED:
					description = "Connection closed.";
					break;
				default:
					super.getMessage();
			}
		}
		return description;
	}
}
