package BelveTro;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP connection of a FirewallClient. Writes block. Reading is pumped by the owner (poll, from
 * ClientBase.waitFor) on the calling thread, which holds the lock, so the callbacks below run under
 * the lock. Incoming bytes are cut into records at the line terminator (passed without it, eol
 * true), or into pieces of maxLineLength bytes (eol false); the rest goes out at the end of the
 * stream.
 */
public class SocketTransport {
	private final ClientBase owner;
	public Socket socket;
	public boolean socketOpen, noDelay;
	public int inBufferSize = 65536, outBufferSize = 65536;
	private boolean keepAlive, autoRead = true, suspended, atEnd;
	private byte[] terminator = ProtocolConstants.EMPTY_BYTES;
	private int maxLineLength = 2048;
	private final ByteQueue input = new ByteQueue();
	private String remoteHost = "", localHost = "";
	private int remotePort, localPort;

	/**
	 * socket is null, or an accepted socket that setConnected(true) adopts. The lock is the owner's,
	 * which its pump already holds.
	 */
	public SocketTransport(ClientBase owner, Socket socket, Object lock) {
		this.owner = owner;
		this.socket = socket;
		// From now on waitFor pumps this transport; a later transport for the same owner replaces
		// it.
		owner.pump = this;
	}

	/** Null when the connection is up. */
	public void onConnect(ProtocolException ex) {
	}

	public void onDisconnect(ProtocolException ex) {
	}

	public void onDataIn(byte[] record, boolean eol) {
	}

	/** After a send with flags 2: the count of bytes sent and the bytes. */
	public void onRawEvent(int count, byte[] data) {
	}

	public void setConnected(boolean connect, boolean graceful) throws ProtocolException {
		if (!connect) {
			if (socketOpen) close(graceful, null);
			return;
		}
		try {
			if (socket == null) {
				socket = new Socket();
				// Binds only when a local host or port is set; a port alone binds all local
				// addresses.
				if ((localHost.length() > 0) || (localPort != 0)) socket.bind(localHost.length() > 0 ? new InetSocketAddress(localHost, localPort) : new InetSocketAddress(localPort));
				// A timeout of 0 or less gives 0, which Socket.connect takes as no limit; timeout
				// 20 gives 20000 ms.
				socket.connect(new InetSocketAddress(remoteHost, remotePort), Math.max(owner.timeout, 0) * 1000);
			}
		} catch (IOException e) {
			// Cleared so that the next connect makes a new socket.
			socket = null;
			ProtocolException ex = new ControlException(ControlException.CONNECTION_ERROR, "Cannot connect to " + remoteHost + ":" + remotePort + ". " + e.getMessage());
			onConnect(ex);
			throw ex;
		}
		socketOpen = true;
		// Leftover bytes and the framing of an earlier connection are dropped; until
		// setLineTerminator, records are cut by length only.
		atEnd = false;
		input.clear();
		terminator = ProtocolConstants.EMPTY_BYTES;
		// Options set while closed take effect now, since applyOptions only acts on an open
		// socket.
		applyOptions();
		onConnect(null);
	}

	private void close(boolean graceful, ProtocolException ex) {
		socketOpen = false;
		try {
			// SO_LINGER 0 makes close drop unsent data and reset the connection instead of ending
			// it normally.
			if (!graceful) socket.setSoLinger(true, 0);
			socket.close();
		} catch (IOException e) {
		}
		socket = null;
		// ex is null for a requested close and at the end of the stream, and set when a read
		// failed.
		onDisconnect(ex);
	}

	/**
	 * One pump step: delivers records already read, or reads for up to ms. False when nothing may be
	 * read now (closed, suspended or autoRead off).
	 */
	boolean poll(int ms) {
		if (!socketOpen || suspended || !autoRead) return false;
		// Records already buffered go out before any read, so a blocking read cannot hold them
		// back.
		if (!deliver() && !atEnd) {
			try {
				// SO_TIMEOUT 0 would block without limit, hence at least 1 ms.
				socket.setSoTimeout(Math.max(ms, 1));
				byte[] b = new byte[inBufferSize];
				int n = socket.getInputStream().read(b);
				if (n < 0) atEnd = true;
				else input.appendRange(b, 0, n);
			} catch (SocketTimeoutException e) {
				// The step still counts as done, so waitFor does not wait on the lock as well.
				return true;
			} catch (IOException e) {
				close(false, new ControlException(ControlException.CONNECTION_DROPPED));
				return true;
			}
			touch();
			deliver();
		}
		// Closes only once everything buffered has been delivered; with autoRead off the rest
		// stays and the socket stays open.
		if (atEnd && socketOpen && (input.length == 0)) close(true, null);
		return true;
	}

