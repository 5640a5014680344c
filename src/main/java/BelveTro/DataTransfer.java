/*
 * Runs line-based request/response exchanges and file transfers over one FirewallClient
 * connection. Outgoing strings and files are encoded and passed to writeRange, which sends them on
 * the connection or writes them to a local stream. Incoming data comes in through fireDataIn,
 * collects in a byte queue, and is cut into lines by extractBuffered. waitForResult pumps doEvents
 * under the shared lock until a line is placed in result. Downloads go to a RandomAccessFile
 * opened by openFileForWrite and released by closeFile. offset is the start position for sendFile
 * and also the running byte count in onRawEvent.
 */
package BelveTro;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.Socket;

public class DataTransfer extends FirewallClient {
	
	private DataListener dataListener;
	
	private ByteQueue buffer = new ByteQueue();
	public String result = null;
	public String fileName = "";
	public String tempFileName = "";
	private RandomAccessFile file = null;
	public int lineCount = 0;
	/**
	 * Used as the read start for sendFile and added to by onRawEvent.
	 */
	public long offset;
	public int explicitSslPort;
	
	public DataTransfer(Object owner, Socket sock, Object lock) {
		super(owner, sock, lock);

		// dataListener stays null when the owner does not implement DataListener.
		if (owner instanceof DataListener) dataListener = (DataListener)owner;
		// Goes through the overriding setTimeout, so 60 is stored unchanged.
		setTimeout(60);
	}
	
	public DataTransfer(Object owner, Object lock) {
		this(owner, null, lock);
	}
	
	// public methods
	public static String extractHeader(String msg, String field) {
		// the search is done on a lower-cased copy, the value is cut from the original text
		String lowerMsg = msg.toLowerCase();
		// The field is appended as given and searched in the lower-cased copy, so only a
		// lower-case field name can match.
		field = field + ": ";
		for (int i = 0; i<lowerMsg.length(); i++) {
			int index = lowerMsg.indexOf(field, i);
			if (index == -1) return "";

			// A match counts only at the start of the text or right after a CRLF. Example: in
			// "Host: a\r\nContent-Type: text\r\n", "content-type" is found at 9 after CRLF and
			// yields "text".
			if (index == 0 || (index >= 2 && lowerMsg.charAt(index-2) == '\r' && lowerMsg.charAt(index-1) == '\n')) {
				int index2 = lowerMsg.indexOf("\r\n", index + field.length());
				if (index2 == -1) {
					return msg.substring(index + field.length());
				}
				return msg.substring(index + field.length(), index2);
			}
			// The loop's i++ makes the next search start one past the rejected match.
			i = index;
		}
		return "";
	}
	
	/**
	 * Only mode 0 is resolved: to 2 when remotePort equals explicitSslPort, otherwise to 1. Any other
	 * mode is kept as set.
	 */
	public void resolveSslStartMode() {
		resolvedSslStartMode = sslStartMode;

		if (resolvedSslStartMode == STARTMODE_AUTOMATIC) {
			if (remotePort == explicitSslPort) {
				resolvedSslStartMode = STARTMODE_EXPLICIT;
			} else {
				resolvedSslStartMode = STARTMODE_IMPLICIT;
			}
		}
	}

	public void setTimeout(int newTimeout) {
		// 0 is stored as 2147483, -1 as 0; larger values are capped
		if (newTimeout >= 2147483) newTimeout = 2147482;
		else if (newTimeout == 0) newTimeout = 2147483;
		else if (newTimeout == -1) newTimeout = 0;

		super.setTimeout(newTimeout);
	}

	/**
	 * A stored 2147483 reads back as 0. Any other stored value is returned as it is.
	 */
	public int getTimeout() {
		if (super.getTimeout() == 2147483) return 0;
		else return super.getTimeout();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String newFileName) {
		synchronized (lock) {
			fileName = TextCodec.normalize(newFileName);
		}
	}

