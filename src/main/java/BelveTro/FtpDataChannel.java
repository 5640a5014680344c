/*
 * Runs the receiving side of a data connection on top of DataTransfer. receiveFile and
 * receiveListing each set a transfer mode and a line terminator, then runTransfer attaches the
 * calling thread under the shared lock, marks the transfer active, tells the client it started,
 * and drains the connection. Every incoming chunk lands in fireDataIn. In mode 1 it writes to a
 * file or forwards bytes with a running offset, in mode 2 it passes raw decoded listing lines, and
 * in mode 3 it parses each line into name, size, date and a directory flag.
 */
package BelveTro;

import java.net.Socket;
import java.util.StringTokenizer;

public class FtpDataChannel extends DataTransfer {

	// Constructors
	public FtpDataChannel(FtpClient client, Object lock) { 
		super(null, lock); 
		this.client=client; 
		setTimeout(client.timeout);
	}  

	public FtpDataChannel(FtpClient client, Socket sock, Object lock) {
		super(null, sock, lock);
		this.client=client; setTimeout(client.timeout);
	}

	private int transferMode = 0;
	private boolean writingToFile;
	private FtpClient client;
	
	public void drainAll() throws ProtocolException {
		// The client hears about the end only when super.drainAll returns normally; if it throws,
		// notifyEndTransfer is not called.
		super.drainAll();
		client.notifyEndTransfer();
	}

	private void runTransfer() throws ProtocolException {
		try {
			synchronized (this.lock) {
				// Attach and detach both happen while holding the shared lock, and the finally
				// block detaches even when drainAll throws.
				this.attachThread(Thread.currentThread());
			}
			this.setTransferActive(true);
			client.notifyStartTransfer();
			this.drainAll();
		} finally {
			synchronized (this.lock) {
				detachThread();
			}
		}
	}

	public void receiveFile() throws ProtocolException {
		try { 
			try {
				// An empty fileName sends the data to the client through onSegment instead. A
				// failure to open or truncate is reported to listeners and the client, but the
				// transfer still runs. The truncate offset is whatever bytesTransferred holds on
				// entry.
				writingToFile=super.fileName.length()!=0;
				if (writingToFile) {
					openFileForWrite();
					truncateFileAt(bytesTransferred);					
				}
			} catch (ProtocolException ex) {
				fireError(new ErrorEvent(ex));
				client.notifyError(ex);
			}
	
			transferMode=1;
			// Client transferType 1 makes EOL the line terminator; any other value uses none.
			setLineTerminator(client.transferType == 1 ? ProtocolConstants.EOL : ProtocolConstants.EMPTY);
			runTransfer();
		} finally {
			// Runs whether or not a file was opened or the transfer failed.
			closeFile();
		}
	}
	
	public void receiveListing(int listMode) throws ProtocolException {
		// 2 forwards raw decoded lines and 3 parses each one; any other value makes fireDataIn
		// ignore the data.
		transferMode=listMode;
		setLineTerminator(ProtocolConstants.EOL);
		runTransfer();		
	}

	/**
	 * Running byte count, also sent as the offset in every onSegment call of mode 1.
	 */
	public long bytesTransferred=0;
	public void fireDataIn(byte[] data, boolean eof) {
		switch (this.transferMode) {
		case 1 : {
			bytesTransferred += data.length;
			try  {
				if (writingToFile) {
					writeToFile(data, eof ? ProtocolConstants.FILE_TRAILER : ProtocolConstants.EMPTY);
					// At eof the count grows by EOL's length, not the trailer's. Example: starting
					// at 0, a final 100-byte chunk gives 100 and then 100 plus EOL's length.
					if (eof) bytesTransferred+=ProtocolConstants.EOL.length;
					// While writing to a file, the client gets only the offset with an empty
					// payload.
					client.onSegment(bytesTransferred, ProtocolConstants.EMPTY);
				} else {
					client.onSegment(bytesTransferred, data);
					if (eof) {
						bytesTransferred+=ProtocolConstants.EOL.length;
						this.client.onSegment(bytesTransferred, ProtocolConstants.EOL);									
					}
				}
			} catch (ProtocolException ex) {
				fireError(new ErrorEvent(ex));
				client.notifyError(ex);
				try { 
					// A failed write or notification drops the connection state, and an exception
					// from that step is discarded.
					this.setConnectionState(false, false); 
				} catch (ProtocolException e) {}
			}
			break; 
		} 
		case 2 : client.notifyDirList(this.encoder.decode(data), "", false, 0L, ""); break;
		case 3 : this.parseListLine(this.encoder.decode(data)); break;
		}
	}

