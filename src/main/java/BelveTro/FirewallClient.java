/*
 * Opens a TCP connection to a target either directly or through an HTTP CONNECT, SOCKS4, SOCKS4A
 * or SOCKS5 proxy, optionally wraps it in SSL, then passes connection events and received data to
 * its owner. setConnected points the transport at the proxy or the target; onConnect sends the
 * first proxy request, onDataIn hands each reply to the handler for firewallType, and
 * continueNegotiation runs the SSL step before notifyConnected marks the link up. The field state
 * tracks the life cycle, and the proxy, address and user-data setters accept changes only while it
 * is closed or closing. Callbacks raised on a thread other than workerThread are queued on
 * eventQueue, and that thread blocks until the worker replays them in waitFor or finishStop.
 */
package BelveTro;

import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

public class FirewallClient extends ClientBase implements SettingsAccessor, DataListener {
  /**
   * Values of firewallType, read in onConnect and onDataIn; FIREWALL_NONE connects straight to
   * remoteHost and remotePort.
   */
  public static final int FIREWALL_NONE = 0;
  public static final int FIREWALL_HTTP = 1;
  public static final int FIREWALL_SOCKS4 = 2;
  public static final int FIREWALL_SOCKS5 = 3;
  public static final int FIREWALL_SOCKS4A = 4;

  /**
   * Indexed by the SOCKS5 reply code itself, so code 5 gives "Connection refused."; entry 0 is
   * never shown because code 0 means success.
   */
  private static final String[] socks5ErrorMessages = {"", "General SOCKS server failure.", "Connection not allowed by ruleset.", "Network unreachable.", "Host unreachable.", "Connection refused.", "TTL expired.", "Command not supported.", "Address type not supported."};

  /**
   * Indexed by the SOCKS4 reply code minus 90, so code 91 gives entry 1 and 93 gives entry 3; code
   * 90 is the grant and never reaches this table.
   */
  private static final String[] socks4ErrorMessages = {"", "Request rejected or failed.", "Request rejected because SOCKS server cannot connect to identd on the client.", "Request rejected because the client program and identd report different user-ids."};

  /**
   * Life cycle: 0 closed, 1 connecting, 2 connected, 3 closing. setConnectionState moves it to 1
   * or 3, notifyConnected to 2 or 0, notifyDisconnected to 0, and failure paths force 0 to end a
   * blocking wait.
   */
  private int state = 0;
  /**
   * SOCKS5 step: 1 awaits the method choice, 2 the login result, 3 a command reply, 4 the rest of
   * a reply's address; 0 after a rejection.
   */
  private int handshakeStep = 0;

  /**
   * 1 for a graceful call that blocks until state changes, 2 for one that returns at once; error
   * handlers force state to 0 only in mode 1, which releases that wait.
   */
  private int closeMode;

  /**
   * These three reach the transport through applySettings after negotiation, or straight away
   * through their setters while connected, because the handshake code sets its own line rules on
   * the transport meanwhile.
   */
  public boolean autoRead = true;
  public byte[] lineTerminator = ProtocolConstants.EMPTY_BYTES;
  public int maxLineLength = 2048;

  public int remotePort;
  public String remoteHost = "";
  /**
   * Address and port a SOCKS5 proxy reports for its BIND listener; while connected, getLocalHost
   * and getLocalPort return them instead of the socket's own.
   */
  private int resolvedPort;
  private String resolvedHost = "";
  /**
   * Address text being assembled from a SOCKS5 reply; null, as in CONNECT mode, makes
   * readSocks5Address skip parsing.
   */
  private String pendingAddress;
  private SocketTransport transport;

  public int firewallType = FIREWALL_NONE;
  public int firewallPort;
  public String firewallHost = "";

  public String firewallUserName = "";
  public String firewallPassword = "";
  public String proxyAuthorization = "";

  /**
   * Sent raw after the CONNECT request headers and before the closing blank line.
   */
  public byte[] userData = ProtocolConstants.EMPTY_BYTES;

  /**
   * lineBuffer gathers the HTTP status line across packets; responseBuffer holds the complete line
   * and, once non-null, marks that the remaining headers are being skipped.
   */
  private ByteQueue lineBuffer = new ByteQueue();
  private byte[] responseBuffer;
  /**
   * When true, SOCKS5 negotiation sends BIND instead of CONNECT and records the addresses from
   * both replies.
   */
  public boolean firewallListener = false;

  /**
   * Holds callbacks raised on other threads until the worker thread dispatches them.
   */
  private CallbackDispatcher eventQueue;

  private SslConnection sslProvider;

  public static final int STARTMODE_AUTOMATIC = 0;
  public static final int STARTMODE_IMPLICIT = 1;
  public static final int STARTMODE_EXPLICIT = 2;
  public static final int STARTMODE_NONE = 3;

  /**
   * 0 after resetState, 2 while explicit mode exchanges plain data through handleCustomData, 3
   * once onSslStatus has processed the handshake result.
   */
  public int sslHandshakeState = 0;
  public int sslStartMode = STARTMODE_NONE;
  /**
   * Mode used by continueNegotiation, fixed at each connect by resolveSslStartMode.
   */
  public int resolvedSslStartMode = STARTMODE_NONE;
  private DataListener listener;
  /**
   * When present, it gets every log line and decides server certificates ahead of listener. The
   * proxy getters and setters read it directly, so resetProxyInfo must have run first.
   */
  private ResponseMatcher proxyInfo;

  /**
   * readResponse sets it to null to claim the next incoming chunk; any non-null value lets
   * onDataIn pass data to fireDataIn instead.
   */
  public String responseLine = "";
  private SocketEventListener eventSink;

  public FirewallClient(Object owner, Object lock) {
    this(owner, null, lock);
  }

  /**
   * The owner is kept as eventSink only if it is a SocketEventListener and as listener only if it
   * is a DataListener; an owner that is neither gets no events. socket is handed to the transport.
   */
  public FirewallClient(Object owner, Socket socket, Object lock) {
    super(lock);

    if (owner instanceof SocketEventListener) {
      this.eventSink = (SocketEventListener)owner;
    }
    this.eventQueue = new CallbackDispatcher(this);

    // Only a DataListener switches the start mode to automatic, otherwise it stays NONE. State is 0
    // here, so the setter cannot fail.
    if (owner instanceof DataListener) {
      listener = (DataListener)owner;
      try {
        setSslStartMode(STARTMODE_AUTOMATIC);
      }
      catch (ProtocolException e) {
      }
    }
    // Anonymous transport whose callbacks forward to this client's handlers of the same name, so
    // the transport drives the whole negotiation.
    this.transport = new SocketTransport(this, socket, lock) {
      private final FirewallClient firewall;

      {
        this.firewall = FirewallClient.this;
      }

      public void onConnect(ProtocolException ex) {
        firewall.onConnect(ex);
      }

      public void onDisconnect(ProtocolException ex) {
        firewall.onDisconnect(ex);
      }

      public void onDataIn(byte[] b, boolean eol) {
        firewall.onDataIn(b, eol);
      }

      public void onWriteError(ProtocolException ex) {
        firewall.onWriteError(ex);
      }

      public void onReadyToSend() {
        firewall.onReadyToSend();
      }

      public void onRawEvent(int evId, byte[] b) {
        firewall.onRawEvent(evId, b);
      }
    };
  }

