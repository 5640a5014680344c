/*
 * Builds JSSE key and trust managers and uses them to create client SSL sockets over existing
 * sockets, and SSL server sockets. initKeyManagers wraps the inherited keyStore in a key manager
 * that offers the single alias certAlias when the certificate's signature algorithm name ends with
 * a requested key type. initTrustManagers wraps each of the platform's default trust managers in a
 * UserTrustManager tied to this connection. wrapSocket and createServerSocket pass both arrays to
 * a fresh TLS SSLContext, where a null array means the context's default managers. Errors are
 * stored with setError and raised through throwPendingError.
 */
package BelveTro;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class JavaSslConnection extends SslConnection {
	
	// constructor & class vars
	public JavaSslConnection(ClientBase client, Object lock) throws Exception { 
		super(client, lock);
		// fails early when TLS is not available
		SSLContext sslContext = SSLContext.getInstance("TLS");	
		// The context is not kept; wrapSocket and createServerSocket each build their own.
		sslContext.init(null, null, null);
	}
	
	private KeyManager[] keyManagers;
	private X509TrustManager[] trustManagers;
	
	public void initKeyManagers() {
		// Cleared first, so without a keyStore the array stays null and SSLContext falls back to
		// its default key managers.
		keyManagers = null;
		if (keyStore == null) return;		
		keyManagers = new X509KeyManager[] { new X509KeyManager() {
			 public String[] getClientAliases(String keyType, Principal[] issuerPrincipals) { 
	            // No alias lists are offered, so selection goes only through the two choose
	            // methods.
	            return null;
	        } 
	        public String chooseClientAlias(String[] keyType, Principal[] issuerPrincipals, Socket socket) { 	      
				synchronized (lock) { 
					if (certificate == null) return null;
					String algorithm = certificate.getSigAlgName();
					for (int i = 0, l = keyType.length; i < l; i++) {
						// Example: a signature algorithm of "SHA256withRSA" matches key type "RSA"
						// and yields certAlias, while "EC" yields null.
						if (algorithm.endsWith(keyType[i])) return certAlias; 
					}
				}
				return null; 
	        } 
	        public String[] getServerAliases(String keyType, Principal[] issuerPrincipals) { 
	            return null;
	        } 
	        public String chooseServerAlias(String keyType, Principal[] issuerPrincipals, Socket socket) { 
        		synchronized (lock) { 
        			return certificate == null ? null : (certificate.getSigAlgName().endsWith(keyType) ? certAlias : null); 
	            } 
	        } 
	        public X509Certificate[] getCertificateChain(String alias) {
	        	try {
	        		// An unknown alias makes getCertificateChain return null. That, or a non-X.509
	        		// entry, throws here, so the error is recorded and null is returned.
	        		Certificate[] chain = keyStore.getCertificateChain(alias);	        		
	        		X509Certificate[] result = new X509Certificate[chain.length];
	        		for (int i = 0; i < chain.length; i++) result[i] = (X509Certificate) chain[i];
	        		return result;
	        	} catch (Exception ex) { 
	        		setError(new ProtocolException(ex)); 
	        	} 	        	
				return null;
	        } 
			public PrivateKey getPrivateKey(String alias) {
	        	try {
	        		// Tries storePassword first and then no password. If both fail, the first
	        		// exception is the one recorded.
	        		return (PrivateKey) keyStore.getKey(alias, storePassword);
	        	} catch (Exception ex) {
	        		try {
	        			// retry without a password
	        			return (PrivateKey) keyStore.getKey(alias, null);	
	        		} catch (Exception e2) {
	        			setError(new ProtocolException(ex)); 
	        			return null;	
	        		}		        		
	        	}
			}}};

	}

	public void initTrustManagers() throws ProtocolException {
		try {
			trustManagers = null;					    								
			TrustManagerFactory factory = TrustManagerFactory.getInstance(this.trustAlgorithm);
			// A null KeyStore makes the factory load the platform's default trust store.
			factory.init((KeyStore) null);
			TrustManager[] trustManagers = factory.getTrustManagers();
			this.trustManagers = new X509TrustManager[trustManagers.length];
			for (int i = 0; i < trustManagers.length; i++) {
				// Each factory manager is cast to X509TrustManager; a failed cast becomes a
				// ProtocolException.
				this.trustManagers[i] = new UserTrustManager(this, (X509TrustManager) trustManagers[i]);
			}
		} catch (Exception ex) { throw new ProtocolException(ex); }
	}
	
	public void wrapSocket(Socket soc) throws ProtocolException {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keyManagers, trustManagers, null);			
			String host = soc.getInetAddress().getHostAddress();
			int port = soc.getPort();
			log("Creating SSL socket.");
			// The true flag means closing sslSocket also closes soc.
			sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(soc, host, port, true);
		} catch (Exception e) { 
			setError(new ProtocolException(e)); 
		}
		// Throws any pending error, which may also have been set earlier by a key manager
		// callback.
		throwPendingError();
	}
	
	public void configureProtocols(boolean clientMode) {   	
     	Vector vector = new Vector();
     	java.util.List list1 = java.util.Arrays.asList(sslSocket.getSupportedProtocols());
		// Example: with protocolMask 0xC0, only bit 192 matches, so only TLSv1 is enabled, and
		// only if the socket supports it. Names the socket does not list are dropped, which can
		// leave an empty array.
		for (int i = 0; i < PROTOCOL_BITS.length; i++) {
			if ((protocolMask & PROTOCOL_BITS[i]) != 0) {
				if (list1.contains(PROTOCOL_NAMES[i])) vector.add(PROTOCOL_NAMES[i]);
			}
		}
		log("Enabling requested protocols.");
		sslSocket.setEnabledProtocols((String[]) vector.toArray(new String[vector.size()]));
		// Has to be set before the handshake starts; it decides which side acts as the client.
		sslSocket.setUseClientMode(clientMode);
	}
	
    public void createServerSocket(String host, int port, int backlog) throws ProtocolException {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keyManagers, trustManagers, null);	
			// Only the port is used here; host and backlog do not reach the socket.
			this.sslServerSocket = (SSLServerSocket) sslContext.getServerSocketFactory().createServerSocket(port);
		} catch (Exception e) {
			setError(new ProtocolException(e)); 
		}
		throwPendingError();
	}	

}
