/*
 * Opens a socket connection through SocketTransport, either straight to the remote host or through
 * an HTTP CONNECT tunnel or a SOCKS4, SOCKS4a or SOCKS5 server, and can run an SSL handshake
 * before it reports the connection to a ConnectionListener. setActive and applyConnection set
 * state 1 and start the transport. The transport's callbacks onConnectDone and onDataIn then drive
 * the firewall exchange, and continueConnect applies the SSL start mode before setConnectResult
 * sets state 2. These callbacks share state, negotiationStep, phase and closeMode under
 * super.lock. Callbacks that arrive off the worker thread are queued in eventQueue and replayed on
 * it.
 */
package ObdeLio;

import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Is its own SslListener and the receiver of every transport callback. The consumer given to the
 * constructor gets connection events if it is a ConnectionListener and SSL events if it is an
 * SslListener.
 */
public class FirewallControl extends EventCallback implements ProtocolSettings, SslListener
{
   /**
    * Values for firewallType. onConnectDone uses it to pick the negotiation to start and onDataIn
    * to pick the reply handler. For any value other than FIREWALL_NONE, applyConnection points the
    * transport at firewallHost and firewallPort.
    */
   public static final int FIREWALL_NONE = 0;
   public static final int FIREWALL_TUNNEL = 1;
   public static final int FIREWALL_SOCKS4 = 2;
   public static final int FIREWALL_SOCKS5 = 3;
   public static final int FIREWALL_SOCKS4A = 4;

   /**
    * Indexed directly by the SOCKS5 reply code in handleSocksPhase. Entry 0 is never shown because
    * code 0 means success. A code above 8, or a byte of 128 or more that reads as negative, falls
    * outside the array and is reported as Unassigned.
    */
   private static final String[] SOCKS5_REPLY_MESSAGES = {"", "General SOCKS server failure.", "Connection not allowed by ruleset.", "Network unreachable.", "Host unreachable.", "Connection refused.", "TTL expired.", "Command not supported.", "Address type not supported.",};

   /**
    * Indexed by the SOCKS4 reply code minus 90, so code 91 maps to entry 1. Code 90 means granted
    * and never reaches the lookup. Codes outside 91 to 93 give an out-of-range index, which
    * handleSocks4Reply reports as not known.
    */
   private static final String[] SOCKS4_REPLY_MESSAGES = {"", "Request rejected or failed.", "Request rejected because SOCKS server cannot connect to identd on the client.", "Request rejected because the client program and identd report different user-ids.",};

   // 0 idle, 1 connecting, 2 connected, 3 disconnecting
   private int state = 0;
   // SOCKS5: 1 method selection, 2 authentication, 3 connect reply, 4 reading the reply address
   private int negotiationStep = 0;
   // 1 when the caller waits for the connection change, 2 otherwise
   private int closeMode;
   /**
    * autoFlush, lineTerminator and maxLineLength hold what the caller asked for. They reach the
    * transport at once only while connected; otherwise notifyReady applies them when negotiation
    * ends, because negotiation sets its own read lengths and terminator.
    */
   public boolean autoFlush = true;
   public byte[] lineTerminator = SharedConstants.EMPTY_BYTES;
   public int maxLineLength = 2048;
   /**
    * remoteHost and remotePort name the final destination. sendSocks4Request may replace
    * remoteHost with its resolved numeric address, and a SOCKS5 listener overwrites both with the
    * peer address from the second BIND reply.
    */
   public int remotePort;
   public String remoteHost = "";
   /**
    * Filled from the first SOCKS5 BIND reply in listener mode. While connected, getLocalHost and
    * getLocalPort report these values, when set, instead of the transport's own address.
    */
   private int proxyPort;
   private String proxyHost = "";
   /**
    * Text of the SOCKS5 reply address being assembled. null means the address is not kept, as in
    * connect mode. Otherwise a trailing dot marks IPv4, an empty string marks a domain name and
    * anything else marks IPv6.
    */
   private String pendingHost;
   private SocketTransport transport;
   public int firewallType = FIREWALL_NONE;
   public int firewallPort;
   public String firewallHost = "";
   public String firewallUser = "";
   public String firewallPassword = "";
   /**
    * Credential for the Proxy-authorization header of the tunnel CONNECT request. updateProxyAuth
    * recomputes it whenever firewallUser or firewallPassword is set, so a value from setProxyAuth
    * lasts only until the next such call.
    */
   public String proxyAuthBase64 = "";
   /**
    * Extra bytes that sendConnectRequest sends after the request line and auth header and before
    * the closing CRLF. Under HTTP they must therefore be complete header lines, each ending in
    * CRLF.
    */
   public byte[] requestData = SharedConstants.EMPTY_BYTES;
   /**
    * inputBuffer gathers the pieces of the tunnel's first reply line. replyBuffer then holds that
    * status line without a trailing CR and is quoted in firewall error messages.
    */
   private LineBuffer inputBuffer = new LineBuffer();
   private byte[] replyBuffer;
   /**
    * When true, a SOCKS5 firewall gets a BIND request instead of CONNECT, and the connection
    * completes only after a second reply names the peer.
    */
   public boolean firewallListener = false;
   /**
    * Holds callbacks that arrive on a thread other than workerThread. dispatchAll replays them on
    * the worker from waitForEvents and endBlockingCall.
    */
   private EventDispatcher eventQueue;
   /**
    * Created on first need by ensureSslHelper and kept for later connections.
    */
   private TlsConnection sslHelper;
   /**
    * AUTOMATIC is turned into IMPLICIT at connect time. IMPLICIT runs the handshake right after
    * the firewall exchange. EXPLICIT with phase 1 first lets filterData exchange plain data in
    * phase 2, with phase 2 runs the handshake, and with any other phase connects without one. NONE
    * reports connected without SSL.
    */
   public static final int SSL_STARTMODE_AUTOMATIC = 0;
   public static final int SSL_STARTMODE_IMPLICIT = 1;
   public static final int SSL_STARTMODE_EXPLICIT = 2;
   public static final int SSL_STARTMODE_NONE = 3;
   // 2 while data is filtered before the SSL handshake, 3 once the handshake has finished
   public int phase;
   public int sslStartMode = SSL_STARTMODE_NONE;
   /**
    * Copy of sslStartMode that updateEffectiveStartMode fixes at each connect, so a change to
    * sslStartMode takes effect only on the next connect.
    */
   public int effectiveSslStartMode = SSL_STARTMODE_NONE;
   private SslListener listener;
   /**
    * Stays null until resetCertificate runs, and the getCert and setCert accessors read through
    * it, so they need that call first. When set, it receives SSL status and takes
    * server-certificate events in place of listener.
    */
   private CertificateInfo certificateInfo;
   /**
    * readResponse sets this to null and waits; the first data chunk that arrives while connected
    * then becomes the response. Any non-null value, including the initial empty string, sends
    * incoming data to the ConnectionListener instead.
    */
   public String response = "";
   private ConnectionListener eventListener;

   public FirewallControl(Object consumer, Object extra)
   {
      this(consumer, null, extra);
   }

   /**
    * handle, when given, is passed to the transport. setSslStartMode cannot throw here: it refuses
    * only states 1 and 2, and state starts at 0.
    */
   public FirewallControl(Object consumer, final Socket handle, Object extra)
   {
      super(extra);
      if(consumer instanceof ConnectionListener)
      {
         this.eventListener = (ConnectionListener) consumer;
      }
      this.eventQueue = new EventDispatcher(this);
      if(consumer instanceof SslListener)
      {
         this.listener = (SslListener) consumer;
         try
         {
            setSslStartMode(SSL_STARTMODE_AUTOMATIC);
         }
         catch(ServiceException service_exception)
         {
         }
      }
      // Each transport callback is passed to the method of the same name on this control, which is
      // where the connection state changes.
      this.transport = new SocketTransport(this, handle, extra)
                       {
                          private final FirewallControl owner = FirewallControl.this;

                          @Override
                          public void onConnectDone(ServiceException service_exception)
                          {
                             owner.onConnectDone(service_exception);
                          }

                          @Override
                          public void onClosed(ServiceException service_exception)
                          {
                             owner.onClosed(service_exception);
                          }

                          @Override
                          public void onDataIn(byte[] payload, boolean from_socket)
                          {
                             owner.onDataIn(payload, from_socket);
                          }

                          @Override
                          public void onError(ServiceException service_exception)
                          {
                             owner.onError(service_exception);
                          }

                          @Override
                          public void onReadyToSend()
                          {
                             owner.onReadyToSend();
                          }

                          @Override
                          public void onDataSent(int length, byte[] payload)
                          {
                             owner.onDataSent(length, payload);
                          }
                       };
   }

