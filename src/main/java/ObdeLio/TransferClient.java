/*
 * Drives a line-oriented request/reply exchange over a socket and moves file contents to or from
 * that connection. Outgoing text is encoded and sent through writeChunk, which writes either to a
 * supplied FileOutputStream or to the socket. Incoming bytes arrive through reportDataIn, build up
 * in buffer, and are split off one line at a time into response by tryParseLine. waitForData
 * blocks under lock, dispatching events until a line is parsed, the connection drops or an error
 * is recorded, and reportDataIn wakes it with notifyAll. The local file path, offset and file
 * handle are shared by the file methods, so openOutputFile must come before writeFile and
 * truncateFile.
 */
package ObdeLio;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.Socket;

public class TransferClient extends FirewallControl {

	/**
	 * Set only when the constructor's owner implements TransferOwner; otherwise it stays null.
	 */
	private TransferOwner listener;

	/**
	 * Received bytes not yet parsed; tryParseLine consumes from the front, and ensureConnected
	 * clears it before connecting.
	 */
	private ByteBuilder buffer = new ByteBuilder();
	/**
	 * Last complete line taken from buffer, or a whole final chunk; waitForData nulls it and loops
	 * until it is set again.
	 */
	public String response = null;

	public String localFile = "";
	public String outputFile = "";
	private RandomAccessFile file = null;

	public int status = 0;

	/**
	 * When equal to remotePort, automatic SSL start mode resolves to explicit.
	 */
	public int ownerState;
	/**
	 * Byte position of the transfer: readFile starts reading the local file here, and onDataSent
	 * adds each sent length to it.
	 */
	public long offset;

	public TransferClient(Object owner, Object context) {
		this(owner, null, context);
	}

	public TransferClient(Object owner, Socket socket, Object context) {
		super(owner, socket, context);
		if (owner instanceof TransferOwner) {
			listener = (TransferOwner) owner;
		}
		// The default goes through setTimeout, so the special-value mapping below applies to it
		// too.
		setTimeout(60);
	}


	// Returns the value of the named header, or "" if it is absent.
	// The name is matched against the lowercased headers.
	public static String findHeaderValue(String vheaders, String name) {
		String hd = vheaders.toLowerCase();
		String sh = name.toLowerCase() + ": ";
		int n = 0;
		int m = -1;
		while (n < hd.length()) {
			m = hd.indexOf(sh, n);
			if (m == -1) {
				return "";
			} else if ((m == 0) || ((m >= 2) && (hd.charAt(m-2) == '\r') && (hd.charAt(m-1) == '\n'))) {
				int start = m + sh.length();
				int end = hd.indexOf("\r\n", start);
				if (end == -1) {
					return vheaders.substring(start);
				}
				return vheaders.substring(start, end);
			} else {
				// The match sat inside another header, so search again one character later.
				n = m + 1;
			}
		}
		return "";
	}

	public void updateEffectiveStartMode() {
		effectiveSslStartMode = sslStartMode;

		// Without a requested mode, pick one from the current state.
		if (effectiveSslStartMode == SSL_STARTMODE_AUTOMATIC) {
			// Equal ports give explicit mode; any other port gives implicit.
			effectiveSslStartMode = remotePort == ownerState ? SSL_STARTMODE_EXPLICIT : SSL_STARTMODE_IMPLICIT;
		}
	}

	public void setTimeout(int timeout) {
		// 0 is stored as the maximum value, -1 as 0.
		if (timeout >= 2147483) {
			// Inputs at or above 2147483 are clamped one lower, so only an input of 0 stores
			// 2147483, which getTimeout maps back to 0; other negatives pass through unchanged.
			timeout = 2147482;
		} else if (timeout == 0) {
			timeout = 2147483;
		} else if (timeout == -1) {
			timeout = 0;
		}
		super.setTimeoutSeconds(timeout);
	}

	public int getTimeout() {
		// the maximum value stands for 0
		return super.getTimeoutSeconds() == 2147483 ? 0 : timeoutSeconds;
	}

	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile(String newValue) {
		synchronized (lock) {
			this.localFile = TextUtil.cleanPath(newValue);
		}
	}

	public void setOutputFile(String newValue) {
		synchronized (lock) {
			// Null becomes "", so sendFileTo is never given a null path.
			this.outputFile = newValue == null ? "" : newValue;
		}
	}

	public void resetState() {
		super.resetState();
		setWorkerThread(Thread.currentThread());
		phase = 1;
	}

	public void send(byte[] bbs) throws CoreException {
		// Blocks after sending until the next reply line is in response.
		sendBytes(bbs, 1);
		waitForData();
	}

	public void sendStrings(String start, String data) throws CoreException {
		// start is prefixed only when non-null.
		if (start != null) {
			data = start + data;
		}
		sendText(data);
		waitForData();
	}

	public void sendString(String vstring, int last) throws CoreException {
		sendBytes(Encoder.encode(vstring), last);
	}

	public void sendText(String vstring) throws CoreException {
		sendToStream(vstring, null);
	}

