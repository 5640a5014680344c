package BelveTro;

/** The SSL provider that FirewallClient falls back on: the JSSE one. */
public class SecureSocketBase extends JavaSslConnection {
	/**
	 * Adds nothing to JavaSslConnection.
	 */
	public SecureSocketBase(ClientBase client, Object lock) throws Exception {
		super(client, lock);
	}
}
