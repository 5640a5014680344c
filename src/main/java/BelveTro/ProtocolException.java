package BelveTro;

/**
 * Error of the engine, with a numeric code. getMessage stores the standard text of the code when no
 * text was given, so subclasses that call super.getMessage() for codes they do not know find it in
 * description and message.
 */
public class ProtocolException extends Exception {
	public int code;
	String description, message;

	public ProtocolException(int code) {
		this(code, null);
	}

	public ProtocolException(int code, String text) {
		this.code = code;
		// Both stay null until getMessage fills in the standard text.
		description = message = text;
	}

	/** 700 is the code of errors that come without one. */
	public ProtocolException(String text) {
		this(700, text);
	}

	/** Another ProtocolException keeps its code and text; any other cause gets 700 and its message. */
	public ProtocolException(Exception cause) {
		// A cause without a message gets the standard text later; a ProtocolException cause gives
		// its filled-in text, e.g. "Timeout." for 201.
		this(cause instanceof ProtocolException ? ((ProtocolException)cause).code : 700, cause.getMessage());
	}

	public String getMessage() {
		// Worked out once, then cached in both fields.
		if (description == null) {
			switch (code) {
				case 118: description = "Firewall error."; break;
				case 201: description = "Timeout."; break;
				case 211: description = "Invalid state."; break;
				case 301: description = "Interrupted."; break;
				case 702: description = "Not supported."; break;
				case 10143: description = "Busy."; break;
				// e.g. code 10272 gives "Error 10272.".
				default: description = "Error " + code + ".";
			}
			message = description;
		}
		return description;
	}
}
