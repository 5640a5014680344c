package BelveTro;

/**
 * Typed settings on top of ValueHolder. Every setter and getter may throw ProtocolException, so
 * callers must handle it even for plain values like the cipher strength.
 */
public interface SettingsAccessor extends ValueHolder {
	void setSslProviderName(String name) throws ProtocolException;
	String getSslProviderName() throws ProtocolException;
	void setAcceptedServerCertificate(byte[] certificate) throws ProtocolException;
	byte[] getCertStore() throws ProtocolException;
	void setCertSubject(String subject) throws ProtocolException;
	String getCertSubject() throws ProtocolException;
	void setSslCipherStrength(int strength) throws ProtocolException;
	int getSslCipherStrength() throws ProtocolException;
	void setSslEnabledProtocols(int protocols) throws ProtocolException;
	int getSslEnabledProtocols() throws ProtocolException;
	void setSslSecurityFlags(int flags) throws ProtocolException;
	int getSslSecurityFlags() throws ProtocolException;
	void setSecure(boolean getSecure) throws ProtocolException;
	boolean isSecure() throws ProtocolException;
}