	/** Delivers records while autoRead is on; a callback may turn it off or change the framing. */
	private boolean deliver() {
		boolean any = false;
		while (socketOpen && autoRead && !suspended) {
			// A maximum of 0 or less means no length limit.
			int max = (maxLineLength > 0 ? maxLineLength : Integer.MAX_VALUE);
			int cut = (terminator.length > 0 ? input.indexOf(terminator) : -1), skip = terminator.length;
			// A terminator beyond max is ignored for now; with max 2048 and a terminator at 3000,
			// a 2048-byte record (eol false) comes first, then 952 bytes with eol true.
			if ((cut < 0) || (cut > max)) {
				skip = 0;
				// At the end of the stream a tail without a terminator is delivered whole.
				cut = (input.length >= max ? max : (atEnd && (input.length > 0) ? input.length : -1));
			}
			if (cut < 0) break;
			// Copied before remove moves the following bytes down.
			byte[] record = TextCodec.copy(input.data, 0, cut);
			input.remove(0, cut + skip);
			any = true;
			touch();
			// Runs after input has been updated; the loop reads autoRead, framing and maximum
			// again, so the callback may change them.
			onDataIn(record, skip > 0);
		}
		return any;
	}

	/** Socket activity moves the owner's operation timer on. */
	private void touch() {
		// Only a running timer moves; 0 stays 0.
		if (owner.timerStart != 0) owner.timerStart = System.currentTimeMillis();
	}

	public void send(byte[] b) throws ProtocolException {
		send(b, 0, b.length, 1);
	}

	public void send(byte[] b, int off, int len) throws ProtocolException {
		send(b, off, len, 1);
	}

	/** Flags 1 is a plain write; 2 also reports the progress through onRawEvent. */
	public void send(byte[] b, int off, int len, int flags) throws ProtocolException {
		if (!socketOpen) throw new ControlException(ControlException.NOT_CONNECTED);
		try {
			socket.getOutputStream().write(b, off, len);
		} catch (IOException e) {
			throw new ControlException(ControlException.CONNECTION_DROPPED);
		}
		touch();
		// The listener gets a copy, never the caller's array.
		if (flags == 2) onRawEvent(len, TextCodec.copy(b, off, len));
	}

	/** Off pauses delivery and keeps what was read; on resumes it at the next pump step. */
	public void setAutoRead(boolean on) {
		autoRead = on;
	}

	public void setLineTerminator(byte[] t) {
		// Null gives no terminator, so records are cut by length only.
		terminator = TextCodec.normalize(t);
	}

	public void setMaxLineLength(int n) {
		maxLineLength = n;
	}

	public void setRemoteHost(String host) {
		remoteHost = host;
	}

	public void setRemotePort(int port) {
		remotePort = port;
	}

	public void setLocalHost(String host) {
		localHost = host;
	}

	/** The address of the connected socket, else the one to bind to. */
	public String getLocalHost() {
		return socketOpen ? socket.getLocalAddress().getHostAddress() : localHost;
	}

	public void setLocalPort(int port) {
		localPort = port;
	}

	public int getLocalPort() {
		return socketOpen ? socket.getLocalPort() : localPort;
	}

	public Socket getSocket() {
		return socket;
	}

	/** Swaps in another socket (the secured one after a handshake); anything else is ignored. */
	public void setSocket(Object s) {
		// socketOpen and the buffered input stay as they are.
		if (s instanceof Socket) socket = (Socket)s;
	}

	/** While suspended nothing reads the socket: an SSL handshake owns it. */
	public void setSuspended(boolean on) {
		suspended = on;
	}

	public void setSocketSuspended(Socket s, boolean on) {
		setSuspended(on);
	}

	public int getInputBuffered() {
		return input.length;
	}

	public void setNoDelay(boolean on) {
		noDelay = on;
		// Applied at once when open, else at the next connect.
		applyOptions();
	}

	public void setKeepAlive(boolean on) {
		keepAlive = on;
		applyOptions();
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	private void applyOptions() {
		try {
			if (socketOpen) {
				socket.setTcpNoDelay(noDelay);
				socket.setKeepAlive(keepAlive);
			}
		} catch (IOException e) {
		}
	}

	/** Size of each read. */
	public void setInBufferSize(int n) {
		// Takes effect at the next read, which allocates a buffer of this size.
		inBufferSize = n;
	}

	/** Size of each chunk read from a file for upload. */
	public void setOutBufferSize(int n) {
		outBufferSize = n;
	}

	/** Writes always block and reads are pumped, so there is nothing to switch. */
	public void setBlocking(boolean on) {
	}
}