	public void setTempFileName(String newTempFileName) {
		synchronized (lock) {
			if (newTempFileName == null) newTempFileName = "";
			tempFileName = newTempFileName;
		}
	}

	public void resetState() {
		super.resetState();
		// After the base reset, the calling thread becomes the owner thread.
		setOwnerThread(Thread.currentThread());
		sslHandshakeState = 1;
	}

	/**
	 * Sends with flags 1, then blocks until a line arrives.
	 */
	public void sendAndWait(byte[] data) throws ProtocolException {
		// Flags 1 is the same value sendText uses for connection writes.
		queueBytes(data, 1);
		waitForResult();
	}
	
	/**
	 * A null text sends nothing, but the call still waits for a line.
	 */
	public void sendWithSuffix(String text, String suffix) throws ProtocolException {
		if (text != null) {
			sendText(text + suffix);
		}
		waitForResult();
	}
	
	public void sendString(String s, int flags) throws ProtocolException {
		queueBytes(encoder.encode(s), flags);
	}

	public void sendText(String s) throws ProtocolException {
		sendToStream(s, null);
	}

	public void sendToStream(String s, FileOutputStream stream) throws ProtocolException {
		// A null stream makes writeRange send on the connection instead of writing to a file.
		writeBytesTo(encoder.encode(s), 1, stream);
	}

	public void sendData(byte[] data) throws ProtocolException {
		queueBytes(data, 1);
	}

	public void queueBytes(byte[] byteArray, int flags) throws ProtocolException {
		writeRange(byteArray, 0, byteArray.length, flags, null);
	}

	public void writeBytesTo(byte[] bytes, int flags, FileOutputStream stream) throws ProtocolException {
		this.writeRange(bytes, 0, bytes.length, flags, stream);
	}

	/**
	 * With a stream the bytes go to the file and flags is ignored. Without one they go to the
	 * connection with the flags.
	 */
	public void writeRange(byte[] byteArray, int start, int byteCount, int flags, FileOutputStream stream) throws ProtocolException {
		if (stream != null) {
			try {
				stream.write(byteArray, start, byteCount);
			} catch (IOException e) {
				throw new FileException(FileException.FILE_WRITE_FAILED, e.getMessage());
			}
		} else {
			sendBytesWithFlags(byteArray, start, byteCount, flags);
		}
	}

	public void finish() throws ProtocolException {
		synchronized (lock) {
			// Only a closed connection is torn down: reading stops, buffered input is dropped, and
			// the state is updated.
			if (!isConnected()) {
				setAutoRead(false);
				buffer.clear();
				setConnectionState(true, true);
			}
		}
	}

	public void drainAll() throws ProtocolException {
		synchronized (lock) {
			setAutoRead(true);
			// Events are pumped until the peer or an error closes the connection, so this call
			// blocks for the whole remaining transfer.
			do {
				doEvents();
			} while (isConnected());
		}
	}

	public static String appendTerminator(String trailer) {
		if (trailer == null || trailer.length() == 0) return "";

		String result = trailer;

		if (result.endsWith("\r")) {
			result += "\n\r\n";
		} else {
			result += "\r\n\r\n";
		}

		// Keeps text only up to the first blank line, plus one CRLF. Example: "abc" and "abc\r"
		// both give "abc\r\n", and "a\r\n\r\nb" gives "a\r\n".
		return result.substring(0, result.indexOf("\r\n\r\n") + 2);
	}

