package ObdeLio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * The socket under a FirewallControl. Each connection has a thread that connects and then reads.
 * Every callback runs with the owner's lock held and is followed by lock.notifyAll. Received bytes
 * wait in a buffer and are delivered, while auto-flush is on, as lines without the terminator
 * (eol true) or, without a terminator, as records of at most the read length (eol false).
 */
public abstract class SocketTransport {
   // the read timeout of a plain socket, so that a suspend for a TLS handshake takes effect in time
   private static final int POLL_MS = 100;
   public boolean socketReady;
   public boolean hasPending;
   public int inBufferSize = 16384;
   public int outBufferSize = 16384;
   /**
    * The socket for I/O: the plain one, then the SSL one after setSocket; null when closed.
    */
   public Socket socket;
   private final Object lock;
   // a connected socket to use instead of connecting
   private Socket handle;
   // the TCP socket of the current connection; its reader thread stops once this changes
   private Socket plain;
   private Thread reader;
   private String remoteHost = "";
   private int remotePort;
   private String localHost = "";
   private int localPort;
   private boolean noDelay;
   private boolean keepAlive;
   private boolean autoFlush = true;
   private boolean suspended;
   private boolean parked;
   private boolean endOfInput;
   private byte[] terminator = SharedConstants.EMPTY_BYTES;
   private int readLength = 2048;
   private final ByteBuilder received = new ByteBuilder();

   /**
    * owner is the EventCallback whose lock is used; extra, the lock it was made with, is not
    * needed again.
    */
   public SocketTransport(Object owner, Socket handle, Object extra) {
      // owner must be an EventCallback, or this cast throws; every callback runs under its lock.
      this.lock = ((EventCallback)owner).lock;
      this.handle = handle;
   }

   // the connection attempt ended; null when it succeeded
   public abstract void onConnectDone(ServiceException error);

   // the connection closed; null for an orderly close
   public abstract void onClosed(ServiceException error);

   public abstract void onDataIn(byte[] data, boolean eol);

   // a read failed; onClosed follows
   public abstract void onError(ServiceException error);

   // a write has been passed to the socket
   public abstract void onReadyToSend();

   // length bytes, data, have been sent
   public abstract void onDataSent(int length, byte[] data);

   public void setRemoteHost(String host) {
      this.remoteHost = host;
   }

   public void setRemotePort(int port) {
      this.remotePort = port;
   }

   /**
    * Connecting drops any earlier connection unreported, starts the connection's thread and
    * returns; the owner hears of the result through onConnectDone. Closing works in any state
    * and reports onClosed when a connection was open. The owner does any waiting, so sync is not
    * used here.
    */
   public void applyConnection(boolean connect, boolean sync) throws ServiceException {
      synchronized (this.lock) {
         if (!connect) {
            close(null);
            return;
         }
         // The old reader thread sees plain change and stops without reporting anything.
         if (this.plain != null) {
            closeQuietly(this.plain);
         }
         // A handle is used as given; run skips the options, bind and connect when it is already
         // connected.
         Socket s = this.handle != null ? this.handle : new Socket();
         this.plain = this.socket = s;
         this.received.clear();
         // Flags from a previous connection must not carry over; a stale suspended flag would park
         // the new reader.
         this.hasPending = this.suspended = this.endOfInput = false;
         // These settings are copied under the lock, so later setters do not affect this attempt.
         String host = this.remoteHost;
         int port = this.remotePort;
         // The socket binds locally only when a local host or port has been set.
         InetSocketAddress local = this.localHost.length() > 0 || this.localPort != 0 ? new InetSocketAddress(this.localHost, this.localPort) : null;
         boolean delay = this.noDelay;
         boolean alive = this.keepAlive;
         this.reader = new Thread(() -> run(s, host, port, local, delay, alive), "ObdeLio socket");
         // Daemon, so an open connection does not keep the JVM running.
         this.reader.setDaemon(true);
         this.reader.start();
      }
   }