	public void sendToStream(String vstring, FileOutputStream vout)	throws CoreException {
		sendBytesToStream(Encoder.encode(vstring), 1, vout);
	}

	public void queueBytes(byte[] bbs) throws CoreException {
		// Unlike send, this does not wait for a reply.
		sendBytes(bbs, 1);
	}

	public void sendBytes(byte[] bbs, int last) throws CoreException {
		sendBytesToStream(bbs, last, null);
	}


	public void sendBytesToStream(byte[] bbs, int last,	FileOutputStream vout) throws CoreException {
		writeChunk(bbs, 0, bbs.length, last, vout);
	}

	// Writes to the given stream if there is one, else sends the bytes.
	public void writeChunk(byte[] bbs, int start, int count, int last,	FileOutputStream vout) throws CoreException {
		if (vout != null) {
			try {
				vout.write(bbs, start, count);
			} catch (IOException vex) {
				// Stream failures use code 304, the same code as local file write failures.
				throw new CodedException(304, vex.getMessage());
			}
		} else {
			writeSocket(bbs, start, count, last);
		}
	}

	public void ensureConnected() throws CoreException {
		synchronized (lock) {
			if (!isConnected()) {
				// Auto-flush is turned off and leftover received bytes are dropped, so data from
				// an earlier connection is not parsed as a reply.
				setAutoFlush(false);
				buffer.clear();
				applyConnection(true, true);
			}
		}
	}

	public void drain() throws CoreException {
		synchronized (lock) {
			setAutoFlush(true);
			// At least one event is dispatched even if already disconnected.
			do {
				dispatchNextEvent();
			} while (isConnected());
		}
	}

	// just pull the headers from the response
	public static String extractHeaders(String message) {
		if (message == null || message.length() == 0) return "";
	    String sTmp;
		// Appending a terminator guarantees a blank line is found: "A: 1\r\nB: 2" gives "A:
		// 1\r\nB: 2\r\n", keeping the last header's CRLF and dropping the blank line and any body.
		if (message.endsWith("\r")) {
			sTmp = message + "\n\r\n";
		} else {
			sTmp = message + "\r\n\r\n";
		}
		sTmp = sTmp.substring(0, sTmp.indexOf("\r\n\r\n") + 2);
		return sTmp;
	}

	public byte[] computeSignature(byte[] vdata, String hashAlgorithm, String vkey) throws CoreException {
		// Mode 1 digests vdata. The digest is then HMAC'd with vkey, and "algorithm hex" is stored
		// as the signature before build fills output.
		SignedMessage vdg = new SignedMessage(null, lock);
		vdg.mode = 1;
		vdg.setData(vdata);
		vdg.computeDigest();

		// MAC the digest with the key.
		Hmac vmac = new Hmac(TextUtil.toBytes(vkey));
		byte[] mac = vmac.compute(vdg.digest);

		// convert the MAC to a lowercase hex string
		String macs = "";
		int l = mac.length;
		for (int i = 0; i < l; i++) {
			int val = mac[i] & 0xFF;
			String sTmp = TextUtil.toHex(val).toLowerCase();
			// A one-digit result is zero-padded, so a byte of 10 contributes "0a".
			if (sTmp.length() == 1) {
				sTmp = "0" + sTmp;
			}
			macs += sTmp;
		}

		// put the algorithm name in front of the hex string
		String s = new StringBuffer(hashAlgorithm).append(" ").append(macs).toString();

		// getBytes uses the platform default charset.
		vdg.setSignature(s.getBytes());
		vdg.build();
		return vdg.output;
	}

	public void openOutputFile() throws CoreException {
		try {
			file = new RandomAccessFile(localFile, "rw");
			// Opening with "rw" keeps existing content, so the length is reset to start empty.
			file.setLength(0);
		} catch (IOException vex) {
			throw new CodedException(304, "Cannot open/write file \"" + localFile + "\".");
		}
	}

	public void truncateFile(long vfileLength) throws CoreException {
		try {
			// Requires openOutputFile first; later writes continue from the cut point.
			file.seek(vfileLength);
			file.setLength(vfileLength);
		} catch (IOException vex) {
			throw new CoreException(vex);
		}
	}

	public void writeFile(byte[] data, byte[] cacheBuffer) throws CoreException {
		// Does nothing when no file is open; cacheBuffer must be non-null and is written only when
		// non-empty.
		if (file != null) {
			try {
				file.write(data);
				if (cacheBuffer.length > 0) {
					file.write(cacheBuffer);
				}
			} catch (IOException vex) {
				// closeFile nulls file, so later writeFile calls are no-ops.
				closeFile();
				throw new CodedException(304, "Cannot write file \"" + localFile + "\".");
			}
		}
	}

	// Sends the local file from the current offset, as lines or as raw bytes.
	public void readFile(int last, boolean mode) throws CoreException {
		try {
			BufferedReader vdis = null;
			// Text mode skips offset characters, not bytes, and resends line by line; binary mode
			// seeks offset bytes and sends raw chunks.
			if (mode) {
				Reader vfd = new FileReader(localFile);
				vfd.skip(offset);
				vdis = new BufferedReader(vfd);
				readLines(vdis, last);
			} else {
				RandomAccessFile vdis2 = new RandomAccessFile(localFile, "r");
				vdis2.seek(offset);
				pumpFile(vdis2, last, null);
			}
		} catch (IOException vex) {
			// Any IOException here, including from skip or seek, is reported as code 303.
			throw new CodedException(303, "Cannot open file \"" + localFile + "\".");
		}
	}

