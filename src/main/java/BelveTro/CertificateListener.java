package BelveTro;

/** Receives what CertificateStore lists: store entries and the chain of the selected certificate. */
public interface CertificateListener {
	void onCertificate(byte[] pem, String subject, String issuer, String serial, boolean hasPrivateKey);

	/**
	 * Reports the chain of the selected certificate, one certificate per call.
	 */
	void onChainCertificate(byte[] pem, String subject, String issuer, String serial, int depth, int count);
}
