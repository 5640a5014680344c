/*
 * Base for TLS connection setup. It holds the SSL socket, server socket, protocol mask, accepted
 * certificate and one pending error, plus empty hooks for manager setup, socket wrapping, protocol
 * selection, logging and certificate callbacks that subclasses override. connectSocket calls
 * wrapSocket, configureProtocols and startHandshake in that order, and listen calls
 * createServerSocket and then setClientAuth. Errors from callbacks and threads are parked with
 * setError and surface later through throwPendingError. The store and certificate setters rebuild
 * the key and trust managers afterwards, and the shared lock is notified when a handshake
 * finishes.
 */
package BelveTro;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public class SslConnection extends KeyStoreBase {

	public SslConnection(ClientBase listener, Object lock) { 
		super(lock);
		// With a null context, startHandshake runs the handshake on the caller's thread and pumps
		// no events while waiting.
		this.context=listener;
	}

	public SslConnection() throws Exception {
		super(null);
		this.context=null;
	}

	public ClientBase context;
	public SSLSocket sslSocket;
	public SSLServerSocket sslServerSocket;
	public static final String[] PROTOCOL_NAMES = {"TLSv1", "SSLv3", "SSLv2", ""};
	/**
	 * Each entry enables the PROTOCOL_NAMES entry at the same index in configureProtocols, so the
	 * default mask 0xFF selects all four.
	 */
	public static final int[] PROTOCOL_BITS = {192, 48, 12, 3};

	public String providerName = "";
	public String keyAlgorithm = "SunX509";
	public String trustAlgorithm = "SunX509"; 
	public int exportBits = 40;

	public ProtocolException pendingError;
	public int protocolMask = 0xFF;
	public X509Certificate acceptedCertificate = null;
	
	public Socket socket;
	public byte[] trustedCertificate=ProtocolConstants.EMPTY;
	
	
	public void initKeyManagers() {}
	public void initTrustManagers() throws ProtocolException {}
	public void wrapSocket(Socket soc) throws ProtocolException {}
	public void configureProtocols(boolean clientMode) {}
	
    public void createServerSocket(String host, int port, int backlog) throws ProtocolException {}

	// keeps the first error until it is thrown; null clears it
	public void setError(ProtocolException ex) {
		// Example: setError(a) then setError(b) keeps a, and only setError(null) clears it.
		if (ex==null || pendingError==null) pendingError=ex;
	}

	public void throwPendingError() throws ProtocolException {
		if (pendingError != null) {
			ProtocolException ex = pendingError;
			log(pendingError.getMessage());
			// Cleared before throwing, so the next call finds nothing pending.
			pendingError = null;
			throw ex;
		}
	}
		
	public void setProviderName(String name) throws ProtocolException {
		providerName = name == null ? "" : name;
		setProvider(providerName);
		if (providerName.equals("*")) {
				keyAlgorithm = "SunX509";
				trustAlgorithm = "SunX509";		
		}
			// Both managers are rebuilt after any provider change. A key error is thrown in
			// preference to a trust error, but both rebuilds are attempted.
			Exception keyEx = null, trustEx = null;
			try { 
				initKeyManagers(); 
			} catch (Exception ke) { 
				if (keyEx == null) keyEx = ke;
			}
			try { 
				initTrustManagers(); 
			} catch (Exception te) { 
				if (trustEx == null) trustEx = te;
			}					
 			if (keyEx != null) throw new ProtocolException(keyEx);
 			if (trustEx != null) throw new ProtocolException(trustEx);
	}

	public void setMode(int mode) throws ProtocolException {
		setStoreType(mode);
	}

	public int getMode() {
		return this.storeMode;
	}

	public void initFromStore(byte[] store) throws ProtocolException {
		setStoreBytes(store);
		initKeyManagers();
		initTrustManagers();
	}
	
	public void initFromStoreRange(byte[] p, int v, int r) throws ProtocolException {
		setStoreRange(p, v, r); 
		initKeyManagers();
		initTrustManagers();
	}
	
	public void setKeyPassword(String pass) throws ProtocolException {
		setStorePassword(pass);		
	}

	public byte[] getStore() { 
		return this.storePath; 
	}

	public String getPassword() { 
		return this.getStorePasswordText(); 
	}
	
	public void initFromCertificateName(String name) throws ProtocolException {
		try { 
			this.setCertificateName(name); 
		} catch (ProtocolException ex) {}
		initKeyManagers();
		initTrustManagers();
	}
	
	public String getCertificateSubject() {
		return this.getSubjectName();
	}

	private void parseCertificate(byte[] ba) throws ProtocolException {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// If parsing fails, acceptedCertificate keeps its previous value because the
			// assignment never happens.
			acceptedCertificate = (X509Certificate) 
				cf.generateCertificate(new ByteArrayInputStream(TextCodec.decode(ba)));
		} catch (Exception ex) {
			throw new ProtocolException(ex);
		}				
	}
	
	public void setAcceptedCertificate(byte[] s) throws ProtocolException {
		parseCertificate(TextCodec.normalize(s));
	}
	
	public void setAcceptedCertificateRange(byte[] s, int v, int r) throws ProtocolException {
		parseCertificate(TextCodec.slice(s, v, r));
	}
		
	public byte[] getAcceptedCertificateEncoded() {
		try {
			// With no accepted certificate the call throws and an empty array is returned.
			return acceptedCertificate.getEncoded();
		} catch (Exception ex) {
			return ProtocolConstants.EMPTY;
		}
	}
	
	public Socket connectSocket(Socket socket, boolean clientMode, boolean authenticateServer) throws ProtocolException {
		this.socket = socket;
    	// The order matters, because configureProtocols and startHandshake both use the sslSocket
    	// that wrapSocket creates. The plain socket is kept for onHandshakeFinished.
    	wrapSocket(socket);
		configureProtocols(clientMode);
    	startHandshake(authenticateServer);
    	return sslSocket;
	}
	
    private void finishHandshake(boolean[] isReady) {
    	// The flag makes this run once, even if both the listener and an error path reach it.
    	// Callers hold the lock, which notifyAll requires.
    	if (isReady[0]) return;
    	isReady[0] = true;
    	this.onHandshakeFinished(pendingError, socket, sslSocket);
    	this.lock.notifyAll();    	
    }
    
    public void useSocket(Socket socket, boolean authenticateServer) throws ProtocolException {
    	// Throws ClassCastException if the socket is not an SSLSocket.
    	sslSocket = (SSLSocket) socket;
    	startHandshake(authenticateServer);
    }
    
    public void startHandshake(boolean authenticateServer) throws ProtocolException {
		final boolean[] done = {false};
		try {        			
			sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
				public void handshakeCompleted(HandshakeCompletedEvent evt) { 
					synchronized (lock) {
						finishHandshake(done);
					}
				}});
			this.log("Starting handshake sequence.");
			if (context != null) {
				// With a context, the handshake runs on a new thread and this method continues. A
				// failure there is recorded as error 13003 and still finishes the handshake.
				new Thread() {
					public void run() { 	
						try {
							sslSocket.startHandshake();							
						} catch (IOException ex) {
							synchronized (lock) {
								setError(new ControlException(13003, "Cannot conclude ssl handshake. Cause: " + ex.getMessage() + "."));
								finishHandshake(done);
							}		
						}					
					}
				}.start();					
			} else sslSocket.startHandshake();
		} catch (IOException ex) {
			// Failure on the caller's thread: record the error, finish so waiters wake, and throw
			// it at once.
			synchronized (lock) {
				setError(new ControlException(13003, "Cannot conclude ssl handshake. Cause: " + ex.getMessage() + "."));
				finishHandshake(done);				
				throwPendingError();
			}		
		}
		// Returns without waiting; with a context, the handshake may still be running in the
		// background.
		if (!authenticateServer) {
			return;						
		}			
		synchronized (lock) {
			// Waits in 100 ms steps, pumping context events each turn, until the listener or an
			// error path sets done. Interrupts are ignored, and an error from the thread is not
			// thrown here but handed to onHandshakeFinished.
			while (!done[0]) {
				if (context != null) context.processEvents(); 
				try {
					lock.wait(100);
				} catch (InterruptedException ex) { }
			}
		}
		this.log("Finishing handshake sequence.");
	}
	
    public ServerSocket listen(String listeningHost, int listeningPort, int backlog, boolean invokeCertificateAuth) throws ProtocolException {
    	createServerSocket(listeningHost, listeningPort, backlog);
    	setClientAuth(invokeCertificateAuth);
    	return sslServerSocket;
    }
    
	public void setClientAuth(boolean method) throws ProtocolException {
		try {
			// true makes the server require a client certificate; any failure is wrapped in a
			// ProtocolException.
			sslServerSocket.setNeedClientAuth(method); 
		} catch (Exception ex) { 
			throw new ProtocolException(ex);
		}
	}    

	public boolean isSslSocket(Socket socket) {
		return socket instanceof SSLSocket;
	}
	
	// hooks for subclasses
	public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {}
	public void onClientCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {}
	public void log(String message) {}
	public void onHandshakeFinished(ProtocolException ex, Object socket, Object sslSocket) {}
}
