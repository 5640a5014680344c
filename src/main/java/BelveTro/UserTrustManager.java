/*
 * Wraps a system X509TrustManager so the owning connection has the last word. The delegate's
 * verdict becomes a status text, and a server certificate equal to owner.acceptedCertificate
 * overrides a rejection. The leaf certificate's details then go to onServerCertificate or
 * onClientCertificate with a one-element accept flag that the hook may change. A refusal throws
 * the delegate's exception, or a new one if the delegate had accepted.
 */
package BelveTro;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class UserTrustManager implements X509TrustManager {
	private X509TrustManager delegate;
	private final JavaSslConnection owner;

	public UserTrustManager(JavaSslConnection owner, X509TrustManager delegate) {
		this.owner = owner;
		this.delegate = delegate; 
	}

	private void checkTrust(X509Certificate[] chain, String authType, boolean isServer) throws CertificateException {
		CertificateException trustException = null;
		String status = "Certificate is not trusted by the system";
		try {
			if (isServer) {
				delegate.checkServerTrusted(chain, authType);	
			} else {
				delegate.checkClientTrusted(chain, authType);
			}
			trustException = null;
			status = "Certificate is trusted by the system";
		} catch (CertificateException ex) {
			trustException = ex;
			// Gives, for example, 'Certificate is not trusted by the system because "..."'.
			status += " because \""	+ trustException.getMessage() + "\"";				
		}	
		byte[] certificate = ProtocolConstants.EMPTY;
		String subject = "";
		String issuer = "";
		if (chain != null && chain.length > 0) {
			X509Certificate cert = chain[0];
			// Only chain[0] is reported, encoded through TextCodec; a null or empty chain gives
			// the hooks empty values.
			certificate = TextCodec.encode(cert.getEncoded()); 
			subject = cert.getSubjectDN().toString();
			issuer = cert.getIssuerDN().toString();
			// a server certificate set by the user is accepted even when the system rejects it
			if (isServer && trustException != null && cert.equals(owner.acceptedCertificate)) {
				status = "Certificate is trusted by the user";
				trustException = null;
			}
		}
		// Starts from the verdict so far, and the hook may flip it either way.
		boolean[] accept = { trustException == null };
		if (isServer) {
			owner.onServerCertificate(certificate, subject, issuer, status, accept);				
			// An accepted server certificate is stored on the owner as trustedCertificate.
			if (accept[0]) owner.trustedCertificate = certificate;
		} else owner.onClientCertificate(certificate, subject, issuer, status, accept);
		if (!accept[0]) {
			// If the delegate accepted but the hook refused, a new exception is thrown because
			// there is none to rethrow.
			throw trustException != null ? trustException : new CertificateException("Server not trusted by the user");
		}
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkTrust(chain, authType, true);
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkTrust(chain, authType, false);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
