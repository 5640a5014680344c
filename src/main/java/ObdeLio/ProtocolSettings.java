package ObdeLio;

public abstract interface ProtocolSettings extends BaseSettings {
    
    public abstract void setUser(String user) throws CoreException;
    public abstract String getUser() throws CoreException;

    public abstract void setKey(byte[] key) throws CoreException;
    public abstract byte[] getKey() throws CoreException;

    public abstract void setHost(String host) throws CoreException;
    public abstract String getHost() throws CoreException;

    public abstract void setPort(int newValue) throws CoreException;
    public abstract int getPort() throws CoreException;

    public abstract void setTimeoutValue(int newValue) throws CoreException;
    public abstract int getTimeoutValue() throws CoreException;

    public abstract void setBufferSize(int newValue) throws CoreException;
    public abstract int getBufferSize() throws CoreException;

    public abstract void setSecure(boolean newValue) throws CoreException;
    public abstract boolean isSecure() throws CoreException;

}
