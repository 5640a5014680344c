/*
 * The SSL provider ensureSslProvider tries first, built on JavaSslConnection: each callback takes
 * the shared lock and forwards to FirewallClient. Certificate prompts pass on only in client state
 * 1 or 2; log lines go to notifyMessage, handshake results to onSslStatus.
 */
package BelveTro;

public class FirewallSslConnection extends JavaSslConnection {
	private final FirewallClient firewall;

	public FirewallSslConnection(FirewallClient ctl, ClientBase c, Object lock) throws Exception {
		super(c, lock);
		this.firewall = ctl;
	}

	public void onServerCertificate(byte[] cert, String subject, String issuer, String status, boolean[] accepted) {
		synchronized (this.lock) {
			if ((FirewallClient.getState(this.firewall) == 1) || (FirewallClient.getState(this.firewall) == 2))
				firewall.notifyServerCertificate(cert, subject, issuer, status, accepted);
		}
	}

	public void log(String msg) {
		synchronized (this.lock) {
			firewall.notifyMessage(msg);
		}
	}

	public void onHandshakeFinished(ProtocolException ex, Object connection, Object socket) {
		synchronized (this.lock) {
			firewall.onSslStatus(ex, connection, socket);
		}
	}
}