  /**
   * Each option either sets its value and returns an empty string or, when query is true, returns
   * the value as text; a query of MaxLineLength, for example, returns "2048" until changed.
   * Unmatched names fall through to the base class.
   */
  public String getOrSetProperty(ClientOptions optionDef) throws ProtocolException {
    if (optionDef.matches("FirewallListener")) {
      if (!optionDef.query) {
        setFirewallListener(optionDef.booleanValue());
        return "";
      }
      return new StringBuffer().append(firewallListener).toString();
    }
    if (optionDef.matches("InBufferSize")) {
      if (!optionDef.query) {
        setInBufferSize(optionDef.intValue());
        return "";
      }
      return new StringBuffer().append(getInBufferSize()).toString();
    }
    if (optionDef.matches("OutBufferSize")) {
      if (!optionDef.query) {
        setOutBufferSize(optionDef.intValue());
        return "";
      }
      return new StringBuffer().append(getOutBufferSize()).toString();
    }
    if (optionDef.matches("MaxLineLength")) {
      if (!optionDef.query) {
        setMaxLineLength(optionDef.intValue());
        return "";
      }
      return new StringBuffer().append(maxLineLength).toString();
    }
    if (optionDef.matches("SocketHandle")) {
      if (!optionDef.query) {
        setSocketHandle(optionDef.value);
        return "";
      }
      return new StringBuffer().append(getSocketHandle()).toString();
    }
    if (optionDef.matches("SSLProvider")) {
      if (!optionDef.query) {
        setSslProviderName(optionDef.value);
        return "";
      }
      return new StringBuffer().append(getSslProviderName()).toString();
    }
    if (optionDef.matches("SSLCipherStrength")) {
      if (!optionDef.query) {
        setSslCipherStrength(optionDef.intValue());
        return "";
      }
      return new StringBuffer().append(getSslCipherStrength()).toString();
    }
    if (optionDef.matches("SSLEnabledProtocols")) {
      if (!optionDef.query) {
        setSslEnabledProtocols(optionDef.intValue());
        return "";
      }
      return new StringBuffer().append(getSslEnabledProtocols()).toString();
    }
    if (optionDef.matches("SSLSecurityFlags")) {
      if (!optionDef.query) {
        setSslSecurityFlags(optionDef.intValue());
        return "";
      }
      return new StringBuffer().append(getSslSecurityFlags()).toString();
    }
    return super.getOrSetProperty(optionDef);
  }

  /**
   * With no worker thread left after the base stop, events queued by other threads are dispatched
   * here so none stay pending.
   */
  public void finishStop() {
    super.finishStop();
    if (this.workerThread == null) this.eventQueue.dispatch();
  }

  /**
   * On the worker thread, queued events are drained after every wait, even one that throws, and an
   * error recorded by a replayed callback is thrown then.
   */
  public void waitFor(int ms) throws ProtocolException {
    try {
      super.waitFor(ms);
    }
    finally {
      if (Thread.currentThread() == this.workerThread) {
        this.eventQueue.dispatch();
        if (this.error != null) throw this.error;
      }
    }
  }

  public boolean isSocketOpen() {
    return this.transport.socketOpen;
  }

  public void setBlocking(boolean newValue) throws ProtocolException {
    this.transport.setBlocking(newValue);
  }