   private void run(Socket s, String host, int port, InetSocketAddress local, boolean noDelay, boolean keepAlive) {
      ServiceException error = null;
      try {
         if (!s.isConnected()) {
            s.setTcpNoDelay(noDelay);
            s.setKeepAlive(keepAlive);
            if (local != null) {
               s.bind(local);
            }
            // connect is given no timeout here; the waiting side's deadline bounds how long the
            // owner waits.
            s.connect(new InetSocketAddress(host, port));
         }
         s.setSoTimeout(POLL_MS);
      } catch (IOException e) {
         error = new ServiceException(e);
      }
      synchronized (this.lock) {
         // A newer connect or a close has replaced this socket, so the attempt is dropped
         // unreported.
         if (s != this.plain) {
            return;
         }
         if (error != null) {
            // Cleared before onConnectDone, so the owner sees no socket after a failure.
            this.plain = this.socket = null;
            closeQuietly(s);
         }
         this.socketReady = error == null;
         onConnectDone(error);
         this.lock.notifyAll();
      }
      // inBufferSize is read once, so a change applies from the next connection.
      byte[] chunk = new byte[this.inBufferSize];
      while (true) {
         int count;
         IOException failure = null;
         try {
            InputStream in;
            synchronized (this.lock) {
               // parked tells suspendReading that this thread no longer touches the socket;
               // notifyAll wakes it.
               while (this.suspended && s == this.plain) {
                  this.parked = true;
                  this.lock.notifyAll();
                  this.lock.wait(POLL_MS);
               }
               this.parked = false;
               if (s != this.plain) {
                  return;
               }
               in = this.socket.getInputStream();
            }
            // The read runs outside the lock, so writes and callbacks can proceed meanwhile.
            count = in.read(chunk);
         } catch (SocketTimeoutException e) {
            // A timeout only means no data yet; the loop goes back to recheck suspension and
            // replacement.
            continue;
         } catch (IOException e) {
            count = -1;
            failure = e;
         } catch (InterruptedException e) {
            // An interrupt while parked ends the thread without closing the connection.
            return;
         }
         synchronized (this.lock) {
            // A close during the read leaves nothing to report.
            if (s != this.plain) {
               return;
            }
            if (count > 0) {
               this.received.append(chunk, 0, count);
            } else if (failure != null) {
               error = new ServiceException(failure);
               // onError comes first, then onClosed with the same error.
               onError(error);
               close(error);
               return;
            } else {
               // -1 means the peer closed its side; bytes still held are delivered before the
               // close.
               this.endOfInput = true;
            }
            deliver();
            // The thread stops here. deliver closes the connection now if the buffer is empty, or
            // later once auto-flush empties it.
            if (this.endOfInput) {
               return;
            }
         }
      }
   }

   /**
    * After the end of input, the rest counts as a last record even without a terminator, and the
    * connection closes once everything has been delivered.
    */
   private void deliver() {
      // plain != null stops delivery as soon as a callback has closed the connection.
      while (this.autoFlush && this.plain != null) {
         int end = this.terminator.length > 0 ? this.received.indexOf(this.terminator) : -1;
         int count = Math.min(this.received.length, this.readLength);
         // A terminator within the first readLength bytes ends the record. For example, CRLF at
         // index 5 gives a 5-byte record and removes 7 bytes.
         if (end >= 0 && end <= this.readLength) {
            count = end;
         } else if (count == 0 || count < this.readLength && this.terminator.length > 0 && !this.endOfInput) {
            break;
         }
         byte[] record = Arrays.copyOf(this.received.data, count);
         // Only a record that ended at a terminator drops it. A record cut at readLength leaves
         // the terminator bytes for later, and a terminator at index 0 gives an empty record with
         // eol true.
         int skip = end == count ? this.terminator.length : 0;
         this.received.remove(0, count + skip);
         onDataIn(record, skip > 0);
      }
      this.hasPending = this.received.length > 0;
      if (this.endOfInput && this.received.length == 0) {
         // With auto-flush off the connection stays open after the end of input until
         // setAutoFlush(true) empties the buffer.
         close(null);
      }
      this.lock.notifyAll();
   }

   private void close(ServiceException error) {
      Socket s = this.plain;
      // A second close, or a close after a failed connect, does nothing and reports nothing.
      if (s == null) {
         return;
      }
      // Cleared first, so the reader thread notices the change and exits.
      this.plain = this.socket = null;
      this.socketReady = this.suspended = false;
      // closing the TCP socket also ends a read on the SSL socket above it
      closeQuietly(s);
      onClosed(error);
      this.lock.notifyAll();
   }

   private static void closeQuietly(Socket s) {
      try {
         s.close();
      } catch (IOException e) {
      }
   }

   public void setAutoFlush(boolean value) {
      synchronized (this.lock) {
         this.autoFlush = value;
         // Turning auto-flush on delivers what was held while it was off.
         if (value) {
            deliver();
         }
      }
   }

