package BelveTro;

/**
 * Typed settings on top of ValueHolder. Every setter and getter may throw ProtocolException, so
 * callers must handle it even for plain values like the port.
 */
public interface SettingsAccessor extends ValueHolder {
	void setUserName(String getUserName) throws ProtocolException;
	String getUserName() throws ProtocolException;
	void setPayload(byte[] getPayload) throws ProtocolException;
	byte[] getPayload() throws ProtocolException;
	void setPassword(String getPassword) throws ProtocolException;
	String getPassword() throws ProtocolException;
	void setPort(int getPort) throws ProtocolException;
	int getPort() throws ProtocolException;
	void setTimeoutValue(int getTimeoutValue) throws ProtocolException;
	int getTimeoutValue() throws ProtocolException;
	void setMaxLength(int getMaxLength) throws ProtocolException;
	int getMaxLength() throws ProtocolException;
	void setSecure(boolean getSecure) throws ProtocolException;
	boolean isSecure() throws ProtocolException;
}