   /**
    * Handles properties by name. A get returns the value as text, a set returns an empty string,
    * and any other name goes to the superclass.
    */
   public String applyProperty(Property property) throws ServiceException
   {
      if(property.matches("FirewallListener"))
      {
         if(property.isGet)
         {
            return "" + firewallListener;
         }
         setFirewallListener(property.getBoolean());
         return "";
      }
      if(property.matches("InBufferSize"))
      {
         if(!property.isGet)
         {
            setInBufferSize(property.getInt());
            return "";
         }
         return "" + getInBufferSize();
      }
      if(property.matches("OutBufferSize"))
      {
         if(!property.isGet)
         {
            setOutBufferSize(property.getInt());
            return "";
         }
         return "" + getOutBufferSize();
      }
      if(property.matches("MaxLineLength"))
      {
         if(!property.isGet)
         {
            setMaxLineLength(property.getInt());
            return "";
         }
         return "" + maxLineLength;
      }
      if(property.matches("SocketHandle"))
      {
         if(!property.isGet)
         {
            setSocketHandle(property.value);
            return "";
         }
         return "" + getSocketHandle();
      }
      if(property.matches("SSLProvider"))
      {
         if(!property.isGet)
         {
            setSslProvider(property.value);
            return "";
         }
         return "" + getSslProvider();
      }
      if(property.matches("SSLCipherStrength"))
      {
         if(!property.isGet)
         {
            setSslCipherStrength(property.getInt());
            return "";
         }
         return "" + getSslCipherStrength();
      }
      if(property.matches("SSLEnabledProtocols"))
      {
         if(!property.isGet)
         {
            setSslEnabledProtocols(property.getInt());
            return "";
         }
         return "" + getSslEnabledProtocols();
      }
      if(property.matches("SSLSecurityFlags"))
      {
         if(!property.isGet)
         {
            setSslSecurityFlags(property.getInt());
            return "";
         }
         return "" + getSslSecurityFlags();
      }
      return super.applyProperty(property);
   }

   /**
    * Once no worker thread remains, events queued by other threads are replayed on the calling
    * thread so that none are left behind.
    */
   public void endBlockingCall()
   {
      super.endBlockingCall();
      if(super.workerThread == null)
      {
         this.eventQueue.dispatchAll();
      }
   }

   /**
    * Queued events are replayed only when the caller is the worker thread, even if the wait itself
    * threw. A recorded error is then thrown, and because it is thrown in finally it replaces any
    * exception from the wait.
    */
   public void waitForEvents(int duration) throws ServiceException
   {
      try
      {
         super.waitForEvents(duration);
      }
      finally
      {
         if(Thread.currentThread() == super.workerThread)
         {
            this.eventQueue.dispatchAll();
            if(super.lastError != null)
            {
               throw super.lastError;
            }
         }
      }
   }

   public boolean isSocketReady()
   {
      return this.transport.socketReady;
   }

   public void setNoDelay(boolean no_delay) throws ServiceException
   {
      this.transport.setNoDelay(no_delay);
   }