   public void setLineTerminator(byte[] value) {
      // An empty terminator gives records of readLength bytes.
      this.terminator = ByteCodec.copy(value);
   }

   public void setReadLength(int value) {
      this.readLength = value;
   }

   public int getBytesAvailable() {
      return this.received.length;
   }

   /**
    * With suspend, reading stops and the socket is left to a TLS handshake, without a read
    * timeout; this waits until the reading thread has let go of it. Without, reading resumes.
    */
   public void suspendReading(Socket s, boolean suspend) {
      synchronized (this.lock) {
         setSuspended(suspend);
         try {
            // The wait ends once the reader parks, the connection closes or the reader ends. It is
            // skipped on the reader thread itself, which would otherwise wait for itself.
            while (suspend && !this.parked && this.plain != null && this.reader.isAlive() && Thread.currentThread() != this.reader) {
               this.lock.wait(POLL_MS);
            }
            if (suspend) {
               s.setSoTimeout(0);
            }
         } catch (Exception e) {
         }
      }
   }

   public void setSuspended(boolean suspend) {
      synchronized (this.lock) {
         this.suspended = suspend;
         this.lock.notifyAll();
      }
   }

   public void setSocket(Socket s) {
      // Only socket changes. plain stays the TCP socket, so the reader keeps running and close
      // still closes the TCP socket.
      this.socket = s;
   }

   public Object getSocket() {
      return this.socket;
   }

   public void sendBytes(byte[] data) throws ServiceException {
      sendRange(data, 0, data.length);
   }

   public void sendRange(byte[] data, int offset, int length) throws ServiceException {
      writeRange(data, offset, length, 0);
   }

   /**
    * flags is TransferClient's last-part mark; every write goes out at once, so it changes
    * nothing.
    */
   public void writeRange(byte[] data, int offset, int length, int flags) throws ServiceException {
      // Writing under the lock keeps writes from different threads whole and in order.
      synchronized (this.lock) {
         if (this.socket == null) {
            // Once closed, the socket is null, so writes fail with 1117.
            throw new ErrorInfo(1117);
         }
         try {
            OutputStream out = this.socket.getOutputStream();
            out.write(data, offset, length);
            out.flush();
         } catch (IOException e) {
            throw new ServiceException(e);
         }
         // onDataSent gets its own array holding just the sent range.
         onDataSent(length, Arrays.copyOfRange(data, offset, offset + length));
         onReadyToSend();
         this.lock.notifyAll();
      }
   }

   public void setNoDelay(boolean value) throws ServiceException {
      // Stored for the next connection and applied to the current TCP socket, if there is one.
      this.noDelay = value;
      try {
         if (this.plain != null) {
            this.plain.setTcpNoDelay(value);
         }
      } catch (IOException e) {
         throw new ServiceException(e);
      }
   }

   /**
    * Sets SO_KEEPALIVE, which isKeepAlive reads back.
    */
   public void setKeepAlive(boolean value) {
      this.keepAlive = value;
      try {
         if (this.plain != null) {
            this.plain.setKeepAlive(value);
         }
      } catch (IOException e) {
      }
   }

   public boolean isKeepAlive() {
      return this.keepAlive;
   }

   // writes always block until the socket has taken the data
   public void setBlocking(boolean value) {
   }

   // the size of each read
   public void setInBufferSize(int value) {
      this.inBufferSize = value;
   }

   // the chunk size TransferClient sends files in
   public void setOutBufferSize(int value) {
      this.outBufferSize = value;
   }

   public void setSocketHandle(Object value) {
      // Used by the next connect; a value that is not a Socket throws ClassCastException.
      this.handle = (Socket)value;
   }

   /**
    * Sets the local address to bind to; the empty string binds to any.
    */
   public void setLocalHost(String host) {
      this.localHost = host;
   }

   /**
    * Sets the local port to bind to; 0 lets the system choose.
    */
   public void setLocalPort(int port) {
      this.localPort = port;
   }

   /**
    * The local address: the bound one while connected.
    */
   public String getLocalHost() {
      // plain is read once into s, because another thread may clear it between the checks.
      Socket s = this.plain;
      return s != null && s.isBound() ? s.getLocalAddress().getHostAddress() : this.localHost;
   }

   /**
    * The local port: the bound one while connected.
    */
   public int getLocalPort() {
      Socket s = this.plain;
      return s != null && s.isBound() ? s.getLocalPort() : this.localPort;
   }
}
