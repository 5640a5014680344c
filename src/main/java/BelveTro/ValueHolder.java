/*
 * Value access, plus certificate store type and password.
 */
package BelveTro;

public interface ValueHolder {
	int getCertStoreType();
	void setValue(Object v) throws ProtocolException;
	Object getValue() throws ProtocolException;

	String getCertStorePassword();
}