	public byte[] computeHmac(byte[] text, String prefix, String secretKey) throws ProtocolException {
		// decode the challenge, then encode "<prefix> <hex HMAC-MD5 of the challenge>"
		MessageWriter writer = new MessageWriter(null, lock);
		writer.mode = 1;
		writer.setEncodedData(text);
		writer.decode();
		HmacMd5 hmac = new HmacMd5(TextCodec.toBytes(secretKey));
		byte[] hmacOutput = hmac.computeMac(writer.decodedData);
		String digest = "";

		for (int i = 0; i < hmacOutput.length; i++) {
			// Each byte becomes two lower-case hex digits, for example 0x0a becomes "0a", so the
			// digest is twice the MAC length.
			String token = TextCodec.toHexString(hmacOutput[i] & 0xff).toLowerCase();
			if (token.length() == 1) {
				token = "0" + token;
			}
			digest += token;
		}
		writer.setDecodedData((prefix + " " + digest).getBytes());
		writer.encode();
		return writer.encodedData;
	}

	public void openFileForWrite() throws ProtocolException {
		try {
			file = new RandomAccessFile(fileName, "rw");
			// Opening in "rw" keeps existing content, so the length is set to zero to start with
			// an empty file.
			file.setLength(0);
		} catch (IOException e) {
			throw new FileException(FileException.FILE_WRITE_FAILED, (new StringBuffer("Cannot open/write file \"")).append(fileName).append("\".").toString());
		}
	}

	public void truncateFileAt(long index) throws ProtocolException {
		try {
			// Seeking first makes later writes continue at index after the cut.
			file.seek(index);
			file.setLength(index);
		} catch (IOException e) {
			throw new ProtocolException(e);
		}
	}

	public void writeToFile(byte[] wholeLine, byte[] lineEnding) throws ProtocolException {
		// With no open file, the line is silently skipped.
		if (file != null) {
			try {
				file.write(wholeLine);
				if (lineEnding.length > 0) file.write(lineEnding);
			} catch (IOException e) {
				// On failure the file is closed and set to null, so later writes become no-ops.
				closeFile();
				throw new FileException(FileException.FILE_WRITE_FAILED, (new StringBuffer("Cannot write file \"")).append(fileName).append("\".").toString());
			}
		}
	}

	public void sendFile(int flags) throws ProtocolException { 
		sendFile(flags, false);
	}

	public void sendFile(int flags, boolean asText) throws ProtocolException { 
		try {
			if (asText) {
				Reader fileReader = new FileReader(fileName);
				// In text mode offset skips characters; in binary mode it seeks to a byte
				// position.
				fileReader.skip(offset);
					sendLines(new BufferedReader(fileReader), flags);
			} else { 
				RandomAccessFile file2 = new RandomAccessFile(fileName, "r");
				file2.seek(offset);
				copyFromFile(file2, flags, null);
			}
		} catch (IOException e) {
			throw new FileException(FileException.FILE_OPEN_FAILED, (new StringBuffer("Cannot open file \"")).append(fileName).append("\".").toString());
		} 
	}

