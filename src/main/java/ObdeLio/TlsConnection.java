package ObdeLio;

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

/**
 * Base class for SSL connections. It holds the connection settings, performs the handshake and reports certificates and 
 * errors through overridable callbacks. Subclasses create the actual SSL sockets.
 */
public class TlsConnection extends CertStoreBase 
{
	/**
	 * These are parallel arrays. Entry i is enabled when enabledProtocolMask has any bit of
	 * TLS_PROTOCOL_MASKS[i] set. For example, 0x40 still selects "TLSv1", and the default 0xFF
	 * selects every entry.
	 */
	public static final String[] TLS_PROTOCOL_NAMES = { "TLSv1", "SSLv3", "SSLv2", "" };
	public static final int[] TLS_PROTOCOL_MASKS = { 0xc0, 0x30, 0x0c, 0x03 };
	/**
	 * The name of the provider. "*" resets the key and trust manager algorithms to their defaults.
	 */
	public String providerName = "";
	/**
	 * The key manager algorithm. 
	 */
	public String keyManagerAlgorithm = "SunX509";
	/**
	 * The trust manager algorithm. 
	 */
	public String trustManagerAlgorithm = "SunX509";
	public ServiceException lastError;
	
	public int cipherStrength = 40;
	public int enabledProtocolMask = 0xFF;
	/**
	 * A certificate set by the user; a server certificate equal to it is trusted even if the system does not trust it.
	 */
	public X509Certificate serverCertificate = null;
	/**
	 * The bytes of the last server certificate accepted during a certificate check.
	 */
	public byte[] trustedCertificate = SharedConstants.EMPTY_BYTES;
	public EventCallback callback;
	public Socket socket;
	public SSLSocket sslSocket;
	public SSLServerSocket sslServerSocket;


