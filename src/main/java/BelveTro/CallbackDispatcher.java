/*
 * Holds one deferred notification for a FirewallClient and delivers it later. Each queue method
 * records an event kind and its arguments in fields, and dispatch calls the owner method that
 * matches that kind, then goes back to idle. Only one event is held at a time. Queuing again
 * before dispatch replaces the kind, and any field the new kind does not set keeps its older
 * value. isIdle reports whether an event is still waiting.
 */
package BelveTro;

public class CallbackDispatcher {
	private static final int NONE = 0;
	private static final int NEED_MESSAGE = 2;
	private static final int NEED_CERT = 3;
	private static final int NEED_CONNECT = 4;
	private static final int NEED_DISCONNECT = 5;
	private static final int NEED_SSL_STATUS = 6;
	private static final int NEED_CONNECTION_STATUS = 7;

	private FirewallClient owner;
	/**
	 * Selects which owner callback dispatch makes; NONE means nothing is waiting.
	 */
	private int pendingType = NONE;

	private boolean[] pendingFlags;
	private byte[] pendingData;
	private String pendingSubject, pendingName, pendingIssuer, pendingValue;

	private ProtocolException pendingError;
	private Object pendingArg1, pendingArg2;

	public CallbackDispatcher(FirewallClient client) {
		owner = client;
	}

	public void queueConnected(ProtocolException error) {
		pendingType = NEED_CONNECT;
		pendingError = error;
	}

	public void queueDisconnected(ProtocolException error) {
		pendingType = NEED_DISCONNECT;
		pendingError = error;
	}

	public void queueServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
		pendingType = NEED_CERT;
		pendingData = certificate;
		// subject goes to pendingSubject and issuer to pendingIssuer, and notifyServerCertificate
		// receives them in that order.
		pendingSubject = subject;
		pendingIssuer = issuer;
		pendingValue = status;
		pendingFlags = accept;
	}

	public void queueMessage(String line) {
		pendingType = NEED_MESSAGE;
		pendingValue = line;
	}

	public void queueSslStatus(ProtocolException error, Object arg1, Object arg2) {
		pendingType = NEED_SSL_STATUS;
		pendingError = error;
		pendingArg1 = arg1;
		pendingArg2 = arg2;
	}

	public void dispatch() {
		// With NONE or an unknown kind, no callback is made.
		switch (pendingType) {
			case NEED_MESSAGE:
				owner.notifyMessage(pendingValue);
				break;
			case NEED_CERT:
				owner.notifyServerCertificate(pendingData, pendingSubject, pendingIssuer, pendingValue, pendingFlags);
				break;
			case NEED_CONNECT:
				owner.notifyConnected(pendingError);
				break;
			case NEED_DISCONNECT:
				owner.notifyDisconnected(pendingError);
				break;
			case NEED_SSL_STATUS:
				owner.onSslStatus(pendingError, pendingArg1, pendingArg2);
				break;
			case NEED_CONNECTION_STATUS:
				owner.notifyConnectionStatus(pendingName, pendingError);
				break;
			default:
				break;
		}
		// The reset comes after the callback returns, so if the callback throws, the event stays
		// pending.
		pendingType = NONE;
	}

	public boolean isIdle() {
		return (pendingType == NONE);
	}

}
