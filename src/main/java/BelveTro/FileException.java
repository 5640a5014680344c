package BelveTro;

/** Thrown when an error is encountered during file handling operations. */
public class FileException extends ProtocolException {
	/** Code thrown when a file cannot be opened. */
	public static final int FILE_OPEN_FAILED = 303;
	/** Code thrown when there is an error writing data to a file. */
	public static final int FILE_WRITE_FAILED = 304;
	/** Code thrown when there is an error reading data from a file. */
	public static final int FILE_READ_FAILED = 305;
	public static final int FILE_ERROR = 306;

	/**
	 * The description passes to ProtocolException unchanged; this class adds no standard text for
	 * its codes.
	 */
	public FileException(int code, String description) {
		super(code, description);
	}
}