  public void setFirewallListener(boolean value) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) {
        throw new ControlException(ControlException.INVALID_STATE);
      }
      this.firewallListener = value;
    }
  }

  public void resetProxyInfo() {
    this.proxyInfo = new ResponseMatcher();
  }

  public String getProxyHost() {
    return this.proxyInfo.host;
  }

  public void setProxyHost(String value) throws ProtocolException {
    this.proxyInfo.host = value;
  }

  public String getProxyPath() {
    return this.proxyInfo.path;
  }

  public void setProxyPath(String value) throws ProtocolException {
    this.proxyInfo.path = value;
  }

  public String getProxyMethod() {
    return this.proxyInfo.method;
  }

  public void setProxyMethod(String value) throws ProtocolException {
    this.proxyInfo.method = value;
  }

  public String getProxyQuery() {
    return this.proxyInfo.query;
  }

  public void setProxyQuery(String value) throws ProtocolException {
    this.proxyInfo.query = value;
  }

  public byte[] getProxyBytes() {
    return this.proxyInfo.bytes;
  }

  public String getProxyVersion() {
    return this.proxyInfo.version;
  }

  public String getProxyReferer() {
    return this.proxyInfo.referer;
  }

  public String getProxyAccept() {
    return this.proxyInfo.accept;
  }

  public String getProxyCookie() {
    return this.proxyInfo.cookie;
  }

  public String getProxyResponseText() {
    return this.proxyInfo.getText();
  }

  /**
   * Refused while connecting or connected; the mode takes effect at the next connect, when
   * resolveSslStartMode copies it.
   */
  public void setSslStartMode(int newValue) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state == 1) || (this.state == 2)) {
        throw new ControlException(ControlException.ACTION_WHILE_CONNECTED);
      }
      this.sslStartMode = newValue;
    }
  }

  public void resolveSslStartMode() {
    // Automatic mode is run as implicit: the handshake starts as soon as the tunnel is up.
    this.resolvedSslStartMode = ((this.sslStartMode == STARTMODE_AUTOMATIC) ? STARTMODE_IMPLICIT : this.sslStartMode);
  }

  public void startSsl() throws ProtocolException {
    startSslChecked();
  }

  public void startSslChecked() throws ProtocolException {
    synchronized (this.lock) {
      // Valid only in state 2, after any proxy negotiation has finished.
      if (!isConnected()) {
        throw new ProtocolException(ControlException.INVALID_STATE, "StartSSL can only be invoked while the control is connected.");
      }
      try {
        // The 10-second handshake limit applies only when timerStart is 0. A failed handshake
        // closes the connection at once before the error is rethrown.
        startSslHandshake(this.timerStart != 0);
      }
      catch (ProtocolException ex) {
        try {
          // Non-graceful close, so this call does not block waiting for the state to change.
          setConnectionState(false, false);
        }
        catch (ProtocolException e) {
        }
        throw ex;
      }
    }
  }

  public void setValue(Object value) {
  }

  public Object getValue() {
    return null;
  }

  // Creates the SSL provider on first use; returns false when SSL is not available.
  private boolean ensureSslProvider() throws ProtocolException {
    if (!this.sslDisabled) {
      if (this.sslProvider == null) {
        // FirewallSslConnection is tried first; any Throwable, including a class loading error, is
        // swallowed and the fallback is tried. SSL_ERROR is raised only if both constructors fail.
        try {
          this.sslProvider = new FirewallSslConnection(this, this, this.lock);
        }
        catch (Throwable e) {
        }
      }
      if (this.sslProvider == null) {
        try {
          this.sslProvider = new FallbackFirewallSslConnection(this, this, this.lock);
        }
        catch (Throwable e) {
          throw new ControlException(ControlException.SSL_ERROR);
        }
      }
      return true;
    }
    return false;
  }

  public String getSslProviderName() {
    return this.sslProvider != null ? this.sslProvider.providerName : "";
  }

  /**
   * The SSL setters create the provider on demand and do nothing when SSL is disabled; the getters
   * never create it and return empty values until it exists.
   */
  public void setAcceptedServerCertificate(byte[] newValue) throws ProtocolException {
    if (ensureSslProvider()) this.sslProvider.setAcceptedCertificate(newValue);
  }

  public void setCertStore(byte[] store, int startIndex, int length) throws ProtocolException {
    if (ensureSslProvider()) this.sslProvider.initFromStoreRange(store, startIndex, length);
  }

  public byte[] getCertStore() {
    return this.sslProvider != null ? this.sslProvider.getStore() : ProtocolConstants.EMPTY_BYTES;
  }

  public String getCertStorePassword() {
    return this.sslProvider != null ? this.sslProvider.getPassword() : "";
  }

  public void setCertStorePassword(String newValue) throws ProtocolException {
    if (ensureSslProvider()) this.sslProvider.setKeyPassword(newValue);
  }

  public void setCertStoreType(int newValue) throws ProtocolException {
    if (ensureSslProvider()) this.sslProvider.setMode(newValue);
  }

  public int getCertStoreType() {
    return this.sslProvider != null ? this.sslProvider.getMode() : 0;
  }

  public void setCertSubject(String value) throws ProtocolException {
    if (ensureSslProvider()) this.sslProvider.initFromCertificateName(value);
  }

  public String getCertSubject() {
    return this.sslProvider != null ? this.sslProvider.getCertificateSubject() : "";
  }

  public byte[] getSslPeerCertificate() {
    return this.sslProvider != null ? this.sslProvider.trustedCertificate : ProtocolConstants.EMPTY_BYTES;
  }

  public void setSslCipherStrength(int newValue) throws ProtocolException {
    if (ensureSslProvider()) this.sslProvider.exportBits = newValue;
  }

  public int getSslCipherStrength() {
    return this.sslProvider != null ? this.sslProvider.exportBits : 0;
  }

  public void setSslEnabledProtocols(int newValue) throws ProtocolException {
    if (ensureSslProvider()) this.sslProvider.protocolMask = newValue;
  }

  public int getSslEnabledProtocols() {
    return this.sslProvider != null ? this.sslProvider.protocolMask : 0;
  }

  public void setSslSecurityFlags(int newValue) {
  }

  public int getSslSecurityFlags() {
    return 0;
  }

  public void setSecure(boolean newValue) {
  }

  public boolean isSecure() {
    return false;
  }

  public void setSslProviderName(String newValue) throws ProtocolException {
    synchronized (this.lock) {
      if (this.sslStartMode == STARTMODE_NONE) {
        throw new ProtocolException(ControlException.INVALID_STATE, "Cannot change SSLProvider if SSLStartMode is SSL_STARTMODE_NONE.");
      }
      if ((this.state == 1) || (this.state == 2)) {
        throw new ControlException(ControlException.ACTION_WHILE_CONNECTED);
      }
      // A non-empty name may create the provider; an empty or null name is passed only to a
      // provider that already exists.
      if ((newValue != null) && (newValue.length() > 0)) {
        if (ensureSslProvider()) this.sslProvider.setProviderName(newValue);
      }
      else if (this.sslProvider != null) this.sslProvider.setProviderName(newValue);
    }
  }

  public void setSocketHandle(Object newValue) throws ProtocolException {
    synchronized (this.lock) {
      // Allowed only while fully closed, not while closing as the other setters allow.
      if (this.state != 0) {
        throw new ControlException(ControlException.INVALID_STATE);
      }
      this.transport.setSocket(newValue);
    }
  }

  public Object getSocketHandle() {
    synchronized (this.lock) {
      // Null unless connected.
      return this.state == 2 ? this.transport.getSocket() : null;
    }
  }

  /**
   * With a proxy configured, these values are sent in the proxy request rather than dialed
   * directly.
   */
  public void connect(String host, int port) throws ProtocolException {
    setRemoteHost(host);
    setRemotePort(port);
    setConnected(true);
  }

  public void disconnect() throws ProtocolException {
    setConnected(false);
  }

  /**
   * Blocks the calling thread until the next incoming chunk arrives, then returns it decoded as
   * text. responseLine is set to null as the marker onDataIn fills, this thread becomes
   * workerThread so callbacks run inline, and processEvents pumps the transport until the marker
   * is replaced. onDataIn turns autoRead off after taking the chunk, so later data waits until
   * reading resumes.
   */
  public String readResponse() throws ProtocolException {
    synchronized (this.lock) {
      if (this.state != 2) {
        throw new ControlException(ControlException.NOT_CONNECTED);
      }
      resetState();
      this.responseLine = null;
      setWorkerThread(Thread.currentThread());
      try {
        setAutoRead(true);
        while (this.responseLine == null) {
          // If the link drops while waiting, the recorded error is thrown, or CONNECTION_CLOSED
          // when none was recorded.
          if (!isConnected()) throw (this.error == null ? new ControlException(ControlException.CONNECTION_CLOSED) : this.error);
          processEvents();
        }
        return this.responseLine;
      }
      finally {
        // Runs on every exit path so the stop handling in finishStop is not skipped when an
        // exception leaves the loop.
        finishStop();
      }
    }
  }

  public void sendBytes(byte[] b) throws ProtocolException {
    sendBytesChecked(b);
  }

  public void sendLine(String line) throws ProtocolException {
    // CRLF is appended before codec encodes the text.
    sendBytesChecked(this.codec.encode(new StringBuffer().append(line).append("\r\n").toString()));
  }

  public void setFirewallHost(String value) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) throw new ControlException(ControlException.INVALID_STATE);
      this.firewallHost = (value != null ? value : "");
    }
  }

  public void setFirewallPort(int value) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) throw new ControlException(ControlException.INVALID_STATE);
      this.firewallPort = value;
    }
  }

  public void setFirewallType(int value) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) throw new ControlException(ControlException.INVALID_STATE);
      this.firewallType = value;
      // Default port only when none is set: FIREWALL_HTTP gives 80, any other type 1080. A port
      // already set, including one chosen for an earlier type, is kept.
      if (this.firewallPort == 0) this.firewallPort = (value == FIREWALL_HTTP ? 80 : 1080);
    }
  }

  /**
   * Recomputes proxyAuthorization from the current user name and password: both empty clears it;
   * otherwise "user:password" is turned into bytes and run through MessageWriter, whose output is
   * the value sendConnectRequest places after "Proxy-authorization: basic". A failure in process
   * is ignored and the output taken as it is.
   */
  private void updateAuthorization() {
    if ((this.firewallUserName.length() == 0) && (this.firewallPassword.length() == 0)) this.proxyAuthorization = "";
    else {
      MessageWriter b64 = new MessageWriter(null, new Object());
      b64.mode = 1;
      b64.setInput(TextCodec.stringToBytes(new StringBuffer().append(this.firewallUserName).append(":").append(this.firewallPassword).toString()));
      try {
        b64.process(4);
      }
      catch (ProtocolException e) {
      }
      this.proxyAuthorization = TextCodec.bytesToString(b64.output);
    }
  }

  public void setFirewallUserName(String value) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) throw new ControlException(ControlException.INVALID_STATE);
      this.firewallUserName = (value != null ? value : "");
      // Also recomputes proxyAuthorization, replacing any value set directly.
      updateAuthorization();
    }
  }

  public void setFirewallPassword(String value) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) {
        throw new ControlException(ControlException.INVALID_STATE);
      }
      this.firewallPassword = (value != null ? value : "");
      updateAuthorization();
    }
  }

  public void setProxyAuthorization(String value) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) throw new ControlException(ControlException.INVALID_STATE);
      // A value set here is replaced whenever the user name or password changes afterwards.
      this.proxyAuthorization = (value != null ? value : "");
    }
  }

  public void setUserData(byte[] b, int index, int len) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) {
        throw new ControlException(ControlException.INVALID_STATE);
      }
      // Null clears the data; otherwise len bytes starting at index are copied into a new array,
      // so later changes to b do not affect it.
      if (b == null) this.userData = ProtocolConstants.EMPTY_BYTES;
      else {
        this.userData = new byte[len];
        System.arraycopy(b, index, this.userData, 0, len);
      }
    }
  }

  public void setUserData(byte[] b) throws ProtocolException {
    setUserData(b, 0, b == null ? 0 : b.length);
  }

  public void setLocalHost(String value) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) throw new ControlException(ControlException.CANNOT_CHANGE_LOCAL_HOST);
      this.transport.setLocalHost(TextCodec.normalize(value));
    }
  }

  public String getLocalHost() {
    synchronized (this.lock) {
      // Once a SOCKS5 BIND has reported an address, that address replaces the socket's local
      // address while connected.
      return (this.state == 2) && (this.resolvedHost.length() > 0) ? this.resolvedHost : this.transport.getLocalHost();
    }
  }

  public void setLocalPort(int value) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) throw new ControlException(ControlException.CANNOT_CHANGE_LOCAL_PORT);
      this.transport.setLocalPort(value);
    }
  }

  public int getLocalPort() {
    synchronized (this.lock) {
      return (this.state == 2) && (this.resolvedPort != 0) ? this.resolvedPort : this.transport.getLocalPort();
    }
  }

  public void setRemoteHost(String value) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) throw new ControlException(ControlException.CANNOT_CHANGE_REMOTE_HOST);
      this.remoteHost = TextCodec.normalize(value);
    }
  }

  public void setRemotePort(int value) throws ProtocolException {
    synchronized (this.lock) {
      if ((this.state != 0) && (this.state != 3)) throw new ControlException(ControlException.CANNOT_CHANGE_REMOTE_PORT);
      this.remotePort = value;
    }
  }

  public void resetState() {
    super.resetState();
    this.sslHandshakeState = 0;
  }

  public void setConnected(boolean connected) throws ProtocolException {
    // Decided before taking the lock: resetState runs only when a timeout is set and timerStart is
    // 0, and timerStart is put back to 0 afterwards so the next call decides the same way.
    boolean reset = (this.timeout > 0) && (this.timerStart == 0);
    synchronized (this.lock) {
      if (connected) {
        if (this.state == 1) throw new ControlException(ControlException.ALREADY_CONNECTING);
        if (this.state == 2) throw new ControlException(ControlException.ALREADY_CONNECTED);

        if (reset) resetState();
      }
      try {
        // A timeout of 0 selects the non-graceful path, which returns without waiting for the
        // outcome; any other value blocks until state changes.
        setConnectionState(connected, this.timeout != 0);
      }
      finally {
        if (reset) this.timerStart = 0L;
      }
    }
  }

  /**
   * Starts or stops the transport. On connect the transport dials the proxy when one is set,
   * otherwise the target, and state becomes 1; on disconnect state becomes 3. In graceful mode the
   * call then pumps events until a callback changes state.
   */
  public void setConnectionState(boolean connect, boolean graceful) throws ProtocolException {
    if (connect) {
      resolveSslStartMode();

      if (this.firewallType != FIREWALL_NONE) {
        this.transport.setRemoteHost(this.firewallHost);
        this.transport.setRemotePort(this.firewallPort);
      }
      else {
        this.transport.setRemoteHost(this.remoteHost);
        this.transport.setRemotePort(this.remotePort);
      }
      // Drops lines logged during a previous session.
      if (this.proxyInfo != null) this.proxyInfo.clearLines();
      this.state = 1;
      setError(null);
    }
    else {
      if (this.state == 0) {
        // Already closed: the transport is told to close anyway and state stays 0.
        this.transport.setConnected(false, false);
        return;
      }

      this.state = 3;
    }
    this.closeMode = (graceful ? 1 : 2);
    int oldState = this.state;
    this.transport.setAutoRead(true);
    try {
      this.transport.setConnected(connect, graceful);
    }
    catch (ProtocolException ex) {
      // A transport that fails to start or stop leaves the client closed.
      this.state = 0;
      throw ex;
    }

    // In graceful mode, block until the connection state changes.
    if (this.closeMode == 1)
      while (oldState == this.state)
        try {
          processEvents();
        }
        catch (ProtocolException ex) {
          // An error while waiting closes the transport at once and leaves state 0.
          this.state = 0;
          this.transport.setConnected(false, false);
          throw ex;
        }
  }

  public boolean isConnected() {
    return this.state == 2;
  }

  /**
   * Stored always but applied to the transport only when connected, because during negotiation the
   * handshake code switches reading on and off itself.
   */
  public void setAutoRead(boolean value) {
    synchronized (this.lock) {
      this.autoRead = value;
      if (this.state == 2) this.transport.setAutoRead(this.autoRead);
    }
  }

  public void setLineTerminator(byte[] value) {
    synchronized (this.lock) {
      this.lineTerminator = TextCodec.copy(value);
      if (this.state == 2) this.transport.setLineTerminator(this.lineTerminator);
    }
  }

  public void setLineTerminator(byte[] terminator, int maxLength) {
    synchronized (this.lock) {
      // autoRead is off while the terminator and limit change, then restored to its earlier value.
      boolean autoReadState = this.autoRead;

      setAutoRead(false);
      setLineTerminator(terminator);

      setMaxLineLength(maxLength);

      setAutoRead(autoReadState);
    }
  }

  public void setLineTerminator(byte[] terminator, int startIndex, int endIndex) {
    setLineTerminator(TextCodec.copy(terminator, startIndex, endIndex));
  }

  public void sendBytesChecked(byte[] data) throws ProtocolException {
    // Null or empty data is ignored rather than rejected.
    if ((data == null) || (data.length == 0)) return;
    sendBytes(data, 0, data.length);
  }

  public void sendBytes(byte[] b, int index, int length) throws ProtocolException
  {
    // Ignored for null data or zero length, even when not connected.
    if ((b == null) || (length == 0)) { return;
    }
    synchronized (this.lock) {
      if (this.state != 2) {
        throw new ControlException(ControlException.NOT_CONNECTED);
      }

      // Same timer handling as setConnected: reset only when a timeout is set and no timer is
      // running.
      boolean reset = (this.timeout > 0) && (this.timerStart == 0);
      if (reset) resetState();
      try {
        this.transport.send(b, index, length);
      }
      finally {
        if (reset) this.timerStart = 0L;
      }
    }
  }

  public void sendBytesWithFlags(byte[] b, int index, int length, int outFlags) throws ProtocolException {
    synchronized (this.lock) {
      if (this.state != 2) {
        throw new ControlException(ControlException.NOT_CONNECTED);
      }
      // Unlike sendBytes, this path has no empty-data check and no timer reset.
      this.transport.send(b, index, length, outFlags);
    }
  }

  public int getInputBuffered() {
    synchronized (this.lock) {
      return this.state == 2 ? this.transport.getInputBuffered() : 0;
    }
  }

  public void setMaxLineLength(int value) {
    synchronized (this.lock) {
      this.maxLineLength = value;
      if (this.state == 2) this.transport.setMaxLineLength(this.maxLineLength);
    }
  }

  public void setNoDelay(boolean value)
    throws ProtocolException
  {
    synchronized (this.lock) {
      this.transport.setNoDelay(value);
    }
  }

  public boolean isNoDelay() {
    return this.transport.noDelay;
  }

  public void setKeepAlive(boolean value) {
    synchronized (this.lock) {
      this.transport.setKeepAlive(value);
    }
  }

  public boolean isKeepAlive() {
    return this.transport.isKeepAlive();
  }

  public void setInBufferSize(int value)
    throws ProtocolException
  {
    synchronized (this.lock) {
      this.transport.setInBufferSize(value);
    }
  }

  public int getInBufferSize() {
    return this.transport.inBufferSize;
  }

  public void setOutBufferSize(int value)
    throws ProtocolException
  {
    synchronized (this.lock) {
      this.transport.setOutBufferSize(value);
    }
  }

  public int getOutBufferSize() {
    return this.transport.outBufferSize;
  }

  public void setTimeout(int value) {
    synchronized (this.lock) {
      this.timeout = value;
      // Wakes threads waiting on the lock so they re-read the timeout.
      this.lock.notifyAll();
    }
  }

  public int getTimeout() {
    return this.timeout;
  }

  /**
   * Writes the HTTP tunnel request: remoteHost "h" and port 443 give "CONNECT h:443 HTTP/1.0",
   * then an optional Proxy-authorization header line, then userData, then the blank CRLF line that
   * ends the request.
   */
  private void sendConnectRequest()
    throws ProtocolException
  {
    StringBuffer b = new StringBuffer().append("CONNECT ").append(this.remoteHost).append(":").append(this.remotePort).append(" ").append("HTTP/1.0").append("\r\n");

    b.append(this.proxyAuthorization.length() > 0 ? new StringBuffer().append("Proxy-authorization: basic ").append(this.proxyAuthorization).append("\r\n").toString() : "");

    this.transport.send(TextCodec.stringToBytes(b.toString()));
    if (this.userData.length > 0) this.transport.send(this.userData);
    this.transport.send(ProtocolConstants.CRLF);
  }

  // The first line is the status line; the response ends with an empty line.
  private void handleHttpResponse(byte[] b, boolean eol) throws ProtocolException
  {
    if (this.responseBuffer == null) {
      if (eol) {
        int count = b.length;
        // A trailing CR (13) is stripped so the stored status line ends at its last visible byte;
        // without one, b is used alone when nothing was buffered before.
        if (b[(b.length - 1)] == 13) {
          count--;
          this.responseBuffer = this.lineBuffer.appendRange(b, 0, count).toByteArray();
        }
        else {
          this.responseBuffer = (this.lineBuffer.length == 0 ? b : this.lineBuffer.append(b).toByteArray());
        }
      }
      else this.lineBuffer.append(b);
    }
    else if (eol) {
      // Every header after the status line is skipped; an empty line, or one that begins with CR,
      // ends the response and triggers the status check.
      if ((b.length == 0) || (b[0] == 13)) {
        try {
          // Byte 9 is the first status digit: "HTTP/1.0 200" gives '2' (50), which continues the
          // tunnel, and any other digit fails. A status line shorter than 10 bytes is reported as a
          // firewall error through the catch.
          if (this.responseBuffer[9] == 50)
            continueNegotiation();
          else
            throw new ControlException(ControlException.FIREWALL_ERROR, new StringBuffer().append("Firewall error. ").append(TextCodec.toDisplayString(this.responseBuffer)).append(".").toString());
        }
        catch (IndexOutOfBoundsException e) {
          throw new ControlException(ControlException.FIREWALL_ERROR, new StringBuffer().append("Firewall error. ").append(TextCodec.toDisplayString(this.responseBuffer)).append(".").toString());
        }
      }
    }
  }

  /**
   * Builds a SOCKS4 CONNECT. A target that is not a dotted numeric address is resolved locally
   * first and remoteHost is replaced by the resolved address text; a lookup failure becomes
   * FIREWALL_ERROR, which sendSocks4aRequest relies on.
   */
  private void sendSocks4Request() throws ProtocolException  {
    byte[] remoteAddress = encodeAddress(this.remoteHost);

    if (remoteAddress[0] != 1) {
      try {
        this.remoteHost = InetAddress.getByName(this.remoteHost).getHostAddress();
        remoteAddress = encodeAddress(this.remoteHost);
      }
      catch (Exception e) {
        throw new ControlException(ControlException.FIREWALL_ERROR, "Firewall error. Only resolved ip addresses are accepted.");
      }
    }

    byte[] bytes = TextCodec.stringToBytes(this.firewallUserName);
    // Layout: version 4, command 1, port high then low byte, four address bytes, user name bytes
    // and a terminating 0, so an empty user name gives 9 bytes. Port 8080 is written as 0x1F then
    // 0x90.
    byte[] b = new byte[bytes.length + 9];

    b[0] = 4;
    b[1] = 1;

    b[2] = (byte)(this.remotePort >> 8);
    b[3] = (byte)(this.remotePort & 0xFF);
    System.arraycopy(remoteAddress, 1, b, 4, 4);

    System.arraycopy(bytes, 0, b, 8, bytes.length);
    b[(b.length - 1)] = 0;
    this.transport.send(b);
  }

  private void handleSocks4Response(byte[] b, boolean eol) throws ProtocolException {
    // Reply byte 1 is the status; 90 grants the request and lets negotiation continue.
    if (b[1] == 90) continueNegotiation(); else {
      String message;
      try {
        // Status 92 reads entry 2. Any status outside 91..93, including bytes above 127 that Java
        // sees as negative, lands in the catch as "<not known>".
        message = new StringBuffer().append(b[1]).append(": ").append(socks4ErrorMessages[(b[1] - 90)]).toString();
      }
      catch (ArrayIndexOutOfBoundsException e) {
        message = new StringBuffer().append(b[1]).append(": <not known>").toString();
      }
      throw new ControlException(ControlException.FIREWALL_ERROR, new StringBuffer().append("Firewall error. ").append(message).append(".").toString());
    }
  }

  // Falls back to sending the host name (address 0.0.0.1) when it cannot be resolved locally.
  private void sendSocks4aRequest() throws ProtocolException
  {
    try {
      sendSocks4Request();
    }
    catch (ProtocolException ex) {
      // Only FIREWALL_ERROR, which the failed local lookup raises, triggers the host-name form;
      // other errors propagate.
      if (ex.code == ControlException.FIREWALL_ERROR) {
        byte[] bytes = TextCodec.stringToBytes(this.firewallUserName);
        byte[] remoteAddress = encodeAddress(this.remoteHost);
        int remoteAddressLength = remoteAddress.length - 2;
        byte[] b = new byte[8 + bytes.length + 1 + remoteAddressLength + 1];

        b[0] = 4;
        b[1] = 1;

        b[2] = (byte)(this.remotePort >> 8);
        b[3] = (byte)(this.remotePort & 0xFF);

        b[6] = (b[5] = b[4] = 0);
        b[7] = 1;

        System.arraycopy(bytes, 0, b, 8, bytes.length);
        b[(8 + bytes.length)] = 0;
        System.arraycopy(remoteAddress, 2, b, 9 + bytes.length, remoteAddressLength);

        b[(b.length - 1)] = 0;
        this.transport.send(b);
      }
      else {
        throw ex;
      }
    }
  }

  /**
   * Offers two methods, 0 (no authentication) and 2 (user name and password); the 2-byte reply is
   * read in handshake step 1.
   */
  private void sendSocks5Greeting() throws ProtocolException
  {
    byte[] b = new byte[4];

    b[0] = 5;
    b[1] = 2;

    b[2] = 0;
    b[3] = 2;

    this.transport.send(b);
  }

  /**
   * Layout: version 1, user name length, user name, password length, password. Each length is
   * stored in one byte, keeping only its low eight bits.
   */
  private void sendSocks5Auth() throws ProtocolException
  {
    byte[] userByte = TextCodec.stringToBytes(this.firewallUserName);
    byte[] passwordByte = TextCodec.stringToBytes(this.firewallPassword);

    byte[] b = new byte[3 + userByte.length + passwordByte.length];

    b[0] = 1;
    b[1] = (byte)userByte.length;
    System.arraycopy(userByte, 0, b, 2, userByte.length);

    b[(2 + userByte.length)] = (byte)passwordByte.length;
    System.arraycopy(passwordByte, 0, b, 3 + userByte.length, passwordByte.length);

    this.transport.send(b);
  }

  // Encodes a host as type 1 followed by four IPv4 bytes, or as type 3 followed by length and name.
  private byte[] encodeAddress(String address) {
    StringTokenizer addressParts = new StringTokenizer(address, ".");

    byte[] b = new byte[5];

    b[0] = 1;
    int byteCount = 1;
    while (addressParts.hasMoreTokens()) {
      try {
        if (byteCount <= 4) {
          b[(byteCount++)] = (byte)Integer.parseInt(addressParts.nextToken());
          continue;
        }
        byteCount = 6;
      }
      catch (NumberFormatException ignored) {
        byteCount = 6;
        continue;
      }
      break;
    }
    if ((byteCount == 1) || (byteCount == 6)) {
      int l = (byte)address.length();
      b = new byte[l + 2];

      b[0] = 3;
      b[1] = (byte)l;
      System.arraycopy(TextCodec.stringToBytes(address), 0, b, 2, l);
    }
    return b;
  }

  private void sendSocks5Command() throws ProtocolException  {
    this.pendingAddress = null;
    // The first reply chunk is 5 bytes: version, status, reserved, address type and the first
    // address byte, which handleSocks5Address needs to size the rest.
    this.transport.setMaxLineLength(5);
    if (this.firewallListener) {
      // Listener mode clears both address pairs so readSocks5Address can tell the first BIND
      // reply, while resolvedHost is empty, from the second.
      this.resolvedHost = "";
      this.resolvedPort = 0;
      this.remoteHost = "";
      this.remotePort = 0;
      sendSocks5Bind();
    }
    else {
      sendSocks5Connect();
    }
  }

  private void sendSocks5Connect() throws ProtocolException
  {
    byte[] remoteAddress = encodeAddress(this.remoteHost);
    int remoteAddressLength = remoteAddress.length;

    byte[] b = new byte[remoteAddressLength + 5];

    b[0] = 5;
    b[1] = 1;
    b[2] = 0;
    System.arraycopy(remoteAddress, 0, b, 3, remoteAddressLength);

    b[(3 + remoteAddressLength)] = (byte)(this.remotePort >> 8);
    b[(4 + remoteAddressLength)] = (byte)(this.remotePort & 0xFF);

    this.transport.send(b);
  }

  private void sendSocks5Bind() throws ProtocolException
  {
    // An empty host encodes as type 3 with length 0, so the request is 5,2,0,3,0,0,0: BIND with no
    // address and port 0.
    byte[] remoteAddress = encodeAddress("");
    int remoteAddressLength = remoteAddress.length;

    byte[] b = new byte[remoteAddressLength + 5];

    b[0] = 5;
    b[1] = 2;
    b[2] = 0;
    System.arraycopy(remoteAddress, 0, b, 3, remoteAddressLength);

    b[(3 + remoteAddressLength)] = 0;
    b[(4 + remoteAddressLength)] = 0;

    this.transport.send(b);
  }

  // Reads the address type of a SOCKS5 reply and requests the remaining address and port bytes.
  private void handleSocks5Address(byte atyp, byte firstByte) throws ProtocolException {
    byte moreBytes = 0;
    String address = "";

    switch (atyp) {
    // IPv4: firstByte is the first octet; three more octets and two port bytes remain, so 5 bytes.
    case 1:
      address = new StringBuffer().append(firstByte & 0xFF).append(".").toString();
      moreBytes = 5;
      break;
    // Domain: firstByte is the name length; the name plus two port bytes remain, for example 9 + 2
    // = 11.
    case 3:
      address = "";
      moreBytes = (byte)(firstByte + 2);
      break;
    // IPv6: 15 more address bytes plus 2 port bytes give 17.
    case 4:
      address = new StringBuffer().append(TextCodec.toHex(firstByte)).append(":").toString();
      moreBytes = 17;
      break;
    // Any other type aborts negotiation.
    default:
      throw new ControlException(ControlException.FIREWALL_ERROR, new StringBuffer().append("Firewall error. ").append(TextCodec.toDisplayString(this.responseBuffer)).append(".").toString());
    }
    // The partial address is kept only in listener mode; otherwise the remaining bytes are read
    // and dropped.
    if (this.firewallListener) this.pendingAddress = address;
    this.handshakeStep = 4;
    // Sizes the next chunk so it holds the rest of the reply.
    this.transport.setMaxLineLength(moreBytes);
  }

  private void readSocks5Address(byte[] data) throws ProtocolException {
    // CONNECT mode: the address bytes are ignored and negotiation moves on.
    if (this.pendingAddress == null) {
      continueNegotiation();
      return;
    }
    int port;
    try {
      int firstPortByte;
      if (this.pendingAddress.endsWith(".")) {
        firstPortByte = 3;
        this.pendingAddress = new StringBuffer().append(this.pendingAddress).append(new StringBuffer().append(data[0] & 0xFF).append(".").append(data[1] & 0xFF).append(".").append(data[2] & 0xFF).toString()).toString();
      }
      else if (this.pendingAddress.length() == 0) {
        // Domain form: all but the last two bytes are the name.
        firstPortByte = data.length - 2;
        this.pendingAddress = TextCodec.rangeToString(data, 0, firstPortByte);
      }
      else {
        // IPv6 form: 15 bytes are appended in hex separated by colons, after the first byte
        // already in pendingAddress; the port follows at index 15.
        for (firstPortByte = 0; firstPortByte < 15; firstPortByte++) {
          this.pendingAddress = new StringBuffer().append(this.pendingAddress).append(TextCodec.toHex(data[firstPortByte])).toString();
          if (firstPortByte < 14) this.pendingAddress = new StringBuffer().append(this.pendingAddress).append(":").toString();
        }
      }
      port = ((data[firstPortByte] & 0xFF) << 8 | data[(firstPortByte + 1)] & 0xFF);
    }
    catch (Exception e) {
      throw new ControlException(ControlException.FIREWALL_ERROR, new StringBuffer().append("Firewall error. ").append(TextCodec.toDisplayString(this.responseBuffer)).append(".").toString());
    }

    // BIND answers twice: the first reply gives the address the proxy listens on and returns to
    // step 3 to await the second, which names the peer that connected and completes negotiation.
    if (this.resolvedHost.length() == 0) {
      this.resolvedHost = this.pendingAddress;
      this.resolvedPort = port;
      this.handshakeStep = 3;
    }
    else {
      this.remoteHost = this.pendingAddress;
      this.remotePort = port;
      continueNegotiation();
    }
    this.pendingAddress = null;
  }

  /**
   * Advances the SOCKS5 exchange by handshakeStep; each branch either sends the next request or
   * raises FIREWALL_ERROR, which onDataIn turns into a closed connection.
   */
  private void handleSocks5Response(byte[] b, boolean eol) throws ProtocolException {
    switch (this.handshakeStep) {
    case 1:
      // Method byte 2 means the proxy wants user name and password; 0 means no login is needed.
      if (b[1] == 2) {
        this.handshakeStep = 2;
        sendSocks5Auth();
        break;
      }
      if (b[1] == 0) {
        this.handshakeStep = 3;
        sendSocks5Command();
        break;
      }
      // 0xFF, seen as -1 in a signed byte, means no offered method was accepted.
      if (b[1] == -1) {
        this.handshakeStep = 0;
        throw new ControlException(ControlException.FIREWALL_ERROR, "Firewall error. Authentication method not accepted by server.");
      }
      throw new ControlException(ControlException.FIREWALL_ERROR, "Firewall error. Authentication method not accepted by server.");
    case 2:
      if (b[1] == 0) {
        this.handshakeStep = 3;
        sendSocks5Command();
      }
      else {
        this.handshakeStep = 0;
        throw new ControlException(ControlException.FIREWALL_ERROR, new StringBuffer().append("Firewall error. User ").append(this.firewallUserName).append(" not accepted.").toString());
      }
      break;
    case 3:
      String message;
      if (b[1] == 0) {
        // Status 0: bytes 3 and 4 are the address type and the first address byte.
        handleSocks5Address(b[3], b[4]);
      }
      else {
        try {
          // Status 5 gives "5: Connection refused."; codes above 8 or negative land in the catch
          // as "Unassigned".
          message = new StringBuffer().append(b[1]).append(": ").append(socks5ErrorMessages[b[1]]).toString();
        }
        catch (ArrayIndexOutOfBoundsException e) {
          message = new StringBuffer().append(b[1]).append(": Unassigned").toString();
        }
        this.handshakeStep = 0;
        throw new ControlException(ControlException.FIREWALL_ERROR, new StringBuffer().append("Firewall error.").append(message).append(".").toString());
      }
      break;
    case 4:
      readSocks5Address(b);
    }
  }

  /**
   * Restores the user's line terminator, line limit and read mode on the transport, replacing the
   * limits the handshake used, then wakes threads waiting on the lock.
   */
  private void applySettings() {
    this.transport.setLineTerminator(this.lineTerminator);
    this.transport.setMaxLineLength(this.maxLineLength);
    this.transport.setAutoRead(this.autoRead);
    this.lock.notifyAll();
  }

  /**
   * Called when the TCP connection to the proxy, or to the target without one, is up or has
   * failed. Success starts the first exchange for the firewall type; a failure before or during
   * that first send ends the connect attempt.
   */
  public void onConnect(ProtocolException ex) {
    notifyConnectionStatus("Firewall connection status", ex);
    if (ex != null) {
      setError(ex);
      notifyConnected(this.error);
    }
    else {
      try {
        switch (this.firewallType) {
        case FIREWALL_NONE:
          continueNegotiation();
          break;
        case FIREWALL_HTTP:
          // HTTP replies are read line by line, split at LF; the buffers from any earlier attempt
          // are cleared.
          this.transport.setLineTerminator(ProtocolConstants.LF);
          this.lineBuffer.clear();
          this.responseBuffer = null;
          sendConnectRequest();
          break;
        case FIREWALL_SOCKS4:
          // Chunks are limited to 8 bytes, the size of a SOCKS4 reply.
          this.transport.setMaxLineLength(8);
          sendSocks4Request();
          break;
        case FIREWALL_SOCKS5:
          // Step 1 waits for the 2-byte method choice.
          this.handshakeStep = 1;
          this.transport.setMaxLineLength(2);
          sendSocks5Greeting();
          break;
        case FIREWALL_SOCKS4A:
          this.transport.setMaxLineLength(8);
          sendSocks4aRequest();
        }
      }
      catch (ProtocolException ex2) {
        setError(ex2);
        // In graceful mode, forcing state 0 ends the wait in setConnectionState.
        if (this.closeMode == 1) this.state = 0;
        try
        {
          this.transport.setConnected(false, false);
        }
        catch (ProtocolException ignored)
        {
        }
      }
    }
  }

  /**
   * Routes incoming bytes: once connected, to readResponse or the event sink; before that, to the
   * pre-SSL exchange or the proxy reply handler. Nothing is processed after an error is recorded.
   */
  public void onDataIn(byte[] data, boolean endOfPacket) {
    if (this.error != null) {
      return;
    }
    if (this.state == 2) {
      // readResponse is waiting: this chunk becomes its result and reading pauses.
      if (this.responseLine == null) {
        this.responseLine = this.codec.decode(data);
        setAutoRead(false);
      }
      else fireDataIn(data, endOfPacket);
      return;
    }
    try
    {
      // Explicit SSL mode: handleCustomData may return a reply to send, and true means the plain
      // exchange is over and the SSL handshake can start.
      if (this.sslHandshakeState == 2) {
        byte[][] responseBytes = new byte[1][];
        boolean negotiationDone = handleCustomData(data, endOfPacket, responseBytes);
        if (responseBytes[0] != null) {
          this.transport.send(responseBytes[0]);
        }
        if (negotiationDone) continueNegotiation();
        return;
      }

      // FIREWALL_NONE has no case; its negotiation continues straight from onConnect.
      switch (this.firewallType) {
      case FIREWALL_HTTP:
        handleHttpResponse(data, endOfPacket);
        break;
      case FIREWALL_SOCKS4:
      case FIREWALL_SOCKS4A:
        handleSocks4Response(data, endOfPacket);
        break;
      case FIREWALL_SOCKS5:
        handleSocks5Response(data, endOfPacket);
      }
    } catch (ProtocolException ex) {
      // Same failure handling as onConnect: record, release a graceful wait, close.
      setError(ex);
      if (this.closeMode == 1) this.state = 0;
      try
      {
        this.transport.setConnected(false, false);
      }
      catch (ProtocolException ignored) {
      }
    }
  }

  public void onDisconnect(ProtocolException ex) {
    if (ex != null) {
      setError(ex);
    }
    // A drop while connecting is reported as a failed connect, a drop after that as a disconnect;
    // nothing is reported when already closed.
    if (this.state == 1) notifyConnected(this.error); else
      if (this.state != 0) notifyDisconnected(this.error);
  }

  /**
   * Write errors are reported only once connected; during negotiation they are not passed on, nor
   * is ready-to-send below.
   */
  public void onWriteError(ProtocolException ex) {
    if (this.state == 2) notifyError(ex);
  }

  public void onReadyToSend() {
    if (this.state == 2) fireReadyToSend();
  }

  /**
   * Returns true, so the first chunk read in explicit mode ends the plain exchange and nothing is
   * sent back.
   */
  public boolean handleCustomData(byte[] readDataBuffer, boolean eol, byte[][] ptrWriteDataBuffer)
  {
    return true;
  }

  /**
   * Wraps the current socket in SSL and pumps events until onSslStatus sets sslHandshakeState to
   * 3. Returns true when the socket is already SSL or when the transport now holds the new SSL
   * socket; a failed handshake, which onSslStatus closes, returns false.
   */
  private boolean startSslHandshake(boolean immediate) throws ProtocolException {
    synchronized (this.lock) {
      Socket s = this.transport.socket;
      if (!ensureSslProvider()) throw new ControlException(ControlException.SSL_ERROR);
      if (this.sslProvider.isSslSocket(s)) return true;
      // The plain socket and the transport are suspended so no data is read from it while the
      // provider runs the handshake.
      this.transport.setSocketSuspended(s, true);

      this.transport.setSuspended(true);
      Socket ss = this.sslProvider.connectSocket(s, true, false);

      long timeBase = immediate ? 0L : System.currentTimeMillis();

      while (this.sslHandshakeState != 3) {
        // When not immediate, waiting more than 10000 ms raises error 201.
        if ((!immediate) && (System.currentTimeMillis() - timeBase > 10000L))
          throw new ProtocolException(201);
        processEvents();
      }

      return ss == this.transport.socket;
    }
  }

  /**
   * Final negotiation step, after the proxy tunnel or straight after the TCP connect without a
   * proxy. Depending on the resolved SSL mode it runs the handshake, starts the explicit plain
   * exchange, or does nothing, then restores user settings and reports the connection as up.
   */
  private void continueNegotiation() {
    try {
      // Reading stops so no further bytes are taken as proxy replies.
      this.transport.setAutoRead(false);

      boolean ready = true;
      switch (this.resolvedSslStartMode) {
      case STARTMODE_IMPLICIT:
        ready = startSslHandshake(true);
        break;
      case STARTMODE_EXPLICIT:
        switch (this.sslHandshakeState) {
        // First call in explicit mode: switch to CRLF lines and read again, so onDataIn sends the
        // plain exchange to handleCustomData; the next call, in state 2, runs the handshake.
        case 1:
          this.sslHandshakeState = 2;
          this.transport.setLineTerminator(ProtocolConstants.CRLF);
          this.transport.setAutoRead(true);
          return;
        case 2:
          ready = startSslHandshake(true);
        }
      }

      // ready is false when onSslStatus did not install the SSL socket.
      if (ready) {
        applySettings();

        notifyConnected(null);
      }
    }
    catch (ProtocolException ex) {
      // Any failure here is reported as a failed connect, then the transport is closed.
      setError(ex);
      notifyConnected(ex);
      try {
        this.transport.setConnected(false, false);
      }
      catch (ProtocolException ignored) {
      }
    }
  }

  /**
   * Used by other threads after queueing an event: wakes the worker, then waits in 100 ms steps
   * until the queue is empty or an error is recorded. The caller must hold the lock's monitor, as
   * Object.wait and notifyAll require.
   */
  public void waitForReady() {
    this.lock.notifyAll();
    while ((this.error == null) && (!this.eventQueue.isIdle()))
      try {
        this.lock.wait(100L);
      }
      catch (InterruptedException e) {
      }
  }

  /**
   * Runs the base abort, then closes non-gracefully, ignoring any error.
   */
  public void abortConnection() {
    synchronized (this.lock) {
      super.abortConnection();
      try {
        setConnectionState(false, false);
      }
      catch (ProtocolException ex) {
      }
    }
  }

  /**
   * notifyMessage, notifyServerCertificate, onSslStatus, notifyConnected and notifyDisconnected
   * share this pattern: the worker thread, or any thread when none is set, handles the event at
   * once; other threads queue it and block in waitForReady until it is dispatched.
   */
  public void notifyMessage(String message) {
    if ((this.workerThread == null) || (Thread.currentThread() == this.workerThread)) {
      appendLine(message);
    }
    else {
      this.eventQueue.queueMessage(message);
      waitForReady();
    }
  }

  /**
   * Log lines go to both proxyInfo and listener when present.
   */
  public void appendLine(String msg) {
    if (this.proxyInfo != null) this.proxyInfo.appendLine(msg);
    if (this.listener != null) this.listener.appendLine(msg);
  }

  public void notifyServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    if ((this.workerThread == null) || (Thread.currentThread() == this.workerThread)) {
      checkServerCertificate(certificate, subject, issuer, status, accept);
    }
    else {
      this.eventQueue.queueServerCertificate(certificate, subject, issuer, status, accept);
      waitForReady();
    }
  }

  /**
   * Only one party decides: proxyInfo when present, otherwise listener; accept is the array the
   * SSL provider passed in.
   */
  public void checkServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    if (this.proxyInfo != null) this.proxyInfo.checkServerCertificate(certificate, subject, issuer, status, accept); else
      if (this.listener != null) this.listener.checkServerCertificate(certificate, subject, issuer, status, accept);
  }

  public void onSslStatus(ProtocolException ex, Object socket, Object sslSocket)
  {
    if ((this.workerThread == null) || (Thread.currentThread() == this.workerThread)) {
      // Ignores results for a socket the transport no longer uses.
      if (this.transport.getSocket() != socket) return;
      if (ex != null) setError(ex);
      notifyConnectionStatus("SSL connection status", this.error);
      if (this.error == null) {
        Socket s2 = (Socket)sslSocket;
        // Success: the SSL socket replaces the plain one, the transport resumes, and reads get a
        // 2000 ms timeout; errors from these steps are ignored.
        this.transport.setSocketSuspended(s2, false);
        this.transport.setSocket(s2);
        try {
          this.transport.setSuspended(false);
          s2.setSoTimeout(2000);
        }
        catch (Exception ignored) {
        }
      }
      else {
        try {
          // Failure: close without waiting; the recorded error is what the connect reports.
          setConnectionState(false, false);
        }
        catch (ProtocolException ignored) {
        }
      }
      // Set once the result is handled, success or not, which ends the loop in startSslHandshake.
      this.sslHandshakeState = 3;
    }
    else {
      this.eventQueue.queueSslStatus(ex, socket, sslSocket);
      waitForReady();
    }
  }

  /**
   * Status 0 with "OK" on success, otherwise the exception's code and message; the last argument
   * is always empty here.
   */
  public void notifyConnectionStatus(String connectionEvent, ProtocolException ex)
  {
    if (ex == null) fireConnectionStatus(connectionEvent, 0, "OK", ""); else
      fireConnectionStatus(connectionEvent, ex.code, ex.getMessage(), "");
  }

  public void notifyConnected(ProtocolException ex) {
    if ((this.workerThread == null) || (Thread.currentThread() == this.workerThread)) {
      // Success moves state to 2 and failure to 0 before the sink hears of it.
      this.state = (ex == null ? 2 : 0);
      if (ex != null) fireConnected(ex.code, ex.getMessage()); else
        fireConnected(0, "OK");
    }
    else {
      this.eventQueue.queueConnected(ex);
      waitForReady();
    }
  }

  public void notifyDisconnected(ProtocolException ex) {
    if ((this.workerThread == null) || (Thread.currentThread() == this.workerThread)) {
      this.state = 0;
      if (ex != null) fireDisconnected(ex.code, ex.getMessage()); else
        fireDisconnected(0, "OK");
    }
    else {
      this.eventQueue.queueDisconnected(ex);
      waitForReady();
    }
  }

  /**
   * The fire methods pass events to eventSink and do nothing when the owner is not a
   * SocketEventListener.
   */
  public void fireConnected(int statusCode, String description) {
    if (this.eventSink != null) this.eventSink.fireConnected(statusCode, description);
  }

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String param) {
    if (this.eventSink != null) this.eventSink.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  public void fireDataIn(byte[] data, boolean endOfPacket) {
    if (this.eventSink != null) this.eventSink.fireDataIn(data, endOfPacket);
  }

  public void onRawEvent(int count, byte[] data) {
  }

  public void notifyError(ProtocolException ex)
  {
    if (this.eventSink != null) this.eventSink.fireError(ex.code, ex.getMessage());
  }

  public void fireReadyToSend() {
    if (this.eventSink != null) this.eventSink.fireReadyToSend();
  }

  public void fireDisconnected(int statusCode, String description) {
    if (this.eventSink != null) this.eventSink.fireDisconnected(statusCode, description);
  }

  /**
   * Static accessor for the private state, used by the SSL connection classes to check for states
   * 1 and 2.
   */
  public static int getState(FirewallClient ctl) {
    return ctl.state;
  }
}