   /**
    * Allowed only when idle (0) or disconnecting (3), like the other firewall and remote-address
    * setters.
    */
   public void setFirewallListener(boolean value) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(211);
         }
         this.firewallListener = value;
      }
   }

   /**
    * Starts a fresh CertificateInfo. Once one exists, applyConnection resets it at each connect.
    */
   public void resetCertificate()
   {
      this.certificateInfo = new CertificateInfo();
   }

   public String getCertSubject()
   {
      return this.certificateInfo.subject;
   }

   public void setCertSubject(String s) throws ServiceException
   {
      this.certificateInfo.subject = s;
   }

   public String getCertIssuer()
   {
      return this.certificateInfo.issuer;
   }

   public void setCertIssuer(String s) throws ServiceException
   {
      this.certificateInfo.issuer = s;
   }

   public String getCertValidFrom()
   {
      return this.certificateInfo.validFrom;
   }

   public void setCertValidFrom(String s) throws ServiceException
   {
      this.certificateInfo.validFrom = s;
   }

   public String getCertValidTo()
   {
      return this.certificateInfo.validTo;
   }

   public void setCertValidTo(String s) throws ServiceException
   {
      this.certificateInfo.validTo = s;
   }

   public byte[] getCertHash()
   {
      return this.certificateInfo.hash;
   }

   public String getCertSerial()
   {
      return this.certificateInfo.serial;
   }

   public String getCertFingerprint()
   {
      return this.certificateInfo.fingerprint;
   }

   public String getCertPublicKey()
   {
      return this.certificateInfo.publicKey;
   }

   public String getCertSignature()
   {
      return this.certificateInfo.signature;
   }

   public String getCertInfoText()
   {
      return this.certificateInfo.getText();
   }

   /**
    * Refused while connecting or connected. The new mode takes effect at the next applyConnection
    * through updateEffectiveStartMode.
    */
   public void setSslStartMode(int mode) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state == 1 || this.state == 2)
         {
            throw new ErrorInfo(212);
         }
         this.sslStartMode = mode;
      }
   }

   /**
    * Example: AUTOMATIC (0) becomes IMPLICIT (1), while EXPLICIT (2) and NONE (3) pass through
    * unchanged.
    */
   public void updateEffectiveStartMode()
   {
      this.effectiveSslStartMode = this.sslStartMode == SSL_STARTMODE_AUTOMATIC ? SSL_STARTMODE_IMPLICIT : this.sslStartMode;
   }

   public void startSsl() throws ServiceException
   {
      startSslNow();
   }

   /**
    * Upgrades a connection that is already established. When a deadline is set the handshake waits
    * without its own time limit, otherwise for at most 10 seconds. On failure the connection is
    * closed and the handshake error is thrown, not any error from the close.
    */
   public void startSslNow() throws ServiceException
   {
      synchronized(super.lock)
      {
         if(!isConnected())
         {
            throw new ServiceException(211, "StartSSL can only be invoked while the control is connected.");
         }
         try
         {
            runSslHandshake(super.deadline != 0);
         }
         catch(ServiceException e)
         {
            try
            {
               applyConnection(false, false);
            }
            catch(ServiceException service_exception)
            {
            }
            throw e;
         }
      }
   }

   public void setUserData(Object data)
   {
   }

   public Object getUserData()
   {
      return null;
   }

   /**
    * Returns false and creates nothing when sslDisabled is set. Otherwise it tries
    * FirewallSslConnection and, if that throws anything, FirewallLegacySslConnection; if both fail
    * it throws 13001. An existing helper is reused.
    */
   private boolean ensureSslHelper() throws ServiceException
   {
      if(sslDisabled)
      {
         return false;
      }
      if(this.sslHelper == null)
      {
         try
         {
            this.sslHelper = new FirewallSslConnection(this, this, super.lock);
         }
         catch(Throwable e)
         {
         }
      }
      if(this.sslHelper == null)
      {
         try
         {
            this.sslHelper = new FirewallLegacySslConnection(this, this, super.lock);
         }
         catch(Throwable e)
         {
            throw new ErrorInfo(13001);
         }
      }
      return true;
   }

   public String getSslProvider()
   {
      return this.sslHelper != null ? this.sslHelper.providerName : "";
   }

   /**
    * The SSL setters build the helper through ensureSslHelper and do nothing when SSL is disabled.
    * The getters never build it and return empty values or 0 while it is absent.
    */
   public void setSslCertStore(byte[] data) throws ServiceException
   {
      if(ensureSslHelper())
      {
         this.sslHelper.initFromBytes(data);
      }
   }

   public void setSslCertStoreRange(byte[] data, int offset, int length) throws ServiceException
   {
      if(ensureSslHelper())
      {
         this.sslHelper.initFromBytesRange(data, offset, length);
      }
   }

   public byte[] getSslCertStore()
   {
      return this.sslHelper != null ? this.sslHelper.getRawData() : SharedConstants.EMPTY_BYTES;
   }

   public String getSslCertStorePassword()
   {
      return this.sslHelper != null ? this.sslHelper.getCertStorePassword() : "";
   }

   public void setSslCertStorePassword(String value) throws ServiceException
   {
      if(ensureSslHelper())
      {
         this.sslHelper.setCertStorePassword(value);
      }
   }

   public void setSslCertStoreType(int value) throws ServiceException
   {
      if(ensureSslHelper())
      {
         this.sslHelper.setCertStoreType(value);
      }
   }

   public int getSslCertStoreType()
   {
      return this.sslHelper != null ? this.sslHelper.getCertStoreType() : 0;
   }

   public void setSslCertSubject(String value) throws ServiceException
   {
      if(ensureSslHelper())
      {
         this.sslHelper.setCertSubject(value);
      }
   }

   public String getSslCertSubject()
   {
      return this.sslHelper != null ? this.sslHelper.getCertSubject() : "";
   }

   public byte[] getSslCertEncoded()
   {
      return this.sslHelper != null ? this.sslHelper.getEncodedCertificate() : SharedConstants.EMPTY_BYTES;
   }

   public void setSslCertEncoded(byte[] data) throws ServiceException
   {
      if(ensureSslHelper())
      {
         this.sslHelper.setCertificateBytes(data);
      }
   }

   public void setSslCertEncodedRange(byte[] data, int offset, int length) throws ServiceException
   {
      if(ensureSslHelper())
      {
         this.sslHelper.setCertificateBytes(data, offset, length);
      }
   }

   public void setSslCipherStrength(int value) throws ServiceException
   {
      if(ensureSslHelper())
      {
         this.sslHelper.cipherStrength = value;
      }
   }

   public int getSslCipherStrength()
   {
      return this.sslHelper != null ? this.sslHelper.cipherStrength : 0;
   }

   public void setSslEnabledProtocols(int value) throws ServiceException
   {
      if(ensureSslHelper())
      {
         this.sslHelper.enabledProtocolMask = value;
      }
   }

   public int getSslEnabledProtocols()
   {
      return this.sslHelper != null ? this.sslHelper.enabledProtocolMask : 0;
   }

   public void setSslSecurityFlags(int value)
   {
   }

   public int getSslSecurityFlags()
   {
      return 0;
   }

   public void setSecure(boolean value)
   {
   }

   public boolean isSecure()
   {
      return false;
   }

   public void setSslAcceptServerCert(byte[] buffer) throws ServiceException
   {
      if(ensureSslHelper())
      {
         this.sslHelper.parseEncodedCertificate(buffer);
      }
   }

   public void setSslAcceptServerCertRange(byte[] buffer, int offset, int length) throws ServiceException
   {
      if(ensureSslHelper())
      {
         this.sslHelper.parseCertificateRange(buffer, offset, length);
      }
   }

   public byte[] getSslAcceptServerCert()
   {
      return this.sslHelper != null ? this.sslHelper.getCertificateBytes() : SharedConstants.EMPTY_BYTES;
   }

   public byte[] getSslPeerBytes()
   {
      return this.sslHelper != null ? this.sslHelper.trustedCertificate : SharedConstants.EMPTY_BYTES;
   }

   /**
    * Refused when the SSL start mode is NONE, and while connecting or connected.
    */
   public void setSslProvider(String value) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.sslStartMode == SSL_STARTMODE_NONE)
         {
            throw new ServiceException(211, "Cannot change SSLProvider if SSLStartMode is SSL_STARTMODE_NONE.");
         }
         if(this.state == 1 || this.state == 2)
         {
            throw new ErrorInfo(212);
         }
         // A non-empty name builds the helper if needed. A null or empty name is passed only to a
         // helper that already exists, so clearing the provider never creates one.
         if(value != null && value.length() > 0 ? ensureSslHelper() : this.sslHelper != null)
         {
            this.sslHelper.setProviderName(value);
         }
      }
   }

   /**
    * Unlike the other setters this one needs state 0 exactly, so a control that is still
    * disconnecting (3) is refused.
    */
   public void setSocketHandle(Object value) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0)
         {
            throw new ErrorInfo(211);
         }
         this.transport.setSocketHandle(value);
      }
   }

   /**
    * Returns the transport's socket only while connected, and null in every other state.
    */
   public Object getSocketHandle()
   {
      synchronized(super.lock)
      {
         return this.state == 2 ? this.transport.getSocket() : null;
      }
   }

   /**
    * Both setters throw unless the control is idle or disconnecting, so connect cannot retarget a
    * live connection. setActive(true) then starts it.
    */
   public void connect(String remote_host, int remote_port) throws ServiceException
   {
      setRemoteHost(remote_host);
      setRemotePort(remote_port);
      setActive(true);
   }

   public void disconnect() throws ServiceException
   {
      setActive(false);
   }

   /**
    * Blocks on the calling thread, which becomes the worker, until onDataIn stores the next data
    * chunk as text. Auto flush is turned on so that data is delivered, and onDataIn turns it off
    * after the first chunk. A lost connection ends the wait with the recorded error or with 32000.
    */
   public String readResponse() throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 2)
         {
            throw new ErrorInfo(1117);
         }
         resetState();
         // null tells onDataIn to keep the next chunk as the response rather than forward it to
         // the listener.
         this.response = null;
         setWorkerThread(Thread.currentThread());
         try
         {
            setAutoFlush(true);
            while(this.response == null)
            {
               if(!isConnected())
               {
                  throw super.lastError == null ? new ErrorInfo(32000) : super.lastError;
               }
               dispatchNextEvent();
            }
         }
         finally
         {
            endBlockingCall();
         }
         return this.response;
      }
   }

   public void sendData(byte[] payload) throws ServiceException
   {
      sendPacket(payload);
   }

   /**
    * Appends CRLF and converts with AsciiCodec, then sends through the same checks as sendPacket.
    */
   public void sendLine(String line) throws ServiceException
   {
      sendPacket(AsciiCodec.toBytes(line + "\r\n"));
   }

   public void setFirewallHost(String value) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(211);
         }
         this.firewallHost = value != null ? value : "";
      }
   }

   public void setFirewallPort(int value) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(211);
         }
         this.firewallPort = value;
      }
   }

   public void setFirewallType(int mode) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(211);
         }
         this.firewallType = mode;
         if(this.firewallPort == 0)
         {
            // A port of 0 gets the default for the type: 80 for the tunnel and 1080 for any other
            // type. A port already set is kept, so setFirewallType(FIREWALL_SOCKS5) followed by
            // setFirewallType(FIREWALL_TUNNEL) leaves 1080. To override the default, set the port
            // after the type.
            this.firewallPort = FIREWALL_TUNNEL == mode ? 80 : 1080;
         }
      }
   }

   /**
    * An empty user and an empty password give an empty credential, so no Proxy-authorization
    * header is sent. Otherwise the bytes of user:password go through a MessageBuffer encode step,
    * whose errors are ignored, and its output is Base64-encoded.
    */
   private void updateProxyAuth()
   {
      if(this.firewallUser.length() == 0 && this.firewallPassword.length() == 0)
      {
         this.proxyAuthBase64 = "";
      }
      else
      {
         MessageBuffer buf = new MessageBuffer(null, new Object());
         buf.mode = 1;
         buf.append(ByteCodec.toBytes(this.firewallUser + ":" + this.firewallPassword));
         try
         {
            buf.process(MessageBuffer.ENCODE);
         }
         catch(ServiceException e)
         {
         }
         this.proxyAuthBase64 = ByteCodec.toBase64(buf.output);
      }
   }

   public void setFirewallUser(String value) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(211);
         }
         this.firewallUser = value != null ? value : "";
         updateProxyAuth();
      }
   }

   public void setFirewallPassword(String value) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(211);
         }
         this.firewallPassword = value != null ? value : "";
         updateProxyAuth();
      }
   }

   /**
    * Sets the credential directly. A later setFirewallUser or setFirewallPassword recomputes it
    * and discards this value.
    */
   public void setProxyAuth(String value) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(211);
         }
         this.proxyAuthBase64 = value != null ? value : "";
      }
   }

   /**
    * The range is copied into a new array, so later changes to the caller's array do not affect
    * what is sent. null clears the data and ignores offset and length.
    */
   public void setRequestDataRange(byte[] data, int offset, int length) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(211);
         }
         if(data == null)
         {
            this.requestData = SharedConstants.EMPTY_BYTES;
         }
         else
         {
            this.requestData = new byte[length];
            System.arraycopy(data, offset, this.requestData, 0, length);
         }
      }
   }

   public void setRequestData(byte[] data) throws ServiceException
   {
      setRequestDataRange(data, 0, data == null ? 0 : data.length);
   }

   public void setLocalHost(String s) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(1119);
         }
         this.transport.setLocalHost(ByteCodec.normalize(s));
      }
   }

   /**
    * While connected, a SOCKS5 listener's bind address from the firewall takes the place of the
    * transport's local host. getLocalPort follows the same rule.
    */
   public String getLocalHost()
   {
      synchronized(super.lock)
      {
         return this.state == 2 && this.proxyHost.length() > 0 ? this.proxyHost : this.transport.getLocalHost();
      }
   }

   public void setLocalPort(int value) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(106);
         }
         this.transport.setLocalPort(value);
      }
   }

   public int getLocalPort()
   {
      synchronized(super.lock)
      {
         return this.state == 2 && this.proxyPort != 0 ? this.proxyPort : this.transport.getLocalPort();
      }
   }

   public void setRemoteHost(String value) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(101);
         }
         this.remoteHost = ByteCodec.normalize(value);
      }
   }

   public void setRemotePort(int value) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 0 && this.state != 3)
         {
            throw new ErrorInfo(100);
         }
         this.remotePort = value;
      }
   }

   /**
    * Also clears phase, so the next handshake wait in runSslHandshake starts from a phase below 3.
    */
   public void resetState()
   {
      super.resetState();
      this.phase = 0;
   }

   /**
    * Resetting happens when timeoutSeconds is positive and no deadline is set; the deadline is cleared
    * again afterwards. Connecting is refused while already connecting (1105) or connected (104).
    */
   public void setActive(boolean value) throws ServiceException
   {
      boolean own_deadline = super.timeoutSeconds > 0 && super.deadline == 0;
      synchronized(super.lock)
      {
         if(value)
         {
            if(this.state == 1)
            {
               throw new ErrorInfo(1105);
            }
            if(this.state == 2)
            {
               throw new ErrorInfo(104);
            }
            if(own_deadline)
            {
               resetState();
            }
         }
         try
         {
            // The wait is synchronous whenever timeoutSeconds is non-zero, even when a caller had
            // already set a deadline.
            applyConnection(value, super.timeoutSeconds != 0);
         }
         finally
         {
            if(own_deadline)
            {
               super.deadline = 0L;
            }
         }
      }
   }

   /**
    * On connect the transport targets the firewall when one is set and the final host otherwise.
    * Disconnecting from idle just closes the transport and leaves the state as it is. With sync,
    * events are dispatched until the state leaves 1 or 3. A dispatch failure resets the state to 0
    * and closes the transport. A connect that ends unconnected throws the recorded error.
    */
   public void applyConnection(boolean connect, boolean sync) throws ServiceException
   {
      if(connect)
      {
         // Fixing the effective SSL mode here means that a mode change made while idle applies to
         // this connect.
         updateEffectiveStartMode();
         if(this.firewallType != FIREWALL_NONE)
         {
            this.transport.setRemoteHost(this.firewallHost);
            this.transport.setRemotePort(this.firewallPort);
         }
         else
         {
            this.transport.setRemoteHost(this.remoteHost);
            this.transport.setRemotePort(this.remotePort);
         }
         if(this.certificateInfo != null)
         {
            this.certificateInfo.reset();
         }
         this.state = 1;
         // Clearing the previous error matters: onDataIn drops all data while lastError is set,
         // and the wait loop below would otherwise rethrow a stale error.
         recordError(null);
      }
      else
      {
         if(this.state == 0)
         {
            this.transport.applyConnection(false, false);
            return;
         }
         this.state = 3;
      }
      // closeMode 1 tells the callbacks' failure paths to set state 0 themselves. The loop below
      // waits for the state to change, so this is what lets it end.
      this.closeMode = sync ? 1 : 2;
      // The loop ends on any state change: 1 to 2 on success, 1 to 0 on failure, and 3 to 0 once
      // onClosed reports the disconnect.
      int org_state = this.state;
      this.transport.setAutoFlush(true);
      try
      {
         this.transport.applyConnection(connect, sync);
      }
      catch(ServiceException e)
      {
         // Reset to idle so that a later connect is not refused as still connecting.
         this.state = 0;
         throw e;
      }
      if(this.closeMode == 1)
      {
         while(org_state == this.state)
         {
            try
            {
               dispatchNextEvent();
            }
            catch(ServiceException e)
            {
               // State is set to idle before the transport is closed, so onClosed, seeing state 0,
               // reports neither a connect result nor a disconnect for it.
               this.state = 0;
               this.transport.applyConnection(false, false);
               throw e;
            }
         }
         if(connect && this.state != 2 && super.lastError != null)
         {
            throw super.lastError;
         }
      }
   }

   public boolean isConnected()
   {
      return this.state == 2;
   }

   /**
    * While not connected the value is only stored, and notifyReady pushes it to the transport once
    * negotiation ends.
    */
   public void setAutoFlush(boolean value)
   {
      synchronized(super.lock)
      {
         this.autoFlush = value;
         if(this.state == 2)
         {
            this.transport.setAutoFlush(value);
         }
      }
   }

   /**
    * The terminator is passed through ByteCodec.encodeBytes before it is stored. It reaches the
    * transport now only while connected.
    */
   public void setLineTerminator(byte[] data)
   {
      synchronized(super.lock)
      {
         this.lineTerminator = ByteCodec.encodeBytes(data);
         if(this.state == 2)
         {
            this.transport.setLineTerminator(this.lineTerminator);
         }
      }
   }

   /**
    * Auto flush is turned off while the terminator and length change, then restored. While
    * connected, the transport therefore gets the new terminator and length before auto flush is
    * switched back on.
    */
   public void setLineTerminatorAndLength(byte[] terminator, int line_length)
   {
      synchronized(super.lock)
      {
         boolean org_auto_flush = this.autoFlush;
         setAutoFlush(false);
         setLineTerminator(terminator);
         setMaxLineLength(line_length);
         setAutoFlush(org_auto_flush);
      }
   }

   public void setLineTerminatorRange(byte[] buffer, int start, int end)
   {
      setLineTerminator(ByteCodec.sliceBytes(buffer, start, end));
   }

   /**
    * A null or empty packet is ignored without checking the state.
    */
   public void sendPacket(byte packet[]) throws ServiceException
   {
      if(packet == null || packet.length == 0)
      {
         return;
      }
      sendFragment(packet, 0, packet.length);
   }

   /**
    * A null payload or zero length returns before the connected check. The deadline handling
    * matches setActive: a deadline set up here is cleared again after the send.
    */
   public void sendFragment(byte payload[], int offset, int length) throws ServiceException
   {
      if(payload == null || length == 0)
      {
         return;
      }
      synchronized(super.lock)
      {
         if(this.state != 2)
         {
            throw new ErrorInfo(1117);
         }
         boolean own_deadline = super.timeoutSeconds > 0 && super.deadline == 0;
         if(own_deadline)
         {
            resetState();
         }
         try
         {
            this.transport.sendRange(payload, offset, length);
         }
         finally
         {
            if(own_deadline)
            {
               super.deadline = 0L;
            }
         }
      }
   }

   /**
    * Unlike sendFragment, no deadline is set up here, and last is passed to the transport as it
    * is.
    */
   public void writeSocket(byte payload[], int offset, int length, int last) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(this.state != 2)
         {
            throw new ErrorInfo(1117);
         }
         this.transport.writeRange(payload, offset, length, last);
      }
   }

   public int getBytesAvailable()
   {
      synchronized(super.lock)
      {
         return this.state == 2 ? this.transport.getBytesAvailable() : 0;
      }
   }

   /**
    * While connected, the value becomes the transport's read length at once. During negotiation
    * the SOCKS steps set read lengths of 2, 5, 8 or the address tail, and notifyReady restores
    * this value afterwards.
    */
   public void setMaxLineLength(int value)
   {
      synchronized(super.lock)
      {
         this.maxLineLength = value;
         if(this.state == 2)
         {
            this.transport.setReadLength(value);
         }
      }
   }

   public void setBlocking(boolean value) throws ServiceException
   {
      synchronized(super.lock)
      {
         this.transport.setBlocking(value);
      }
   }

   public boolean hasPendingData()
   {
      return this.transport.hasPending;
   }

   public void setKeepAlive(boolean value)
   {
      synchronized(super.lock)
      {
         this.transport.setKeepAlive(value);
      }
   }

   public boolean isKeepAlive()
   {
      return this.transport.isKeepAlive();
   }

   public void setInBufferSize(int value) throws ServiceException
   {
      synchronized(super.lock)
      {
         this.transport.setInBufferSize(value);
      }
   }

   public int getInBufferSize()
   {
      return this.transport.inBufferSize;
   }

   public void setOutBufferSize(int value) throws ServiceException
   {
      synchronized(super.lock)
      {
         this.transport.setOutBufferSize(value);
      }
   }

   public int getOutBufferSize()
   {
      return this.transport.outBufferSize;
   }

   /**
    * notifyAll wakes the threads waiting on the lock so they can see the new timeout.
    */
   public void setTimeoutSeconds(int seconds)
   {
      synchronized(super.lock)
      {
         super.timeoutSeconds = seconds;
         super.lock.notifyAll();
      }
   }

   public int getTimeoutSeconds()
   {
      return super.timeoutSeconds;
   }

   /**
    * Builds the tunnel request. Example: remoteHost example.org, port 443 and a credential give
    * CONNECT example.org:443 HTTP/1.0 and CRLF, then Proxy-authorization: basic with the
    * credential and CRLF, then any requestData, then the final CRLF that ends the header block.
    */
   private void sendConnectRequest() throws ServiceException
   {
      StringBuffer request_buf = new StringBuffer();
      request_buf.append("CONNECT " + this.remoteHost + ":" + this.remotePort + " " + "HTTP/1.0" + "\r\n" + (this.proxyAuthBase64.length() > 0 ? "Proxy-authorization: basic " + this.proxyAuthBase64 + "\r\n" : ""));
      this.transport.sendBytes(ByteCodec.toBytes(request_buf.toString()));
      if(this.requestData.length > 0)
      {
         this.transport.sendBytes(this.requestData);
      }
      this.transport.sendBytes(SharedConstants.CRLF);
   }

   /**
    * The transport delivers the reply split at LF, as set in onConnectDone, and final_chunk marks
    * the end of a line. The first complete line is kept in replyBuffer. Later lines are skipped
    * until an empty one, with no bytes or only a CR, ends the headers, and then the status code
    * decides. A 2 continues the connect; anything else, or a line too short to reach index 9,
    * fails with 118.
    */
   private void handleTunnelReply(byte[] data, boolean final_chunk) throws ServiceException
   {
      if(this.replyBuffer == null)
      {
         if(final_chunk)
         {
            int data_length = data.length;
            if(data[data.length - 1] == '\r')
            {
               data_length--;
               this.replyBuffer = this.inputBuffer.collect(data, 0, data_length).getBytes();
            }
            else
            {
               // When nothing was collected before, this single chunk is the whole line and is
               // used as it is.
               this.replyBuffer = this.inputBuffer.collected == 0 ? data : this.inputBuffer.collect(data).getBytes();
            }
         }
         else
         {
            this.inputBuffer.collect(data);
         }
      }
      else if(final_chunk && (data.length == 0 || data[0] == '\r'))
      {
         try
         {
            // the status code starts at index 9 of "HTTP/1.x "
            if(this.replyBuffer[9] == '2')
            {
               continueConnect();
            }
            else
            {
               if(this.replyBuffer[9] != '2')
               {
                  throw new ErrorInfo(118, "Firewall error. " + ByteCodec.bytesToText(this.replyBuffer) + ".");
               }
            }
         }
         catch(IndexOutOfBoundsException e)
         {
            throw new ErrorInfo(118, "Firewall error. " + ByteCodec.bytesToText(this.replyBuffer) + ".");
         }
      }
   }

   /**
    * SOCKS4 needs a numeric IPv4 address, so a name is resolved here and remoteHost is replaced by
    * the result. A lookup failure throws 118, which sendSocks4aRequest catches to fall back to
    * sending the name.
    */
   private void sendSocks4Request() throws ServiceException
   {
      byte[] host_bytes = encodeAddress(this.remoteHost);
      if(host_bytes[0] != 1)
      {
         try
         {
            this.remoteHost = InetAddress.getByName(this.remoteHost).getHostAddress();
            host_bytes = encodeAddress(this.remoteHost);
         }
         catch(Exception e)
         {
            throw new ErrorInfo(118, "Firewall error. Only resolved ip addresses are accepted.");
         }
      }
      byte[] user_bytes = ByteCodec.toBytes(this.firewallUser);
      // Layout: version 4, command 1 (CONNECT), the port as two big-endian bytes, the four address
      // bytes, the user id and a terminating zero, hence 9 bytes plus the user id. Example: port
      // 8080 gives 31 and 144, since 31*256+144 = 8080.
      byte[] packet = new byte[9 + user_bytes.length];
      packet[0] = 4;
      packet[1] = 1;
      packet[2] = (byte) (this.remotePort >> 8);
      packet[3] = (byte) (this.remotePort & 0xff);
      // host_bytes[0] is the address type, so the octets start at index 1.
      System.arraycopy(host_bytes, 1, packet, 4, 4);
      System.arraycopy(user_bytes, 0, packet, 8, user_bytes.length);
      packet[packet.length - 1] = 0;
      this.transport.sendBytes(packet);
   }

   /**
    * onConnectDone asked for 8-byte reads, the size of a SOCKS4 reply. Byte 1 is the result code,
    * and 90 means granted.
    */
   private void handleSocks4Reply(byte[] data, boolean final_chunk) throws ServiceException
   {
      if(data[1] == 90)
      {
         continueConnect();
      }
      else
      {
         String message;
         try
         {
            message = String.valueOf(data[1]) + ": " + SOCKS4_REPLY_MESSAGES[data[1] - 90];
         }
         catch(ArrayIndexOutOfBoundsException e)
         {
            message = String.valueOf(data[1]) + ": " + "<not known>";
         }
         throw new ErrorInfo(118, "Firewall error. " + message + ".");
      }
   }

   private void sendSocks4aRequest() throws ServiceException
   {
      try
      {
         sendSocks4Request();
      }
      catch(ServiceException e)
      {
         // Only code 118, the lookup failure, leads to the name form; any other error code is
         // rethrown.
         if(e.code != 118)
         {
            throw e;
         }
         // SOCKS4a: address 0.0.0.1 followed by the host name
         byte[] user_bytes = ByteCodec.toBytes(this.firewallUser);
         byte[] host_bytes = encodeAddress(this.remoteHost);
         // The name comes after the user id's zero byte, without the two-byte type and length
         // prefix of host_bytes, and gets its own terminating zero. Example: an empty user and
         // example.org give 8 + 0 + 1 + 11 + 1 = 21 bytes.
         byte[] packet = new byte[8 + user_bytes.length + 1 + (host_bytes.length - 2) + 1];
         packet[0] = 4;
         packet[1] = 1;
         packet[2] = (byte) (this.remotePort >> 8);
         packet[3] = (byte) (this.remotePort & 0xff);
         packet[6] = 0;
         packet[5] = 0;
         packet[4] = 0;
         packet[7] = 1;
         System.arraycopy(user_bytes, 0, packet, 8, user_bytes.length);
         packet[8 + user_bytes.length] = 0;
         System.arraycopy(host_bytes, 2, packet, 9 + user_bytes.length, host_bytes.length - 2);
         packet[packet.length - 1] = 0;
         this.transport.sendBytes(packet);
      }
   }

   /**
    * Offers two methods, 0 (no authentication) and 2 (username and password). handleSocksPhase
    * reads the two-byte reply in step 1.
    */
   private void sendSocks5Greeting() throws ServiceException
   {
      byte[] packet = new byte[4];
      packet[0] = 5;
      packet[1] = 2;
      packet[2] = 0;
      packet[3] = 2;
      this.transport.sendBytes(packet);
   }

   /**
    * Username and password subnegotiation: version 1, then the user and the password, each after a
    * one-byte length, so each must fit in 255 bytes. Example: user ab and password xyz give 1, 2,
    * a, b, 3, x, y, z.
    */
   private void sendSocks5Auth() throws ServiceException
   {
      byte[] user_bytes = ByteCodec.toBytes(this.firewallUser);
      byte[] password_bytes = ByteCodec.toBytes(this.firewallPassword);
      byte[] packet = new byte[3 + user_bytes.length + password_bytes.length];
      packet[0] = 1;
      packet[1] = (byte) user_bytes.length;
      System.arraycopy(user_bytes, 0, packet, 2, user_bytes.length);
      packet[2 + user_bytes.length] = (byte) password_bytes.length;
      System.arraycopy(password_bytes, 0, packet, 3 + user_bytes.length, password_bytes.length);
      this.transport.sendBytes(packet);
   }

   // type 1 with four octets for a dotted IPv4 address, else type 3 with the length-prefixed name
   private byte[] encodeAddress(String host)
   {
      StringTokenizer tokenizer = new StringTokenizer(host, ".");
      byte[] packet = new byte[5];
      packet[0] = 1;
      int octet_count = 1;
      while(tokenizer.hasMoreTokens())
      {
         try
         {
            if(octet_count <= 4)
            {
               packet[octet_count++] = (byte) Integer.parseInt(tokenizer.nextToken());
            }
            else
            {
               octet_count = 6;
               break;
            }
         }
         catch(NumberFormatException e)
         {
            octet_count = 6;
            break;
         }
      }
      if(octet_count == 1 || octet_count == 6)
      {
         byte l = (byte) host.length();
         packet = new byte[l + 2];
         packet[0] = 3;
         packet[1] = l;
         System.arraycopy(ByteCodec.toBytes(host), 0, packet, 2, l);
      }
      return packet;
   }

   /**
    * Five bytes are read first: version, reply code, reserved byte, address type and the first
    * address byte. That is enough for handleSocks5Address to size the rest. pendingHost starts as
    * null so that a connect reply's address is skipped.
    */
   private void sendSocks5Request() throws ServiceException
   {
      this.pendingHost = null;
      this.transport.setReadLength(5);
      // For BIND the proxy and remote fields are emptied. An empty proxyHost is how
      // handleSocks5Reply recognises the first of the two replies.
      if(this.firewallListener)
      {
         this.proxyHost = "";
         this.proxyPort = 0;
         this.remoteHost = "";
         this.remotePort = 0;
         sendSocks5BindRequest();
      }
      else
      {
         sendSocks5ConnectRequest();
      }
   }

   private void sendSocks5ConnectRequest() throws ServiceException
   {
      byte[] host_bytes = encodeAddress(this.remoteHost);
      int address_length = host_bytes.length;
      byte[] packet = new byte[5 + address_length];
      packet[0] = 5;
      packet[1] = 1;
      packet[2] = 0;
      System.arraycopy(host_bytes, 0, packet, 3, address_length);
      packet[3 + address_length] = (byte) (this.remotePort >> 8);
      packet[4 + address_length] = (byte) (this.remotePort & 0xff);
      this.transport.sendBytes(packet);
   }

   /**
    * Command 2 (BIND) with the empty name form 3, 0 and port 0, seven bytes in all.
    */
   private void sendSocks5BindRequest() throws ServiceException
   {
      byte[] host_bytes = encodeAddress("");
      int address_length = host_bytes.length;
      byte[] packet = new byte[5 + address_length];
      packet[0] = 5;
      packet[1] = 2;
      packet[2] = 0;
      System.arraycopy(host_bytes, 0, packet, 3, address_length);
      packet[3 + address_length] = 0;
      packet[4 + address_length] = 0;
      this.transport.sendBytes(packet);
   }

   /**
    * type and first_octet are bytes 3 and 4 of the reply. What remains to read is the rest of the
    * address plus two port bytes: 3 + 2 = 5 for IPv4 and 15 + 2 = 17 for IPv6. For a name,
    * first_octet is its length, so a name of 11 bytes needs 13.
    */
   private void handleSocks5Address(byte type, byte first_octet) throws ServiceException
   {
      String host_prefix;
      byte read_length;
      switch(type)
      {
         case 1:
            host_prefix = String.valueOf(first_octet & 0xff) + ".";
            read_length = 5;
            break;
         case 4:
            host_prefix = ByteCodec.byteToHex(first_octet) + ":";
            read_length = 17;
            break;
         case 3:
            host_prefix = "";
            read_length = (byte) (first_octet + 2);
            break;
         default:
            throw new ErrorInfo(118, "Firewall error. " + ByteCodec.bytesToText(this.replyBuffer) + ".");
      }
      // The address prefix is kept only in listener mode. In connect mode pendingHost stays null,
      // and the tail is read only to be skipped.
      if(this.firewallListener)
      {
         this.pendingHost = host_prefix;
      }
      this.negotiationStep = 4;
      this.transport.setReadLength(read_length);
   }

   private void handleSocks5Reply(byte[] data) throws ServiceException
   {
      // In connect mode the address is not needed, so the CONNECT reply completes the connection.
      if(this.pendingHost == null)
      {
         continueConnect();
         return;
      }
      int port;
      try
      {
         int port_index;
         if(this.pendingHost.endsWith("."))
         {
            port_index = 3;
            this.pendingHost += String.valueOf(String.valueOf(data[0] & 0xff)) + "." + (data[1] & 0xff) + "." + (data[2] & 0xff);
         }
         else if(this.pendingHost.length() == 0)
         {
            port_index = data.length - 2;
            this.pendingHost = ByteCodec.rangeToText(data, 0, port_index);
         }
         else
         {
            for(port_index = 0; port_index < 15; port_index++)
            {
               this.pendingHost += ByteCodec.byteToHex(data[port_index]);
               if(port_index < 14)
               {
                  this.pendingHost += ":";
               }
            }
         }
         port = (data[port_index] & 0xff) << 8;
         port = port | (data[port_index + 1] & 0xff);
      }
      catch(Exception e)
      {
         throw new ErrorInfo(118, "Firewall error. " + ByteCodec.bytesToText(this.replyBuffer) + ".");
      }
      // In listener mode the first reply gives the server's bind address, kept as proxyHost and
      // proxyPort. The step goes back to 3 to wait for the second reply, which names the peer and
      // completes the connection.
      if(this.proxyHost.length() == 0)
      {
         this.proxyHost = this.pendingHost;
         this.proxyPort = port;
         this.negotiationStep = 3;
      }
      else
      {
         this.remoteHost = this.pendingHost;
         this.remotePort = port;
         continueConnect();
      }
      this.pendingHost = null;
   }

   /**
    * Handles each SOCKS5 reply according to negotiationStep: 1 is the method choice, 2 the
    * authentication result, 3 the request reply header and 4 the address tail.
    */
   private void handleSocksPhase(byte[] data, boolean final_chunk) throws ServiceException
   {
      switch(this.negotiationStep)
      {
         case 1:
            // Byte 1 of the method reply is the chosen method. 2 sends the credentials, 0 goes
            // straight to the request, and 0xFF, read as -1, means the server accepted none of the
            // offered methods.
            if(data[1] == 2)
            {
               this.negotiationStep = 2;
               sendSocks5Auth();
            }
            else if(data[1] == 0)
            {
               this.negotiationStep = 3;
               sendSocks5Request();
            }
            else if(data[1] == -1)
            {
               this.negotiationStep = 0;
               throw new ErrorInfo(118, "Firewall error. Authentication method not accepted by server.");
            }
            else
            {
               throw new ErrorInfo(118, "Firewall error. Authentication method not accepted by server.");
            }
            return;
         case 2:
            if(data[1] == 0)
            {
               this.negotiationStep = 3;
               sendSocks5Request();
            }
            else
            {
               this.negotiationStep = 0;
               throw new ErrorInfo(118, "Firewall error. User " + this.firewallUser + " not accepted.");
            }
            return;
         case 3:
            // Reply code 0 is success, and the address part then decides how much more to read.
            if(data[1] == 0)
            {
               handleSocks5Address(data[3], data[4]);
            }
            else
            {
               String message;
               try
               {
                  message = String.valueOf(data[1]) + ": " + SOCKS5_REPLY_MESSAGES[data[1]];
               }
               catch(ArrayIndexOutOfBoundsException e)
               {
                  message = String.valueOf(data[1]) + ": " + "Unassigned";
               }
               this.negotiationStep = 0;
               throw new ErrorInfo(118, "Firewall error." + message + ".");
            }
            return;
         case 4:
            handleSocks5Reply(data);
            break;
         default:
      }
   }

   /**
    * Restores the caller's terminator, line length and auto flush after negotiation changed them,
    * then wakes the threads waiting on the lock. continueConnect calls it just before reporting
    * success.
    */
   private void notifyReady()
   {
      this.transport.setLineTerminator(this.lineTerminator);
      this.transport.setReadLength(this.maxLineLength);
      this.transport.setAutoFlush(this.autoFlush);
      super.lock.notifyAll();
   }

   /**
    * Called when the transport's own connect ends, whether to the firewall or to the host. A
    * failure is reported as a failed connect, which sets state 0. On success the negotiation for
    * firewallType starts, and FIREWALL_NONE goes straight to continueConnect.
    */
   public void onConnectDone(ServiceException error)
   {
      logStatus("Firewall connection status", error);
      if(error != null)
      {
         recordError(error);
         setConnectResult(super.lastError);
      }
      else
      {
         try
         {
            switch(this.firewallType)
            {
               case FIREWALL_NONE:
                  continueConnect();
                  break;
               case FIREWALL_TUNNEL:
                  this.transport.setLineTerminator(SharedConstants.LF);
                  this.inputBuffer.reset();
                  this.replyBuffer = null;
                  sendConnectRequest();
                  break;
               case FIREWALL_SOCKS4:
                  this.transport.setReadLength(8);
                  sendSocks4Request();
                  break;
               case FIREWALL_SOCKS5:
                  this.negotiationStep = 1;
                  this.transport.setReadLength(2);
                  sendSocks5Greeting();
                  break;
               case FIREWALL_SOCKS4A:
                  this.transport.setReadLength(8);
                  sendSocks4aRequest();
                  break;
            }
         }
         catch(ServiceException e)
         {
            // If sending fails, state is set to 0 only in synchronous mode, where applyConnection
            // waits for a change. Otherwise state stays 1, so a close that then reaches onClosed
            // is reported as a failed connect.
            recordError(e);
            if(this.closeMode == 1)
            {
               this.state = 0;
            }
            try
            {
               this.transport.applyConnection(false, false);
            }
            catch(ServiceException service_exception)
            {
            }
         }
      }
   }

   /**
    * Ignores all data once an error has been recorded. While connected, data either fills a
    * pending readResponse or goes to the listener. Before that, it belongs to the explicit-SSL
    * exchange or is a firewall reply.
    */
   public void onDataIn(byte[] payload, boolean final_chunk)
   {
      if(super.lastError != null)
      {
         return;
      }
      if(this.state == 2)
      {
         if(this.response == null)
         {
            this.response = AsciiCodec.fromBytes(payload);
            setAutoFlush(false);
         }
         else
         {
            reportDataIn(payload, final_chunk);
         }
         return;
      }
      try
      {
         // Phase 2 is the plain exchange before an explicit handshake. filterData may put bytes to
         // send back in reply[0], and it returns true when the handshake should start, which
         // continueConnect then runs. The default filterData returns true at once, so the first
         // chunk starts the handshake.
         if(this.phase == 2)
         {
            byte[][] reply = new byte[1][];
            boolean done = filterData(payload, final_chunk, reply);
            if(reply[0] != null)
            {
               this.transport.sendBytes(reply[0]);
            }
            if(done)
            {
               continueConnect();
            }
            return;
         }
         // FIREWALL_NONE has no case because, with no firewall, onConnectDone has already called
         // continueConnect.
         switch(this.firewallType)
         {
            case FIREWALL_TUNNEL:
               handleTunnelReply(payload, final_chunk);
               break;
            case FIREWALL_SOCKS4:
               handleSocks4Reply(payload, final_chunk);
               break;
            case FIREWALL_SOCKS4A:
               handleSocks4Reply(payload, final_chunk);
               break;
            case FIREWALL_SOCKS5:
               handleSocksPhase(payload, final_chunk);
               break;
         }
      }
      catch(ServiceException e)
      {
         // Same failure handling as in onConnectDone.
         recordError(e);
         if(this.closeMode == 1)
         {
            this.state = 0;
         }
         try
         {
            this.transport.applyConnection(false, false);
         }
         catch(ServiceException service_exception)
         {
         }
      }
   }

   /**
    * A close while connecting is reported as the connect result, and a close while connected or
    * disconnecting as a disconnect. In state 0 nothing is reported: a failure that set state 0 was
    * either reported through setConnectResult or is thrown by the waiting applyConnection.
    */
   public void onClosed(ServiceException status)
   {
      if(status != null)
      {
         recordError(status);
      }
      if(this.state == 1)
      {
         setConnectResult(super.lastError);
      }
      else
      {
         if(this.state != 0)
         {
            setDisconnected(super.lastError);
         }
      }
   }

   /**
    * Errors are passed on only while connected, and so are ready-to-send notices in onReadyToSend;
    * during negotiation neither is reported.
    */
   public void onError(ServiceException service_exception)
   {
      if(this.state == 2)
      {
         reportError(service_exception);
      }
   }

   public void onReadyToSend()
   {
      if(this.state == 2)
      {
         reportReadyToSend();
      }
   }

   /**
    * Hook for the phase 2 exchange of explicit SSL. Returning true means the handshake may start,
    * and bytes placed in output[0] are sent to the peer first.
    */
   public boolean filterData(byte[] input, boolean final_chunk, byte[][] output)
   {
      return true;
   }

   /**
    * Returns true at once when the socket is already an SSL socket. Otherwise it dispatches events
    * until onSslHandshakeDone sets phase 3, which happens on failure as well as success. When not
    * synchronous the wait is limited to 10 seconds and then fails with 201. The result is true
    * only if the transport ended up on the socket connectSocket returned. The SSL helper is made
    * here when no SSL setting has made it yet.
    */
   private boolean runSslHandshake(boolean sync) throws ServiceException
   {
      synchronized(super.lock)
      {
         if(!ensureSslHelper())
         {
            throw new ErrorInfo(13001);
         }
         final Socket handle = this.transport.socket;
         if(this.sslHelper.isSslSocket(handle))
         {
            return true;
         }
         // Reading on the plain socket and the transport are suspended before connectSocket starts
         // the handshake. onSslHandshakeDone resumes them on the SSL socket on success.
         this.transport.suspendReading(handle, true);
         this.transport.setSuspended(true);
         Socket ssl_socket = this.sslHelper.connectSocket(handle, true, false);
         long start_time = 0;
         if(!sync)
         {
            start_time = System.currentTimeMillis();
         }
         while(this.phase != 3)
         {
            if(!sync)
            {
               long current_time = System.currentTimeMillis();
               if(current_time - start_time > 10 * 1000)
               {
                  throw new ServiceException(201);
               }
            }
            dispatchNextEvent();
         }
         // onSslHandshakeDone swaps in the SSL socket only on success, so a failed handshake
         // returns false here.
         return ssl_socket == this.transport.socket;
      }
   }

   /**
    * Finishes a connect once the firewall, if any, has passed the connection through. onDataIn
    * calls it again when the phase 2 exchange is done. Auto flush stays off until notifyReady
    * restores the caller's setting.
    */
   private void continueConnect()
   {
      try
      {
         this.transport.setAutoFlush(false);
         boolean success = true;
         switch(this.effectiveSslStartMode)
         {
            case SSL_STARTMODE_IMPLICIT:
               success = runSslHandshake(true);
               break;
            case SSL_STARTMODE_EXPLICIT:
               // With phase 1 the control only switches the transport to CRLF lines with auto
               // flush and returns, leaving state 1 so that incoming data goes to filterData.
               // Phase 2 runs the handshake. Any other phase leaves success true and connects
               // without SSL.
               switch(this.phase)
               {
                  case 1:
                     this.phase = 2;
                     this.transport.setLineTerminator(SharedConstants.CRLF);
                     this.transport.setAutoFlush(true);
                     return;
                  case 2:
                     success = runSslHandshake(true);
                     break;
               }
               break;
         }
         // A handshake that did not end on the new socket reports nothing here; the failure path
         // in onSslHandshakeDone has already closed the connection.
         if(success)
         {
            notifyReady();
            setConnectResult(null);
         }
      }
      catch(ServiceException e)
      {
         recordError(e);
         setConnectResult(e);
         try
         {
            this.transport.applyConnection(false, false);
         }
         catch(ServiceException service_exception)
         {
         }
      }
   }

   /**
    * Wakes the worker and waits in 100 ms steps until the worker has drained the queue or an error
    * is recorded. lock.wait needs the caller to hold super.lock, and it releases the lock while
    * waiting so the worker can run.
    */
   public void pumpEvents()
   {
      super.lock.notifyAll();
      while(super.lastError == null && !this.eventQueue.isIdle())
      {
         try
         {
            super.lock.wait(100);
         }
         catch(InterruptedException e)
         {
         }
      }
   }

   /**
    * After super.abort the connection is closed, and any error from the close is ignored.
    */
   public void abort()
   {
      synchronized(super.lock)
      {
         super.abort();
         try
         {
            applyConnection(false, false);
         }
         catch(ServiceException service_exception)
         {
         }
      }
   }

   /**
    * Off the worker thread the status is queued and this thread waits for the worker to replay it;
    * on the worker it is delivered at once. onServerAuth, onSslHandshakeDone, setConnectResult and
    * setDisconnected follow the same pattern.
    */
   public void onSslStatus(String status)
   {
      if(super.workerThread != null && Thread.currentThread() != super.workerThread)
      {
         this.eventQueue.queueSslStatus(status);
         pumpEvents();
      }
      else
      {
         fireSSLStatus(status);
      }
   }

   /**
    * Status goes to both the CertificateInfo and the SSL listener.
    */
   public void fireSSLStatus(String r)
   {
      if(this.certificateInfo != null)
      {
         this.certificateInfo.fireSSLStatus(r);
      }
      if(this.listener != null)
      {
         this.listener.fireSSLStatus(r);
      }
   }

   public void onServerAuth(byte[] cert_bytes, String cert_subject, String cert_issuer, String cert_fingerprint, boolean[] flags)
   {
      if(super.workerThread != null && Thread.currentThread() != super.workerThread)
      {
         this.eventQueue.queueServerAuth(cert_bytes, cert_subject, cert_issuer, cert_fingerprint, flags);
         pumpEvents();
      }
      else
      {
         fireSSLServerAuthentication(cert_bytes, cert_subject, cert_issuer, cert_fingerprint, flags);
      }
   }

   /**
    * Unlike status, the server certificate goes to only one receiver: the CertificateInfo when it
    * exists, otherwise the SSL listener.
    */
   public void fireSSLServerAuthentication(byte[] cert_bytes, String cert_subject, String cert_issuer, String cert_fingerprint, boolean[] flags)
   {
      if(this.certificateInfo != null)
      {
         this.certificateInfo.fireSSLServerAuthentication(cert_bytes, cert_subject, cert_issuer, cert_fingerprint, flags);
      }
      else
      {
         if(this.listener != null)
         {
            this.listener.fireSSLServerAuthentication(cert_bytes, cert_subject, cert_issuer, cert_fingerprint, flags);
         }
      }
   }

   /**
    * Calls from a thread other than the worker are queued and replayed on it. Notices for a socket
    * other than the transport's current one are dropped. On success the SSL socket replaces the
    * plain one and gets a 2-second read timeout; on failure the connection is closed. Phase 3 is
    * set either way so runSslHandshake stops waiting.
    */
   public void onSslHandshakeDone(ServiceException service_exception, Object socket_handle, Object ssl_socket)
   {
      if(super.workerThread != null && Thread.currentThread() != super.workerThread)
      {
         this.eventQueue.queueSslHandshakeDone(service_exception, socket_handle, ssl_socket);
         pumpEvents();
         return;
      }
      // Notices about a socket the transport no longer uses are dropped, and phase is left
      // unchanged.
      if(this.transport.getSocket() != socket_handle)
      {
         return;
      }
      if(service_exception != null)
      {
         recordError(service_exception);
      }
      logStatus("SSL connection status", super.lastError);
      if(super.lastError == null)
      {
         this.transport.suspendReading((Socket) ssl_socket, false);
         this.transport.setSocket((Socket) ssl_socket);
         try
         {
            this.transport.setSuspended(false);
            ((Socket) ssl_socket).setSoTimeout(2 * 1000);
         }
         catch(Exception e)
         {
         }
      }
      else
      {
         try
         {
            applyConnection(false, false);
         }
         catch(ServiceException service_exception2)
         {
         }
      }
      this.phase = 3;
   }

   /**
    * Success is reported as code 0 with OK.
    */
   public void logStatus(String text, ServiceException error)
   {
      if(error == null)
      {
         reportConnectionStatus(text, 0, "OK", "");
      }
      else
      {
         reportConnectionStatus(text, error.code, error.getMessage(), "");
      }
   }

   /**
    * Sets state 2 on success and 0 on failure before the listener hears of it. This state change
    * is what ends the wait loops in applyConnection.
    */
   public void setConnectResult(ServiceException service_exception)
   {
      if(super.workerThread != null && Thread.currentThread() != super.workerThread)
      {
         this.eventQueue.queueConnectResult(service_exception);
         pumpEvents();
         return;
      }
      this.state = service_exception == null ? 2 : 0;
      if(service_exception != null)
      {
         reportConnected(service_exception.code, service_exception.getMessage());
      }
      else
      {
         reportConnected(0, "OK");
      }
   }

   /**
    * Always returns to state 0, then reports code 0 with OK, or the error's code and message.
    */
   public void setDisconnected(ServiceException service_exception)
   {
      if(super.workerThread != null && Thread.currentThread() != super.workerThread)
      {
         this.eventQueue.queueClose(service_exception);
         pumpEvents();
         return;
      }
      this.state = 0;
      if(service_exception != null)
      {
         reportDisconnected(service_exception.code, service_exception.getMessage());
      }
      else
      {
         reportDisconnected(0, "OK");
      }
   }

   public void reportConnected(int status_code, String description)
   {
      if(this.eventListener != null)
      {
         this.eventListener.fireConnected(status_code, description);
      }
   }

   public void reportConnectionStatus(String connection_event, int status_code, String description, String certificate_subject)
   {
      if(this.eventListener != null)
      {
         this.eventListener.fireConnectionStatus(connection_event, status_code, description);
      }
   }

   public void reportDataIn(byte[] payload, boolean from_socket)
   {
      if(this.eventListener != null)
      {
         this.eventListener.fireDataIn(payload, from_socket);
      }
   }

   public void onDataSent(int length, byte[] payload)
   {
   }

   public void reportError(ServiceException service_exception)
   {
      if(this.eventListener != null)
      {
         this.eventListener.fireError(service_exception.code, service_exception.getMessage());
      }
   }

   public void reportReadyToSend()
   {
      if(this.eventListener != null)
      {
         this.eventListener.fireReadyToSend();
      }
   }

   public void reportDisconnected(int status_code, String description)
   {
      if(this.eventListener != null)
      {
         this.eventListener.fireDisconnected(status_code, description);
      }
   }

   /**
    * Lets the SSL helper classes read the private state for their connecting-or-connected check.
    */
   public static int getStateOf(FirewallControl o)
   {
      return o.state;
   }
}