	public void parseListLine(String line) { 
		// Summary lines starting with "total" are skipped with no notification.
		if (line.startsWith("total")) return;
		String fileName = "", date = "";
		long size=0L;
		boolean isDir = false;
		try {
			StringTokenizer tokz = new StringTokenizer(line);
			// A leading digit selects the Windows format and anything else the UNIX format. An
			// empty line makes charAt throw, so the client gets the line with empty fields.
			char c = line.charAt(0);
			if (c>='0' && c<='9') {
				// Windows style: date = 02-20-10 08:15PM
				date = tokz.nextToken() + " " + tokz.nextToken();
				String size1 = tokz.nextToken();
				isDir = size1.equalsIgnoreCase("<DIR>");
				StringBuffer b1 = new StringBuffer();
				// Keeps only the digits, so "1,024" becomes 1024. A token with no digits, other
				// than <DIR>, makes parseLong throw, which leaves the date set, size 0 and the
				// name empty.
				for (int i1=0, l2=size1.length(); i1<l2; i1++) {
					char c1 = size1.charAt(i1);
					if (c1>='0' && c1<='9') b1.append(c1);
				}
				if (!isDir) size = Long.parseLong(b1.toString()); 
			} else {	                 	
				// UNIX style: date = Feb 20 3:15
				isDir = (c == 'd');
				tokz.nextToken(); // permissions
				tokz.nextToken(); // link count
				tokz.nextToken(); // owner
				String size1=tokz.nextToken();
				try {
					size = Long.parseLong(size1);
					date = tokz.nextToken();
					try {
						// If the token after the parsed number is itself numeric, it is skipped
						// and the date starts at the following token.
						Integer.parseInt(date);
						date = tokz.nextToken();
					} catch (Exception e1) {}
				} catch (Exception ex) { 
					// the token was the group, the size follows
					try { size = Long.parseLong(tokz.nextToken()); } catch (Exception e) {}
					date = tokz.nextToken();
				}
				// Example: "-rw-r--r-- 1 user staff 1234 Feb 20 3:15 a b.txt". Here "staff" fails
				// to parse, so size is 1234 and the date is "Feb 20 3:15". nextToken("") returns "
				// b.txt" with its leading space, giving the name "a b.txt".
				date += " " + tokz.nextToken() + " " + tokz.nextToken(); 
			}
			// the name may contain spaces, so the rest of the line is taken as is
			fileName = tokz.nextToken() + (tokz.hasMoreTokens() ? tokz.nextToken("") : "");
		} catch (Exception ex) {
		}
		// Sent for every line except "total" lines, even when parsing stopped partway, with
		// whatever fields were filled.
		client.notifyDirList(line, fileName, isDir, size, date);
	}

	public void onSegment(long offset, byte[] data) {
		// Forwards only the offset; the data is replaced by an empty array.
		client.onSegment(offset, ProtocolConstants.EMPTY);
	}
	
	public void checkServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
		accept[0] = true;
	}

	public void appendLine(String message) {
		// Messages from a thread other than the attached one go to the base class. Messages from
		// the attached thread, or when no thread is attached, go to the client prefixed with
		// "[DI]".
		if (super.activeThread!=null && Thread.currentThread()!=(super.activeThread)) super.appendLine(message);
		else client.notifyMessage("[DI] " +message);
	}
}