  /**
   * Initializes the TlsConnection object.
   * @param callback The callback that will be used to communicate various events of interest to the user.
   * @param callbackDataId An object passed on to the base connection.
   */
	public TlsConnection(EventCallback callback, Object callbackDataId) 
	{
		super(callbackDataId);
		this.callback = callback;
	}
	/**
	 * Initializes the TlsConnection object without a callback.
	 */
	public TlsConnection() throws Exception 
	{
		super(null);
		this.callback = null;
	}
	/**
	 * Creates the key managers. Does nothing here; subclasses override it.
	 */
	public void initKeyManagers() 
	{
		
	}
	/**
	 * Creates the trust managers. Does nothing here; subclasses override it.
	 * @exception ServiceException Thrown to indicate an error.
	 */
	public void initTrustManagers() throws ServiceException 
	{
		
	}
	/**
	 * Wraps a socket for use in client mode. Does nothing here; subclasses override it.
	 * @param socket The socket object to be wrapped.
	 * @exception ServiceException Thrown to indicate an error.
	 */
	public void wrapClientSocket(Socket socket) throws ServiceException 
	{
		
	}
	/**
	 * Sets the enabled protocols. Does nothing here; subclasses override it.
	 * @param clientMode True means we are in client mode. False means "server mode".
	 */
	public void enableProtocols(boolean clientMode) 
	{
		
	}
	/**
	 * Creates the server socket. Does nothing here; subclasses override it.
	 * @exception ServiceException Thrown to indicate an error.
	 */
	public void createServerSocket(String host, int port, int backlog) throws ServiceException 
	{
		
	}
	/**
	 * Sets an error inside the TlsConnection; the first error is kept until it is thrown. Passing null clears it. For internal use only.
	 * @param error The error to be set on the instance.
	 */
	public void setError(ServiceException error) 
	{
		// For example, setting A and then B keeps A, while null and then B leaves B.
		if (error==null || this.lastError==null) this.lastError = error;
	}
	/**
	 * Logs, clears and throws the pending error, if any.
	 * @exception ServiceException the pending error.
	 */
	public void throwPendingError() throws ServiceException 
	{
		if (this.lastError==null) return;
		this.debugLog(this.lastError.getMessage());
		ServiceException e = this.lastError;
		// Cleared before throwing, so a later call does not throw the same error again.
		this.lastError = null;
		throw e;
	}
	/**
	 * Sets the provider name and rebuilds the key and trust managers.
	 * @param providerName a new value for the provider name; null is taken as an empty string.
	 * @exception ServiceException Thrown if the managers cannot be created.
	 */
	public void setProviderName(String providerName) throws ServiceException 
	{
		this.providerName = ((providerName == null)?"":providerName);
		this.setProvider(this.providerName);
		// The reset happens before the rebuild below, so the new trust managers use the default
		// algorithm.
		if (this.providerName.equals("*")) 
		{
			this.keyManagerAlgorithm = "SunX509";
			this.trustManagerAlgorithm = "SunX509";
		}
		//both managers are always rebuilt; the first error is thrown afterwards.
		Exception error = null;
		try 
		{
			this.initKeyManagers();
		}
		catch(Exception e) 
		{
			if (error==null) error = e;
		}
		try 
		{
			this.initTrustManagers();
		}
		catch(Exception e) 
		{
			if (error==null) error = e;
		}
		// The original exception is wrapped, so callers always see a ServiceException.
		if (error!=null) throw new ServiceException(error);
	}
	/**
	 * Sets the certificate store type.
	 * @param type The value for the store type.
	 * @exception ServiceException If a problem occurs while attempting to set the property's value.
	 */
	public void setCertStoreType(int type) throws ServiceException 
	{
		this.setStoreType(type);
	}
	/**
	 * @return The certificate store type of the base connection.
	 */
	public int getCertStoreType() 
	{
		return super.sourceType;
	}
	/**
	 * Initializes the object with the data in the given byte array and rebuilds the key and trust managers.
	 * @param data The data from which to initialize the component's settings.
	 * @exception ServiceException Thrown if the data cannot be loaded or the managers cannot be created.
	 */
	public void initFromBytes(byte[] data) throws ServiceException 
	{
		super.setStoreBytes(data);
		// Rebuilt after the import so the managers reflect the loaded settings. If the import
		// throws, the old managers remain.
		this.initKeyManagers();
		this.initTrustManagers();
	}
	/**
	 * Initializes the object with part of the given byte array and rebuilds the key and trust managers.
	 * @param data The data from which to initialize the component's settings.
	 * @param start the start position in the array.
	 * @param length the number of bytes to process.
	 * @exception ServiceException Thrown if the data cannot be loaded or the managers cannot be created.
	 */
	public void initFromBytesRange(byte[] data, int start, int length) throws ServiceException 
	{
		super.setStoreBytes(data, start, length);
		this.initKeyManagers();
		this.initTrustManagers();
	}
	/**
	 * Returns the data currently associated with the object as a byte array.
	 * @return the object's associated data.
	 */
	public byte[] getRawData() 
	{
		// The inherited array is returned without copying, so changes made by the caller affect
		// the connection's data.
		return super.storeBytes;
	}
	/**
	 * Sets the certificate store password.
	 * @param password the certificate store password.
	 * @exception ServiceException Thrown if the password cannot be set.
	 */
	public void setCertStorePassword(String password) throws ServiceException 
	{
		super.setPassword(password);
	}
	/**
	 * @return The certificate store password.
	 */
	public String getCertStorePassword() 
	{
		return super.getPasswordString();
	}
	/**
	 * Selects the certificate by subject, ignoring errors, then rebuilds the key and trust managers. 
	 * @param subject The subject.
	 * @exception ServiceException Thrown if the managers cannot be created.
	 */
	public void setCertSubject(String subject) throws ServiceException 
	{
		try 
		{
			super.setName(subject);
		}
    catch (ServiceException ex) 
		{
		}
		// Because lookup errors are ignored, the managers are rebuilt from whatever key store is
		// then present. initKeyManagers leaves none when that store is null.
		this.initKeyManagers();
		this.initTrustManagers();
	}
	/**
	 * @return The subject name of the certificate.
	 */
	public String getCertSubject() 
	{
		return super.getSubjectName();
	}
	/**
	 * Sets the certificate the user trusts from the given data.
	 * @param data The certificate data.
	 * @exception ServiceException Thrown if the certificate cannot be parsed.
	 */
	public void parseEncodedCertificate(byte[] data) throws ServiceException 
	{
		this.parseCertificate(ByteCodec.copyBytes(data));
	}
	/**
	 * Sets the certificate the user trusts from part of the given data.
	 * @param data The certificate data.
	 * @param start The start index in the buffer.
	 * @param length The number of bytes in the buffer to use.
	 * @exception ServiceException Thrown if the certificate cannot be parsed.
	 */
	public void parseCertificateRange(byte[] data, int start, int length) throws ServiceException 
	{
		this.parseCertificate(ByteCodec.copyRange(data, start, length));
	}
	/**
	 * Parses an X.509 certificate from the given data and stores it as the certificate the user trusts.
	 * @param data The certificate data.
	 * @exception ServiceException Thrown if the certificate cannot be parsed.
	 */
	private void parseCertificate(byte[] data) throws ServiceException 
	{
		try 
		{
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream stream = new ByteArrayInputStream(ByteCodec.decodeBytes(data));
			// Replaces any earlier trusted certificate. On a parse failure this line is not
			// reached, so the previous certificate stays.
			this.serverCertificate = (X509Certificate)factory.generateCertificate(stream);
		}
		catch(Exception e) 
		{
			throw new ServiceException(e);
		}
	}
	/**
	 * Gets the DER encoded bytes of the certificate the user trusts.
	 * @return The certificate bytes, or the empty bytes if there is none. 
	 */
	public byte[] getCertificateBytes() 
	{
		try 
		{
			return this.serverCertificate.getEncoded();
		}
		catch(Exception e) 
		{
			return SharedConstants.EMPTY_BYTES;
		}
	}
	/**
	 * Wraps a plain socket in an SSL socket and performs the handshake.
	 * @param socket The socket to be wrapped.
	 * @param clientMode true for client mode, false for server mode.
	 * @param blocking true if the call should wait for the handshake to finish.
	 * @exception ServiceException Thrown if the socket cannot be wrapped or the handshake fails.
	 * @return The SSL socket.
	 */
	public Socket connectSocket(Socket socket, boolean clientMode, boolean blocking) throws ServiceException 
	{
		this.socket = socket;
		// Order matters: wrap first, then set protocols and mode, then handshake. Mode and
		// protocols cannot change once the handshake has started.
		this.wrapClientSocket(this.socket);
		this.enableProtocols(clientMode);
		this.performHandshake(blocking);
		return this.sslSocket;
	}
	/**
	 * Every caller holds lock, which notifyAll requires. The flag makes this run once, so onHandshakeDone
	 * is reported a single time, with null on success.
	 */
	private void signalHandshakeDone(final boolean[] handshakeDone) 
	{
		if (handshakeDone[0]) return;
		handshakeDone[0] = true;
		this.onHandshakeDone(this.lastError, this.socket, this.sslSocket);
		this.lock.notifyAll();
	}
	/**
	 * Uses an existing SSL socket and performs the handshake on it.
	 * @param socket The SSL socket to use.
	 * @param blocking true if the call should wait for the handshake to finish.
	 * @exception ServiceException A ServiceException.
	 */
	public void attachSocket(java.net.Socket socket, boolean blocking) throws ServiceException 
	{
		// A plain socket makes this cast throw ClassCastException, so check it with isSslSocket
		// first.
		this.sslSocket = (SSLSocket)socket;
		this.performHandshake(blocking);
	}
	/**
	 * perform the handshake. 
	 * @param blocking true if the call should wait for the handshake to finish.
	 * @exception ServiceException A ServiceException.
	 */
  public void performHandshake(boolean blocking) throws ServiceException 
  {
		// Shared with the listener and the handshake thread. It is read and written only while
		// holding lock.
		final boolean[] handshakeDone = { false };
		try 
		{
			// Registered before startHandshake, so a completion cannot happen before anyone is
			// listening.
			this.sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() 
			{
				private final TlsConnection connection = TlsConnection.this;
				private final boolean[] done = handshakeDone;
			  public void handshakeCompleted(HandshakeCompletedEvent event) 
			  {
			    synchronized(this.connection.lock) 
			    {
			    	TlsConnection.completeHandshake(this.connection, this.done);
			    }
			  }
			});
			this.debugLog("Starting handshake sequence.");
			// With a callback, the handshake runs on its own thread and the caller pumps events
			// through processEvents. Without one, it runs on the calling thread.
			if (this.callback!=null) 
			{
				new Thread() 
				{
					private final TlsConnection connection = TlsConnection.this;
					private final boolean[] done = handshakeDone;
					public void run() 
					{
						try 
						{
							this.connection.sslSocket.startHandshake();
						}
						catch(IOException e) 
						{
							synchronized(this.connection.lock) 
							{
								// This thread cannot throw to the caller, so the error is recorded
								// and reported through onHandshakeDone. It stays pending until the next
								// throwPendingError.
								this.connection.setError(new ErrorInfo(13003, "Cannot conclude ssl handshake. Cause: "+e.getMessage()+"."));
								TlsConnection.completeHandshake(this.connection, this.done);
							}
						}
					}
				}.start();
			}
			else 
			{
				this.sslSocket.startHandshake();	//call should block until handshake is done. 
			}
		}
		catch(IOException e) 
		{
			synchronized(this.lock) 
			{
				this.setError(new ErrorInfo(13003, "Cannot conclude ssl handshake. Cause: "+e.getMessage()+"."));
				// Done is signalled before throwing, so onHandshakeDone still sees the error before
				// throwPendingError clears and throws it.
				this.signalHandshakeDone(handshakeDone);
				this.throwPendingError();
			}
		}
		// Non-blocking callers return at once, and completion is reported only through onHandshakeDone.
		if (!blocking) return;
		synchronized(this.lock) 
		{
			while(!handshakeDone[0]) 
			{
				if (this.callback!=null) 
				{
					this.callback.processEvents();
				}
				else 
				{
					try 
					{
						// wait releases lock so the listener can set the flag. The 100 ms limit
						// rechecks the flag periodically. Interrupts are ignored and the loop
						// keeps waiting.
						this.lock.wait(100);
					}
					catch(InterruptedException e) 
					{
					}
				}
			}
		}
		this.debugLog("Finishing handshake sequence.");
	}
	/**
	 * Creates an SSL server socket. 
	 * @param host The host passed to createServerSocket.
	 * @param port The port to listen on.
	 * @param backlog The value passed to createServerSocket.
	 * @param needClientAuth true if the server will require client certificates.
	 * @exception ServiceException A ServiceException.
	 * @return The server socket for accepting connections.
	 */
	public ServerSocket listen(String host, int port, int backlog, boolean needClientAuth) throws ServiceException 
	{
		this.createServerSocket(host, port, backlog);
		// Needs the sslServerSocket set by createServerSocket. A failure there has already thrown
		// before this line.
		this.setNeedClientAuth(needClientAuth);
		return this.sslServerSocket;
	}
	/**
	 * Sets a flag as to whether we should indicate that the server socket requires client authentication. 
	 * @param requireAuthentication true if the server will require client certificates.
	 * @exception ServiceException A ServiceException.
	 */
	public void setNeedClientAuth(boolean requireAuthentication) throws ServiceException 
	{
		try 
		{
			// If no server socket was created, the NullPointerException is wrapped in a
			// ServiceException.
			this.sslServerSocket.setNeedClientAuth(requireAuthentication);
		}
		catch(Exception e) 
		{
			throw new ServiceException(e);
		}
	}
	/**
	 * Gets whether the underlying socket is an ssl socket.
	 * @param socket The socket to check.
	 * @return A boolean indicating whether the socket is an ssl socket or not. 
	 */
	public boolean isSslSocket(Socket socket) 
	{
		return (socket instanceof SSLSocket);
	}
	/**
	 * The callback method invoked when the server's certificate is checked. This method allows the user to decide 
	 * whether to trust the certificate being received from the server.
	 * @param encodedCertificate The certificate bytes received from the server.
	 * @param subjectName The subject's distinguished name.
	 * @param issuerName The issuer's distinguished name.
	 * @param status A text describing whether the certificate is trusted.
	 * @param accept On entry, whether the certificate is trusted; set accept[0] to decide whether the connection is trusted.
	 */
	public void onServerCertificate(byte[] encodedCertificate, String subjectName, String issuerName, String status, boolean[] accept) 
	{
		//default implementation does nothing
	}
  /**
   * The callback method invoked when the client certificate is checked.
   * @param encodedCertificate The certificate bytes received from the client.
   * @param subjectName The subject's distinguished name.
   * @param issuerName The issuer's distinguished name.
   * @param status A text describing whether the certificate is trusted.
   * @param accept On entry, whether the certificate is trusted; set accept[0] to decide whether the connection is trusted.
   */
	public void onClientCertificate(byte[] encodedCertificate, String subjectName, String issuerName, String status, boolean[] accept) 
	{
		//default implementation does nothing
	}
	/**
	 * The callback method invoked when debugging information pertaining to the component is available. 
	 * @param data The data to be logged.
	 */
	public void debugLog(String data) 
	{
		//default implementation does nothing
	}
	/**
	 * The callback method invoked when the handshake has finished, with the pending error, if any.
	 * @param error The pending error, or null.
	 * @param plainSocket The plain socket.
	 * @param sslSocket The SSL socket.
	 */
	public void onHandshakeDone(ServiceException error, Object plainSocket, Object sslSocket) 
	{
		//default implementation does nothing
	}
	/**
	 * 
	 * @param connection The connection to attach on. 
	 * @param handshakeDone boolean[] to be notified of completion.
	 */
	public static void completeHandshake(TlsConnection connection, boolean[] handshakeDone) 
	{
		// Used by the listener and the handshake thread. The caller must hold connection.lock.
		connection.signalHandshakeDone(handshakeDone);
	}
}
