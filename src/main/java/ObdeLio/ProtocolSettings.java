/*
 * Declares the secure-connection settings a protocol component exposes on top of BaseSettings: an
 * SSL provider name, a certificate store held as raw bytes plus a certificate subject, a cipher
 * strength, and enabled-protocol and security-flag values held as ints. It also declares an on/off
 * secure switch. Each property is a getter/setter pair, and every accessor may throw
 * CoreException.
 */
package ObdeLio;

public abstract interface ProtocolSettings extends BaseSettings {
    
    public abstract void setSslProvider(String provider) throws CoreException;
    public abstract String getSslProvider() throws CoreException;

    public abstract void setSslCertStore(byte[] store) throws CoreException;
    public abstract byte[] getSslCertStore() throws CoreException;

    public abstract void setSslCertSubject(String subject) throws CoreException;
    public abstract String getSslCertSubject() throws CoreException;

    public abstract void setSslCipherStrength(int newValue) throws CoreException;
    public abstract int getSslCipherStrength() throws CoreException;

    public abstract void setSslEnabledProtocols(int newValue) throws CoreException;
    public abstract int getSslEnabledProtocols() throws CoreException;

    public abstract void setSslSecurityFlags(int newValue) throws CoreException;
    public abstract int getSslSecurityFlags() throws CoreException;

    public abstract void setSecure(boolean newValue) throws CoreException;
    public abstract boolean isSecure() throws CoreException;

}
