package BelveTro;

/** A certificate file cannot be read or written (code 10271). */
public class FileStoreException extends ProtocolException {
	/**
	 * No text is kept; 10271 has no standard text, so getMessage gives "Error 10271.".
	 */
	public FileStoreException(int code) {
		super(code);
	}
}
