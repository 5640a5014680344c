package BelveTro;

/** Certificate store error (codes 10000 to 10288). */
public class CertStoreException extends ProtocolException {
	/**
	 * No text is kept, so getMessage gives the standard text of the code.
	 */
	public CertStoreException(int code) {
		super(code);
	}

	public CertStoreException(int code, String text) {
		super(code, text);
	}
}