	public void readLines(BufferedReader vdis, int last) throws CoreException {
		String s;
		try {
			// readLine strips the file's own line endings, so each line, including an unterminated
			// last one, is sent followed by CRLF.
			while (((s = vdis.readLine()) != null)) {
				sendString(s, last);
				sendBytes(SharedConstants.CRLF, last);
			}
		} catch (IOException ioex) {
			throw new CodedException(305, "Could not read from file.");
		} finally {
			try {
				vdis.close();
			} catch (IOException vex) {}
		}
	}

	private void pumpFile(RandomAccessFile vdis, int last, FileOutputStream vout) throws CoreException {
		int n;
		// Chunk size follows getOutBufferSize; only the n bytes actually read are passed on, so a
		// short last read sends no stale bytes.
		byte[] bbs = new byte[getOutBufferSize()];
		try {
			while (true) {
				try {
					n = vdis.read(bbs);
				} catch (IOException ex) {
					throw new CodedException(305, ex.getMessage());
				}
				if (n == -1) {
					break;
				}
				writeChunk(bbs, 0, n, last, vout);
			}
		} finally {
			// The file is closed even when writeChunk throws.
			try {vdis.close();} catch (IOException vex1) {}
		}
	}

	public void sendFile(boolean bigFile, int last)	throws CoreException {
		sendFileTo(bigFile, last, null);
	}

	public void sendFileTo(boolean bigFile, int last, FileOutputStream vo)
	throws CoreException {
		try {
			// Reads outputFile, not localFile; bigFile picks a plain RandomAccessFile, otherwise
			// BufferedRandomFile.
			pumpFile(bigFile
					? new RandomAccessFile(outputFile, "r")
					: new BufferedRandomFile(outputFile), last, vo);
		} catch (FileNotFoundException vex) {
			throw new CodedException(303, "Could not open file \"" + outputFile + "\".");
		}
	}

	public void closeFile() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException vex) {}
		}
		// file is nulled even if close fails.
		file = null;
	}

	// Takes one line (or one fixed-length record) from the buffer into response.
	public boolean tryParseLine() {
		// With a terminator, a line is everything before its first occurrence and the terminator
		// is dropped: buffer "OK\r\nNEXT" with CRLF gives "OK" and leaves "NEXT". With no
		// terminator, a record of exactly maxLineLength bytes is taken once that many are
		// buffered.
		int count = -1;
		int skip = 0;
		byte[] tb = lineTerminator;
		if (tb.length > 0) {
			count = buffer.indexOf(tb);
			skip = tb.length;
		} else if (maxLineLength <= buffer.length) {
			count = maxLineLength;
		}
		if (count != -1) {
			response = TextUtil.decode(buffer.data, 0, count);
			buffer.remove(0, count + skip);
			return true;
		}
		return false;
	}

	public void waitForData() throws CoreException {
		synchronized (lock) {
			// An error recorded earlier is rethrown before any waiting.
			if (lastError != null) {
				throw lastError;
			}
			response = null;
			// A line already buffered is returned without touching the connection.
			if ((buffer.length > 0) && tryParseLine()) {
				return;
			}
			setAutoFlush(true);
			while ((response == null)) {
				if (!isConnected()) {
					// A disconnect with no recorded error raises ErrorInfo 32000.
					throw lastError == null ? new ErrorInfo(32000) : lastError;
				}
				dispatchNextEvent();
			}
		}
	}

	public void reportDataIn(byte[] vdata, boolean vemptyFinal) {
		// A final chunk with nothing buffered becomes the response whole, even without a
		// terminator. Otherwise the data is buffered, and a final chunk gets CRLF appended so its
		// last partial line can parse. Waiters are woken only once a full line is extracted.
		if ((buffer.length == 0) && vemptyFinal) {
			response = TextUtil.toText(vdata);
		} else {
			buffer.append(vdata);
			if (vemptyFinal) {
				buffer.appendEnd(SharedConstants.CRLF);
			}
			if (!tryParseLine()) {
				return;
			}
		}
		setAutoFlush(false);
		// Object.notifyAll requires the caller to hold lock's monitor.
		lock.notifyAll();
	}

	public void reportError(ServiceException vex) {}

	public void onDataSent(int length, byte[] data) {
		if (lastError == null) {
			// Progress is ignored once an error is recorded; e.g. offset 100 plus 50 sent bytes
			// reports 150.
			offset += length;
			onDataAt(offset, data);
		}
	}

	/**
	 * Empty hook for cumulative progress.
	 */
	public void onDataAt(long vposition, byte[] vdata) {}


	public void reportReadyToSend() {
		// Wakes threads waiting on lock.
		lock.notifyAll();
	}
}
