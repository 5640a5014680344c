package ObdeLio;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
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

/**
 * The SslConnection class creates SSL client and server sockets using the configured key store and the system trust managers.
 * Certificates are reported to the user through the certificate callbacks of TlsConnection.
 */
public class SslConnection extends TlsConnection 
{
	/* the key managers, which are necessary when a private key needs to be accessed during the ssl handshake. */
	private KeyManager[] keyManagers;
	/* the trust managers, which are invoked by the system when a certificate needs to be verified. */
	private X509TrustManager[] trustManagers;
	/**
	 * Initializes the SslConnection object.
	 * @param callback The callback that will be used to communicate various events of interest to the user.
	 * @param callbackDataId An object passed on to the base connection.
	 * @exception Exception This exception is thrown if the TLS context cannot be initialized.
	 */
	public SslConnection(EventCallback callback, Object callbackDataId) throws Exception 
	{
		super(callback, callbackDataId);
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, null, null);
	}
	/**
	 * Creates the key managers from the key store. Intended for internal use only.
	 */
	public void initKeyManagers() 
	{
		// Cleared first, so that without a key store a context built afterwards gets null key
		// managers rather than ones from an earlier key store.
		this.keyManagers = null;
		if (this.keyStore==null) return;	//can't initialize without a key store.
		this.keyManagers = new X509KeyManager[1];
		this.keyManagers[(0)] = new X509KeyManager() 
		{
			// Fields are read at call time, so changes to certificate, keyAlias or keyStore after
			// this manager is built are seen by later handshakes.
			private final SslConnection connection = SslConnection.this;
			/**
			 * Returns client key alias (that is, the key alias for the local entity).
			 * @param type the key types; the alias is returned if the certificate's signature algorithm ends with one of them.
			 * @param issuers not used.
			 * @param socket not used.
			 * @return the user provided key alias.
			 */
			public String chooseClientAlias(String[] type, Principal issuers[], Socket socket) 
			{
				// JSSE calls this during a handshake that may run on its own thread. The
				// connection lock guards the settings read here.
				synchronized(connection.lock) 
				{
					if (connection.certificate==null) return null;
					String algorithm = connection.certificate.getSigAlgName();
					// For example, a signature algorithm "SHA256withRSA" ends with the key type
					// "RSA", so the user's alias is offered. Null tells JSSE that there is no
					// matching key.
					for (int i = 0;i<type.length;i++) 
					{
						if (algorithm.endsWith(type[i])) 
						{
							return connection.alias;
						}
					}
				}
				return null;
			}
			/**
			 * 
			 * @param type The type.
			 * @param issuers not used.
			 * @param socket not used.
			 * @return the user provided key alias.
			 */
			public String chooseServerAlias(String type, Principal issuers[], Socket socket) 
			{
				synchronized(connection.lock) 
				{
					if (connection.certificate==null) return null;
					String algorithm = connection.certificate.getSigAlgName();
					// Same rule as for the client alias, but with a single key type.
					if (algorithm.endsWith(type)) return connection.alias;
				}
				return null;
			}
			/**
			 * Client aliases are not listed.
			 * @return null.
			 */
			public String[] getClientAliases(java.lang.String keyType, java.security.Principal[] issuers) 
			{
				return null;
			}
			/**
			 * This is an implementation of the getCertificateChain method of the X509KeyManager interface. Used by the system to access the locally 
			 * installed certificate.
			 * @param alias The alias of the certificate to be accessed.
			 * @return the certificate chain for the key identified by the alias.
			 */
			public X509Certificate[] getCertificateChain(String alias) 
			{
				try 
				{
					// KeyStore.getCertificateChain returns null for an unknown alias, so
					// olist.length then throws. The error is recorded and surfaces at the next
					// throwPendingError.
					Certificate[] olist = connection.keyStore.getCertificateChain(alias);
					X509Certificate[] list = new X509Certificate[olist.length];
					for (int i = 0;i<olist.length;i++) 
					{
						// Any entry that is not an X509Certificate throws ClassCastException,
						// which is handled like the other failures below.
						list[i] = (X509Certificate)olist[i];
					}
					return list;
				}
				catch(Exception e) 
				{
					connection.setError(new ServiceException(e));
				}
				return null;
			}
			/**
			 * This is an implementation of the getPrivateKey method of the X509KeyManager interface. Used by the system to access the private key 
			 * associated with the alias. The key is read with the key password first, then without a password.
			 * @param alias The alias of the key to be accessed.
			 * @return the private key for the key identified by the alias.
			 */
			public java.security.PrivateKey getPrivateKey(String alias) 
			{
				try 
				{
					return (PrivateKey)connection.keyStore.getKey(alias, connection.password);
				}
				catch(Exception e) 
				{
					try 
					{
						// Second attempt for keys stored without a password. If both attempts
						// fail, only the first exception is recorded.
						return (PrivateKey)connection.keyStore.getKey(alias, null);
					}
					catch(Exception e1) 
					{
						connection.setError(new ServiceException(e));
					}
				}
				return null;
			}
			/**
			 * Server aliases are not listed.
			 * @return null.
			 */
			public String[] getServerAliases(java.lang.String keyType, java.security.Principal[] issuers) 
			{
				return null;
			}
		};
		
	}
	/**
	 * Creates the trust managers, each wrapping a system trust manager. Intended for internal use only.
	 * @exception ServiceException Thrown to indicate an error.
	 */
	public void initTrustManagers() throws ServiceException 
	{
		try 
		{
			this.trustManagers = null;
			// trustManagerAlgorithm must be set before this runs; setProviderName("*") resets it to
			// "SunX509".
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(this.trustManagerAlgorithm);
			// The typed null selects init(KeyStore) over init(ManagerFactoryParameters). A null
			// key store makes the factory use the platform's default trust store.
			KeyStore ks = null;
			tmf.init(ks);
			TrustManager[] tms = tmf.getTrustManagers();
			this.trustManagers = new X509TrustManager[tms.length]; 
			for (int i = 0;i<tms.length;i++) 
			{
				// This assumes the factory returns only X509 trust managers. Any other type fails
				// the whole method with a ServiceException.
				final X509TrustManager systemManager = (X509TrustManager)tms[i];
				this.trustManagers[i] = new X509TrustManager() 
				{
					private final X509TrustManager delegate = systemManager;
					private final SslConnection connection = SslConnection.this;
					//the system trust manager is queried first; its verdict is then passed to the user's certificate callback,
					//which decides whether the certificate is accepted.
					private void checkTrusted(X509Certificate[] chain, String authType, boolean isServerCertificate) throws CertificateException 
					  {
						// ex is non-null exactly when the system rejected the chain. It is kept so
						// it can be rethrown if the callback also rejects the chain.
						CertificateException ex = null;
						String message;
						try 
						{
							if (isServerCertificate) 
							{
								delegate.checkServerTrusted(chain, authType);
							}
							else 
							{
								delegate.checkClientTrusted(chain, authType);
							}
							message = "Certificate is trusted by the system";
						}
						catch(CertificateException e) 
						{
							ex = e;
							message = "Certificate is not trusted by the system because \""+e.getMessage()+"\"";
						}
						byte[] encoded_cert = null;
						String subjectName = "";
						String issuerName = "";
						// Only chain[0], the peer's own certificate, is reported. For a null or
						// empty chain the callback gets empty bytes and blank names.
						if (chain==null || chain.length<=0) 
						{
							encoded_cert = SharedConstants.EMPTY_BYTES;
						}
						else 
						{
							X509Certificate cert = chain[0];
							encoded_cert = ByteCodec.encodeBytes(cert.getEncoded());
							subjectName = cert.getSubjectDN().toString();
							issuerName = cert.getIssuerDN().toString();
							//a server certificate the system rejects is still trusted when it equals the certificate set by the user.
							if (isServerCertificate && ex!=null) 
							{
								// Certificate.equals compares the encoded forms, so a separately
								// parsed copy of the same certificate matches. A null
								// serverCertificate never matches.
								if (cert.equals(connection.serverCertificate)) 			//trust the certificate set by the user.
								{
									ex = null;
									message = "Certificate is trusted by the user";
								}
							}
						}
						// The callback reads the initial verdict here and may overwrite it. Its
						// value is final: it can accept a chain the system rejected or reject one
						// the system trusted.
						boolean[] accept = new boolean[1];
						accept[0] = (ex==null);
						if (isServerCertificate) 
						{
							connection.onServerCertificate(encoded_cert, subjectName, issuerName, message, accept);
							// Set only for accepted server certificates. A rejected one leaves the
							// previous value in place.
							if (accept[0]) connection.trustedCertificate = encoded_cert;
						}
						else 
						{
							connection.onClientCertificate(encoded_cert, subjectName, issuerName, message, accept);
						}
						
						if (!accept[0]) 
						{
							// The system's exception is preferred so its reason reaches the
							// handshake error. The generic one is used only when the system
							// trusted the chain and the callback refused it.
							if (ex!=null) throw ex;
							throw new CertificateException("Server not trusted by the user");
						}
					}
					/**
					* Determines if the server can be trusted. 
		 			* @param chain The chain.
		 			* @param authType The authorization type.
					*/
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
					{
						this.checkTrusted(chain, authType, true);
					}
					/**
					* Determines if the client can be trusted. 
		 			* @param chain The chain.
		 			* @param authType The authorization type. 
					*/
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
					{
						this.checkTrusted(chain, authType, false);
					}
					/**
					* Gets the accepted issuers. 
					* @return The accepted issuers. 
					*/
					public X509Certificate[] getAcceptedIssuers() 
					{
						return this.delegate.getAcceptedIssuers();
					}
				};
			}
		}
		catch(Exception e) 
		{
			throw new ServiceException(e);
		}
	}
	/**
	 * Wraps the given socket in an SSL socket for use in client mode. 
	 * @param socket The socket object to be wrapped.
	 * @exception ServiceException Thrown if the SSL socket cannot be created.
	 */
	public void wrapClientSocket(Socket socket) throws ServiceException 
	{
		// Built on first use, so the user's certificate and callback always take part.
		if (this.trustManagers==null) this.initTrustManagers();
		try 
		{
			// A new context per socket picks up the current managers. Null key managers make
			// SSLContext use the provider's default ones.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(this.keyManagers, this.trustManagers, null);
			// The socket must already be connected, since getInetAddress returns null otherwise.
			// The peer is named by its numeric address.
			String host = socket.getInetAddress().getHostAddress();
			int port = socket.getPort();
			this.debugLog("Creating SSL socket.");
			// autoClose is true, so closing the SSL socket also closes the wrapped plain socket.
			this.sslSocket = (SSLSocket)sc.getSocketFactory().createSocket(socket, host, port, true);
		}
		catch(Exception e) 
		{
			// Routed through setError because setError keeps the first error. An error recorded
			// earlier, for example by a key manager during init, is thrown in preference to this
			// one.
			this.setError(new ServiceException(e));
		}
		this.throwPendingError();
	}
	/**
	 * Sets the enabled protocols and the mode of the SSL socket.
	 * @param clientMode True means we are in client mode. False means "server mode".
	 */
	public void enableProtocols(boolean clientMode) 
	{
		// sslSocket must already be set by wrapClientSocket or attachSocket.
		String[] supportedProtocols = this.sslSocket.getSupportedProtocols();
		Vector list = new Vector();
		for (int i = 0;i<TlsConnection.TLS_PROTOCOL_MASKS.length;i++) 
		{
			if ((this.enabledProtocolMask & TlsConnection.TLS_PROTOCOL_MASKS[i])!=0) 
			{
				for (int j = 0;j<supportedProtocols.length;j++) 
				{
					// For example, mask 0xc0 with supported {"TLSv1", "TLSv1.2", "SSLv3"} enables
					// TLSv1 and TLSv1.2 but not SSLv3.
					if (TlsConnection.TLS_PROTOCOL_NAMES[i].equals(supportedProtocols[j]) || isLaterTlsVersion(TlsConnection.TLS_PROTOCOL_NAMES[i], supportedProtocols[j])) 
					{
						list.add(supportedProtocols[j]);
					}
				}
			}
		}
		this.debugLog("Enabling requested protocols.");
		// If no requested protocol is supported, the array passed here is empty.
		this.sslSocket.setEnabledProtocols((String[])list.toArray(new String[list.size()]));
		// SSLSocket rejects a mode change once the handshake has begun, so this must run before
		// performHandshake.
		this.sslSocket.setUseClientMode(clientMode);
	}
	/**
	 * Returns whether the supported protocol is a later version of TLS (such as TLSv1.2) covered by the TLSv1 setting.
	 */
	private static boolean isLaterTlsVersion(String requested, String supported) 
	{
		// For example, ("TLSv1", "TLSv1.3") gives true, while ("SSLv3", "TLSv1.2") gives false.
		return "TLSv1".equals(requested) && supported!=null && supported.startsWith("TLSv1.");
	}
	/**
	 * Creates an SSL server socket for use in server mode. 
	 * @param host not used.
	 * @param port The port to listen on.
	 * @param backlog not used.
	 * @exception ServiceException Thrown if the server socket cannot be created.
	 */
	public void createServerSocket(String host, int port, int backlog) throws ServiceException 
	{
		if (this.trustManagers==null) this.initTrustManagers();
		try 
		{
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(this.keyManagers, this.trustManagers, null);
			// Only the port is used. The socket binds to all local addresses with the factory's
			// default backlog.
			this.sslServerSocket = (SSLServerSocket)sc.getServerSocketFactory().createServerSocket(port);
		}
		catch(Exception e) 
		{
			this.setError(new ServiceException(e));
		}
		this.throwPendingError();
	}
}