	public void sendLines(BufferedReader reader, int flags) throws ProtocolException {
		try {
			String nextLine;
			while ((nextLine = reader.readLine()) != null) {
				sendString(nextLine, flags);
				// EOL follows every line whatever terminator the file had, so CR, LF or CRLF input
				// all leave as EOL.
				queueBytes(EOL, flags);
			}
		} catch (IOException e) {
			throw new FileException(FileException.FILE_READ_FAILED, "Could not read from file.");
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	private void copyFromFile(RandomAccessFile srcFile, int flags, FileOutputStream strmDest) throws ProtocolException {
		int bytesRead;
		// Chunks are as large as the output buffer, and the last chunk is only as long as the
		// final read.
		byte[] buf = new byte[getOutBufferSize()];
		try
		{
			while (true) {
				try {
					// the three-argument read is the one subclasses override
					bytesRead = srcFile.read(buf, 0, buf.length);
				} catch (IOException e) {
					throw new FileException(FileException.FILE_READ_FAILED, e.getMessage());
				}
				if (bytesRead == -1) {
					break;
				}
				writeRange(buf, 0, bytesRead, flags, strmDest);
			}
		}
		finally
		{
			try {
				srcFile.close();
			} catch (IOException e) {
			}
		}
			
	}

	public void sendTempFile(boolean asBuffer, int flags) throws ProtocolException {
		sendTempFileTo(asBuffer, flags, null);
	}

	public void sendTempFileTo(boolean asBuffer, int flags, FileOutputStream strmDest) throws ProtocolException {
        try
        {
			RandomAccessFile srcFile;
			if (asBuffer) {
				srcFile = new RandomAccessFile(tempFileName, "r");
			} else {
				// When asBuffer is false, the copy goes through DotUnstuffingFile, which doubles
				// dots that begin a line.
				srcFile = new DotUnstuffingFile(tempFileName);
			}
			copyFromFile(srcFile, flags, strmDest);
        }
        catch (FileNotFoundException e)
        {
            throw new FileException(FileException.FILE_OPEN_FAILED, (new StringBuffer("Could not open file \"")).append(tempFileName).append("\".").toString());
        }
	}

	public void closeFile() { 
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
		}
		file = null;
	}

	public boolean extractBuffered() {
		// cut one line from the buffer, ending at the terminator or at the maximum line length
		int lineEnd = -1;
		int eolLength = 0;
		byte[] s = lineTerminator;
		// A non-empty terminator takes priority; fixed-length cutting happens only when no
		// terminator is set. Example: terminator CRLF and buffer "OK\r\nX" gives "OK", and "X" is
		// left.
		if (s.length > 0) {
			lineEnd = buffer.indexOf(s);
			eolLength = s.length;
		} else if (maxLineLength <= buffer.length) {
			lineEnd = maxLineLength;
		}

		if (lineEnd != -1) {
			this.result = TextCodec.bytesToString(buffer.data, 0, lineEnd);
			// The terminator bytes are removed but are not part of result.
			buffer.remove(0, lineEnd + eolLength);
			return true;
		} else {
	    return false;
		}
	}

	public void waitForResult() throws ProtocolException { 
		synchronized (lock) {
			// A stored error is rethrown before any wait, so one failure fails every later call.
			if (error != null) throw error; 
			this.result = null; 
			// A line already in the buffer is returned without reading from the connection.
			if (buffer.length > 0) {
				if (this.extractBuffered()) {
					return;
				}
			}
			setAutoRead(true);
			while (this.result == null) {
				if (isConnected()) {
				} else {
					// A closed connection ends the wait with the stored error, or with
					// CONNECTION_CLOSED when there is none.
					if (error == null) {
						throw new ControlException(ControlException.CONNECTION_CLOSED);
					} else {
						throw error;
					}
				}
				doEvents();
			}
		}
	}

	public void fireDataIn(byte[] byteArray, boolean eof) {
		// When the buffer is empty and the data ends the stream, the whole chunk becomes result
		// without a terminator search.
		if (buffer.length == 0 && eof) {
			this.result = TextCodec.toText(byteArray);
		} else {
			buffer.write(byteArray);
			// At end of stream EOL is appended so that the trailing partial line can still be cut.
			if (eof) buffer.append(EOL);
	
			if (!this.extractBuffered()) {
				// With no complete line yet, reading stays on and waiters are not woken.
				return;
			}
		}
		setAutoRead(false);
			
		// notifyAll needs the caller to hold the lock monitor, otherwise it throws
		// IllegalMonitorStateException.
		lock.notifyAll();
	}

	public void onRawEvent(int count, byte[] data) {
		if (error == null) {
			// offset grows by count before the callback, so onSegment receives the running
			// total.
			offset += count;
			this.onSegment(offset, data);
		}
	}

	public void fireReadyToSend() {
		// Wakes threads waiting on the shared lock once the connection can accept more output.
		lock.notifyAll();
	}

	public void notifyError(ProtocolException ex) {
	}

	/**
	 * Empty hook that gets the running offset after each raw chunk; subclasses override it.
	 */
	public void onSegment(long offset, byte[] data) {
	}

}
