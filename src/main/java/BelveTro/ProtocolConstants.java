package BelveTro;

/**
 * Byte constants written to the wire or to files, and the lock every synchronized block of an
 * engine object uses.
 */
public class ProtocolConstants {
	public static final byte[] EMPTY_BYTES = {}, EMPTY = EMPTY_BYTES;
	public static final char[] EMPTY_CHARS = {};
	/**
	 * Shared arrays: callers must not change their contents, and LINE_END and EOL are the same
	 * objects as CRLF.
	 */
	public static final byte[] CRLF = {13, 10}, LF = {10};
	/** Terminator of FTP control replies and of text data lines. */
	public static final byte[] LINE_END = CRLF, EOL = CRLF;
	/** Written after each line of a text download: the local line separator. */
	public static final byte[] FILE_TRAILER = System.lineSeparator().getBytes();

	public Object lock;

	/** A null lock makes the object its own lock. */
	public ProtocolConstants(Object lock) {
		this.lock = (lock != null ? lock : this);
	}
}
