/*
 * Collects received lines as CRLF-ended text and decides whether a server certificate is accepted
 * against the configured filters. Lines build up until clearLines, and getText returns them.
 * Subject, issuer and status filters are compared exactly; the digest filter is compared with the
 * fingerprint that CertificateStore computes from the certificate bytes.
 */
package BelveTro;

public class ResponseMatcher implements DataListener
{
	private StringBuffer lines = new StringBuffer();
	public byte[] lastCertificate;
	public String lastStatus = "";
	public String lastSubject = "";
	public String lastIssuer = "";
	public String lastValue = "";
	public String matchDigest = "";
	public String matchStatus = "";
	public String matchSubject = "";
	public String matchIssuer = "";
	public String host, path, method, query, version, referer, accept, cookie;
	public byte[] bytes;
	public void clearLines()
	{
		lines = new StringBuffer();
	}
	public String getText()
	{
		return lines.toString();
	}
	/**
	 * Always records the latest arguments. accept[0] is set only when every non-empty filter equals
	 * its argument. Nothing is set when accept[0] is already true or all filters are empty.
	 */
	public void checkServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
	{
		this.lastCertificate = certificate;
		this.lastSubject = subject;
		this.lastIssuer = issuer;
		this.lastStatus = status;
		if (accept[0]) return;

		if (!(matchIssuer.length() != 0 || matchStatus.length() != 0 || matchSubject.length() != 0 || matchDigest.length() != 0)) return;

		if (matchSubject.length() == 0 || matchSubject.equals(subject))
		{
		}
		else return;

		if (matchIssuer.length() == 0 || matchIssuer.equals(issuer))
		{
		}
		else return;

		if (matchStatus.length() == 0 || matchStatus.equals(status))
		{
		}
		else return;


		if (matchDigest.length() == 0)
		{
		}
		else
		{
			// A parse failure is ignored, so the comparison uses whatever fingerprint the store
			// then reports.
			CertificateStore store = new CertificateStore(null, new Object());
			try
			{
				store.setCertificateBytes(certificate);
			}
			catch (ProtocolException e)
			{
			}
			if (matchDigest.equals(store.getFingerprint()))
			{
			}
			else return;

		}

		accept[0] = true;
	}
	public void appendLine(String s)
	{
		// Every line gets CRLF, including the last, so getText always ends with CRLF unless it is
		// empty.
		lines.append(s + "\r\n");
	}
}
