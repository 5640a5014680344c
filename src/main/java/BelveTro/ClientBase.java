package BelveTro;

/**
 * Base of the engine's clients: the error and timer of the current operation, the thread that runs
 * it, and the event pump. Nothing reads sockets in the background: waitFor pumps this client's
 * SocketTransport on the calling thread, under the lock, so every socket callback runs there.
 */
public class ClientBase extends ProtocolConstants {
	/** Converts control commands, replies and listing lines, one byte per char (ISO-8859-1). */
	public static class Latin1 {
		public byte[] encode(String s) {
			return TextCodec.stringToBytes(s);
		}

		public String decode(byte[] b) {
			return TextCodec.bytesToString(b);
		}
	}

	/**
	 * One instance under two names.
	 */
	public final Latin1 encoder = new Latin1(), codec = encoder;
	/** The error of the current operation; the first one recorded wins. */
	public ProtocolException error;
	public Thread workerThread, activeThread;
	/** Timeout in seconds; 0 or less means no timeout. */
	public int timeout;
	/** Start of the operation timer, moved on by socket activity (an idle timer); 0 means no timer. */
	public long timerStart;
	public int mode, ioTimeout;
	public boolean sslDisabled;
	/** Registered by the SocketTransport this client owns. */
	SocketTransport pump;

	public ClientBase(Object lock) {
		super(lock);
	}

	/** No option is known here: the subclasses handle theirs. */
	public String getOrSetProperty(ClientOptions option) throws ProtocolException {
		return "";
	}

	/** Starts an operation: clears the error and starts the timer. */
	public void resetState() {
		error = null;
		// A running timer holds the current time; 0 means no timer.
		timerStart = System.currentTimeMillis();
	}

	/** Ends an operation. */
	public void finishStop() {
		workerThread = null;
		timerStart = 0L;
	}

	/**
	 * Pumps the socket, or waits for a notify, for up to ms. Throws 201 once the operation timer has
	 * seen timeout seconds without socket activity.
	 */
	public void waitFor(int ms) throws ProtocolException {
		synchronized (lock) {
			// poll is false when nothing can be read now; the lock is then waited on, and the wait
			// releases it so abortConnection can notify.
			if ((pump == null) || !pump.poll(ms)) {
				try {
					// A wait of 0 ms lasts until a notify; doEvents always passes at least 1 ms.
					lock.wait(ms);
				} catch (InterruptedException e) {
				}
			}
			// 1000L keeps the product in long; with timeout 30, thirty seconds without socket
			// activity throws 201.
			if ((timerStart != 0) && (timeout > 0) && (System.currentTimeMillis() - timerStart >= timeout * 1000L)) timeout();
		}
	}

	/** Pumps once: waits up to the timeout for an event, then throws a timeout or the recorded error. */
	public void doEvents() throws ProtocolException {
		synchronized (lock) {
			// With no timeout each call waits only 1 ms.
			int ms = (timeout > 0 ? timeout * 1000 : 1);
			long start = System.currentTimeMillis();
			waitFor(ms);
			// A wait that used all of ms also counts as a timeout, even when the operation timer
			// is not running.
			if ((timeout > 0) && (System.currentTimeMillis() - start >= ms)) timeout();
			if (error != null) throw error;
		}
	}

	public void processEvents() throws ProtocolException {
		doEvents();
	}

	private void timeout() throws ProtocolException {
		setError(new ProtocolException(201));
		// setError keeps the first error, so this may throw an earlier error rather than 201.
		throw error;
	}

	/** Records ex unless an error is already recorded; null clears. */
	public void setError(ProtocolException ex) {
		if ((ex == null) || (error == null)) error = ex;
	}

	public void handleError(ProtocolException ex) {
		setError(ex);
	}

	public void fireError(ErrorEvent ev) {
		setError(ev.exception);
	}

	public void setWorkerThread(Thread t) {
		workerThread = t;
	}

	public void setOwnerThread(Thread t) {
		setWorkerThread(t);
	}

	public void attachThread(Thread t) {
		workerThread = activeThread = t;
	}

	public void detachThread() {
		workerThread = activeThread = null;
	}

	/** A transfer is timed while it is active. */
	public void setTransferActive(boolean active) {
		// Starting a transfer restarts the timer from now.
		timerStart = (active ? System.currentTimeMillis() : 0L);
	}

	/** Interrupts a running operation with error 301. */
	public void abortConnection() {
		synchronized (lock) {
			// Only a running operation gets 301; notifyAll ends a waitFor that waits on the lock,
			// and doEvents then throws the error.
			if (workerThread != null) setError(new ProtocolException(301));
			lock.notifyAll();
		}
	}
}
