package BelveTro;

public class ResponseMatcher implements DataListener
{
	private StringBuffer lines = new StringBuffer();
	public byte[] data;
	public String lastHost = "";
	public String lastName = "";
	public String lastUser = "";
	public String lastValue = "";
	public String matchDigest = "";
	public String matchHost = "";
	public String matchName = "";
	public String matchUser = "";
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
	 * Always records the latest arguments. match[0] is set only when every non-empty filter equals
	 * its argument. Nothing is set when match[0] is already true or all filters are empty.
	 */
	public void checkServerCertificate(byte[] value2, String value, String params, String header, boolean[] match)
	{
		this.data = value2;
		this.lastName = value;
		this.lastUser = params;
		this.lastHost = header;
		if (match[0]) return;

		if (!(matchUser.length() != 0 || matchHost.length() != 0 || matchName.length() != 0 || matchDigest.length() != 0)) return;

		if (matchName.length() == 0 || matchName.equals(value))
		{
		}
		else return;

		if (matchUser.length() == 0 || matchUser.equals(params))
		{
		}
		else return;

		if (matchHost.length() == 0 || matchHost.equals(header))
		{
		}
		else return;


		if (matchDigest.length() == 0)
		{
		}
		else
		{
			CertificateStore store = new CertificateStore(null, new Object());
			try
			{
				store.setCertificateBytes(value2);
			}
			catch (ProtocolException e)
			{
			}
			if (matchDigest.equals(store.getFingerprint()))
			{
			}
			else return;

		}

		match[0] = true;
	}
	public void appendLine(String s)
	{
		// Every line is stored with a CRLF ending.
		lines.append(s + "\r\n");
	}
}
