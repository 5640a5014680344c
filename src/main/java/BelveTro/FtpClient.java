/*
 * Drives an FTP session over a control connection inherited from DataTransfer: public calls store
 * their arguments in fields and pass a numeric command code to executeCommand, which auto-connects
 * when needed, runs the matching FTP exchange and restores the previous command state. Replies are
 * read and classified by sendCommand, and each read leaves the latest reply line in the inherited
 * result field, which later steps parse. Transfers open a separate FtpDataChannel, either by
 * parsing a PASV reply or by listening on a local port announced with PORT, and that channel is
 * always closed when the command ends. Progress and protocol traffic go to an optional
 * FtpEventListener, but only while no error is recorded.
 */
package BelveTro;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class FtpClient extends DataTransfer
{
	private int sslMode = 2;		// 1 = AUTH SSL, 2 = AUTH TLS
	private String customCommand = "";
	/**
	 * Exists only while a transfer or listing is running; executeCommand's finally block closes it
	 * and sets it back to null.
	 */
	private FtpDataChannel dataChannel;
	/**
	 * Code of the command now running; 0 means idle, and executeCommand refuses new commands while
	 * it is nonzero.
	 */
	public int currentCommand = 0;
	public int transferType = 0;		// 1 = ASCII (TYPE A)
 										// 2 = image (TYPE I)
 	public String restartOffset = "0";
 	public boolean passiveMode = false;
 	public String ftpUserName;		// user name sent with USER
 	public String ftpPassword;		// password sent with PASS
 	public String account;		// account name sent with ACCT
	private String remoteDir;
	public String remoteFile;		// remote file or path argument
	private String renameTarget;
	private String savedReply;
	/**
	 * Comma-separated ports or ranges that pickPort reads for active-mode listening; when it is
	 * empty, port 0 is used.
	 */
	public String portRange = "";
	/**
	 * Last listening port used, so each active transfer moves on to the next port in portRange.
	 */
	private int localPort = 0;
	public boolean overwrite = true;

	private FtpEventListener listener = null;


	/**
	 * The listener is kept only if it implements FtpEventListener, so any other object gets no
	 * events. The control port and the explicit SSL port both default to 21, and replies are split
	 * on ProtocolConstants.LINE_END.
	 */
	public FtpClient(Object listener, Object lockObject)
 	{
		super(listener, lockObject);

		if (listener instanceof FtpEventListener)
			this.listener = (FtpEventListener)listener;

 		try
		{
			setRemotePort(21);
		}catch(ProtocolException e){}
 		resetFtpFields();

 		setLineTerminator(ProtocolConstants.LINE_END);
 		explicitSslPort= 21;
 	}

	/**
	 * Steps through explicit SSL negotiation. A 220 greeting is answered through customReply[0]
	 * with AUTH SSL or AUTH TLS, depending on sslMode. It returns true only on a 234 reply.
	 * Continuation lines (fourth character '-') are skipped. Any other reply goes to handleError.
	 */
	public boolean handleCustomData(byte data[], boolean endOfPacket, byte[][] customReply)
   	{
		// Handle Preauthorization.
		String reply = TextCodec.bytesToString(data);

		if (reply.length() > 3 && reply.charAt(3) == '-')
		{
			// Multi-line response.
			return false;
		}
	
		if (  reply.startsWith("220")  )
		{
			customReply[0] = TextCodec.stringToBytes("AUTH "
								+ (sslMode == 1 ? "SSL" : "TLS") + "\r\n");

			return false;
		}
		if (  reply.startsWith("234")  ) return true;  // Handshake negotiated.

		// Unexpected reply.
		handleError(new FtpException(FtpException.PROTOCOL_ERROR,
	  							"FTP protocol error. " + reply + "."));
		return false;
	}

	public void setUseOldAuthSsl(boolean option)
	{
		sslMode = option ? 1 : 2;
	}

	public boolean isUseOldAuthSsl()
	{
		return sslMode == 1;
	}
	public void abort() throws ProtocolException
   	{
		runCommand(1);
	}

	public void append() throws ProtocolException
	{
		runCommand(12);
	}
	/**
	 * Stores path as remoteFile, so it replaces the path that later MDTM, SIZE, NLST and LIST
	 * commands use.
	 */
	public void deleteFile(String path) throws ProtocolException
	{
		setRemoteFile(path);
		runCommand(6);
	}
	public void download() throws ProtocolException
	{
		runCommand(4);
	}
	/**
	 * Code 0 skips executeCommand's busy check and calls abortConnection directly, so this works
	 * while another command is running.
	 */
	public void interrupt() throws ProtocolException
	{
		runCommand(0);
	}
	public void listFileNames() throws ProtocolException
	{
		runCommand(8);
	}
	public void listDirectory() throws ProtocolException
	{
		runCommand(9);
	}
	public void logoff() throws ProtocolException
	{
		runCommand(3);
	}

	public void logon() throws ProtocolException
	{
		runCommand(2);
	}
	public void makeDirectory(String path) throws ProtocolException
   {
		setRemoteFile(path);
		runCommand(10);
	}
	public void removeDirectory(String path) throws ProtocolException
   {
		setRemoteFile(path);
		runCommand(11);
	}
	/**
	 * Renames the current remoteFile (sent with RNFR) to path (sent with RNTO).
	 */
	public void rename(String path) throws ProtocolException
   {
		renameTarget = path;
		runCommand(7);
	}

	
	public void storeUnique() throws ProtocolException
	{
		runCommand(13);
	}

	public void upload() throws ProtocolException
	{
		runCommand(5);
	}

	/**
	 * Handles "UseOldAUTHSSL" here: a set returns "" and a query returns "true" or "false". Any
	 * other option goes to the superclass.
	 */
	public String getOrSetProperty(ClientOptions options) throws ProtocolException
	{
		if (options.matches("UseOldAUTHSSL"))
		{
			if (options.query == false)
			{
				setUseOldAuthSsl(options.booleanValue());
		   		return "";
	   		}
	   		else return
	   			"" + isUseOldAuthSsl();
	   	}
	   	
	   	return super.getOrSetProperty(options);
	}


	/**
	 * Applies the timeout to the active data channel as well, under the shared lock, so that a
	 * transfer in progress uses the new value too.
	 */
	public void setTimeout(int timeout)
	{
		synchronized (lock)
		{
			if (dataChannel != null)
			{
				dataChannel.setTimeout(timeout);
			}

			super.setTimeout(timeout);
		}
	}

	private void resetFtpFields()
	{
		savedReply = "";

		remoteFile = "";
		remoteDir = "";
		fileName = "";
		account = "";
		ftpPassword = "";
		ftpUserName = "";
	}

	/**
	 * When overwrite is false and the local file already exists, this throws LOCAL_FILE_ERROR
	 * before the file is opened.
	 */
	public void openFileForWrite() throws ProtocolException
	{
		if ( !overwrite && (new File(fileName)).exists() )
   		{
   			throw new FtpException(FtpException.LOCAL_FILE_ERROR);
   		}
   		super.openFileForWrite();
	}
	/**
	 * Each reply line is read into result. A line like "220-..." with a numeric code starts a
	 * multi-line reply, and lines are then skipped until one begins with that same code. A final
	 * line starting with 1, 2 or 3 returns. Any other code, a line shorter than four characters,
	 * or a '-' after a non-numeric code throws PROTOCOL_ERROR. Callers pass null to read a further
	 * reply to text they have already sent.
	 */
	private void sendCommand(String command) throws ProtocolException
	{
		// Send command to the server.
		if ( command != null ) notifyPITrail( 0, command );
		sendWithSuffix( command, "\r\n" );

		// Wait for response from server.
		String newCode = "";
		boolean multi = false;
		do
		{
      		notifyPITrail( 1, result );

      		// Check for the end of a multiline response.
      		if ( newCode.length() > 0 && result.startsWith( newCode ) )
      		{
			  	newCode = "";
			  }

      		if ( newCode.length() == 0 )
      		{
				 if ( result.length() >= 4 )
				 {
					if ( result.charAt( 3 ) == '-' )
					{
						  // Start of a multiline response.
						  try
						  {
								Integer.parseInt(result.substring(0, 3));
							   newCode = result.substring(0, 3);
						  }
						  catch (NumberFormatException nfe) { multi = true; }
					 }
					 else
					 {
			  		 	// Okay.
			  		 	switch (result.charAt(0))
			  		 	{
							case '1':
							case '2':
							case '3':
							return;

							case '4':
					  		// After ABOR the server may first report the interrupted transfer with
					  		// 426 and then reply to ABOR itself, so in that one case the loop
					  		// waits for another line instead of failing.
					  		if ( command != null && command.equalsIgnoreCase("ABOR")
					  				&& result.startsWith("426") )
					  		{
					  			// A 426 reply to ABOR is not final; keep waiting.
					  			break;
					  		}
					  		multi = true;
					  		break;

							default:
							multi = true;
							break;
					 	}
					 }
				 }
				 else multi = true;
			  }

	     	if ( multi )
	     	{
		     	throw new FtpException(FtpException.PROTOCOL_ERROR,
												"FTP protocol error. " + result + ".");
		  	}
			waitForResult( );
  		}while ( true );
	}

	public void setFtpUserName(String ftpUserName)
   {
		this.ftpUserName = (ftpUserName == null ? "" : ftpUserName);
	}

	public void setFtpPassword(String ftpPassword)
   {
		this.ftpPassword = (ftpPassword == null ? "" : ftpPassword);
	}

	public void setAccount(String account)
   {
		this.account = (account == null ? "" : account);
	}

	/**
	 * Only sends CWD/CDUP while connected; otherwise the directory is just remembered in
	 * remoteDir.
	 */
	public void changeDirectory(String remoteDir) throws ProtocolException
   {
		synchronized (lock)
		{
			this.remoteDir = (remoteDir == null ? "" : remoteDir);
			if (isConnected())
				executeCommand(16);
		}
	}

	public String getCurrentDirectory()
	{
		synchronized (lock)
		{
			if (isConnected())
			{
				try
				{
					// A PWD reply such as 257 "/pub" is current puts the opening quote at index 4,
					// so the path is taken from index 5 up to the next quote, giving /pub. If
					// there is no closing quote, substring throws and remoteDir is cleared.
					executeCommand(17);
					int pos2 = result.indexOf("\"", 5);
					remoteDir = result.substring(5, pos2);
				}catch(Exception e)
				{
					remoteDir = "";
				}
			}
			return remoteDir;
		}
	}

	public void setRemoteFile(String remoteFile)
   	{
		this.remoteFile = (remoteFile == null ? "" : remoteFile);
	}

	/**
	 * Expects a string of digits laid out as yyyyMMddHHmmss and reads fixed slices of it. The
	 * month is reduced by one because Calendar months start at zero. Input shorter than 14
	 * characters or non-digit text throws, and getModifiedTime catches that.
	 */
	private String parseTimestamp(String d)
	{
		Calendar cal = Calendar.getInstance(
									TimeZone.getTimeZone(""), Locale.getDefault());
		cal.set(Integer.parseInt(d.substring(0,4)),
				Integer.parseInt(d.substring(4,6)) - 1,
				Integer.parseInt(d.substring(6,8)),
				Integer.parseInt(d.substring(8,10)),
				Integer.parseInt(d.substring(10,12)),
				Integer.parseInt(d.substring(12, 14)));
		return cal.getTime().toLocaleString();
	}

	public String getModifiedTime()
	{
		synchronized (lock)
		{
			try
			{
				executeCommand(19);
				// MDTM replies have the form "213 <timestamp>", so the timestamp starts at index
				// 4.
				return parseTimestamp(result.substring(4));
			}catch(Exception e)
			{
				return "";
			}
		}
	}

	// Returns -1 where the server gives no size.
	public long getFileSize()
	{
		synchronized (lock)
		{
			try
			{
				executeCommand(20);
				// A reply of "213 1024" gives 1024. Any failure, including an error reply or text
				// that is not a number, gives -1.
				return Long.parseLong(result.substring(4));
			}catch(Exception e)
			{
				return -1;
			}
		}
	}

	public void setTransferType(int transferType) throws ProtocolException
   	{
		synchronized (lock)
		{
			if (isConnected())
			{
				if (transferType == 1) executeCommand(14);
				else if (transferType == 2) executeCommand(15);
			}
			this.transferType = transferType;
		}
	}

	public void setRestartOffset(String restartOffset)
   	{
		this.restartOffset = ((restartOffset == null ||
						restartOffset.length() == 0) ? "0" : restartOffset);
	}

	public void setPortRange(String portRange)
   	{
		this.portRange = (portRange == null ? "" : portRange);
	}

	private void startPassiveTransfer(String transferCommand) throws ProtocolException
   	{
		sendCommand("PASV");

		// Parse response.
		StringTokenizer st;
		int start = result.indexOf("(");
		int end = 0;
		if (start != -1) end = result.indexOf(")", start);

		int port;
		if (start == -1 || end == -1)
		{
			throw new FtpException(FtpException.PROTOCOL_ERROR);
		}
		else
		{
			// Parse the data.
			String data = result.substring(start + 1, end);
			st = new StringTokenizer(data, ",");
			if (st.countTokens() < 6)
			{
				throw new FtpException(FtpException.PROTOCOL_ERROR);
			}

			int i;
			StringBuffer sb = new StringBuffer();
			for (i=0; i<3; ++i) sb.append(st.nextToken()).append(".");
			sb.append(st.nextToken());

			String host = sb.toString();
			try
			{
				port = (Integer.parseInt(st.nextToken()) * 256
						+ Integer.parseInt(st.nextToken()));
			}catch(NumberFormatException e)
			{
				throw new FtpException(FtpException.PROTOCOL_ERROR);
			}

	 		dataChannel = new FtpDataChannel(this, lock);
	 		dataChannel.mode = mode;
	 		dataChannel.setLocalPort(ioTimeout);
	 		dataChannel.setLocalHost(getLocalHost());
	 		dataChannel.setRemoteHost(host);
			dataChannel.setRemotePort(port);
			dataChannel.setFirewallHost(firewallHost);
			dataChannel.setFirewallPort(firewallPort);
			dataChannel.setFirewallType(firewallType);
			dataChannel.setFirewallUserName(firewallUserName);
			dataChannel.setFirewallPassword(firewallPassword);

			if (resolvedSslStartMode != STARTMODE_NONE)
			{
				dataChannel.setSslStartMode(STARTMODE_IMPLICIT);
				dataChannel.setSslProviderName(getSslProviderName());

				dataChannel.setAcceptedServerCertificate(getCertStore());
				dataChannel.setCertSubject(getCertSubject());
				dataChannel.setSslCipherStrength(getSslCipherStrength());
				dataChannel.setSslEnabledProtocols(getSslEnabledProtocols());
			}

			// Send restart offset.
			if ((currentCommand == 5 || currentCommand == 4)
					&& !this.restartOffset.equals("0"))
			{
				sendCommand("REST " + restartOffset);
			}

			// Issue data transfer command.
			sendText(transferCommand + "\r\n");
			dataChannel.setConnected(true);
			notifyPITrail(0, transferCommand);

			// Wait for final reply.
			sendCommand(null);

			if (result.startsWith("5"))
			{
				throw new FtpException(FtpException.COMMUNICATION_ERROR,
						"Communication error. " + result + ".");
			}
		}
	}

	private void startActiveTransfer(String transferCommand) throws ProtocolException
	{
		ServerSocket ss = null;
		try
		{
			// Use local IP and a port from the configured range.
			InetAddress addr = InetAddress.getByName(getLocalHost());
			localPort = pickPort(portRange, localPort);
			ss = new ServerSocket(localPort, 50, addr);
			ss.setSoTimeout(100);

			StringTokenizer st = new StringTokenizer(addr.getHostAddress(), ".");
			StringBuffer sb = new StringBuffer();
			while (st.hasMoreTokens()) sb.append(st.nextToken() + ",");

			// Port number.
			int port = ss.getLocalPort();
			sb.append(port/256).append(",").append(port%256);

			// Use port command instead.
			sendCommand("PORT " + sb.toString());

			// Send restart offset.
			if ((currentCommand == 5 || currentCommand == 4)
						&& !this.restartOffset.equals("0"))
			{
				sendCommand("REST " + restartOffset);
			}

			// Issue data transfer command.
			sendText(transferCommand + "\r\n");
			notifyPITrail(0, transferCommand);

			// Wait for final reply.
			sendCommand(null);

			if (result.startsWith("5"))
			{
				throw new FtpException(FtpException.COMMUNICATION_ERROR,
						"Communication error. " + result + ".");
			}

			// Now listen and accept data channel connection.
  			Socket conn;
			// The server connects only after it accepts the transfer command, so accepting starts
			// after the reply has been read.
			while (isConnected() && error == null)
			{
				try
				{
					conn = ss.accept();
  					dataChannel = new FtpDataChannel(this, conn, lock);
			   		dataChannel.mode = mode;
			   		dataChannel.setLocalPort(ioTimeout);
  					dataChannel.setConnected(true);
  					break;
				}catch(InterruptedIOException e)
				{
					waitFor(100);
				}
			}
		}catch(ProtocolException e)
		{
			throw e;
		}catch(Exception e)
		{
			throw new FtpException(700, e.getMessage());
		}finally
		{
			if (ss != null)
			{
				try
				{
					ss.close();
				}catch(IOException e){}
			}
		}
	}

	private void startTransfer(String transferCommand) throws ProtocolException
	{
		if (passiveMode) startPassiveTransfer(transferCommand);
		else startActiveTransfer(transferCommand);
	}

	/**
	 * The data channel's byte count starts at the restart offset, so progress counts from the
	 * resume point. The completion reply is read in finally, so it is taken off the control
	 * connection even when receiving fails.
	 */
	private void doDownload() throws ProtocolException
	{
		if (remoteFile.length() == 0) throw new FtpException(FtpException.NO_REMOTE_FILE);
		startTransfer("RETR " + remoteFile);

		dataChannel.fileName = fileName;
     	try
  		{
  			dataChannel.bytesTransferred = Long.parseLong(restartOffset);
  		}catch(Exception e){}

		dataChannel.setInBufferSize(65536);
  		dataChannel.setMaxLineLength(65536);
 		try
  		{
	  		dataChannel.receiveFile();
  		}
  		finally
  		{
  			// Get the final response.
 			sendCommand(null);
  		}
	}

	/**
	 * Code 13 sends STOU, which needs no remote name. Codes 5 (STOR) and 12 (APPE) require a
	 * nonempty remoteFile. The data channel is closed before the final reply is read, because in
	 * FTP the server reports completion of a store after the data connection closes.
	 */
	private void doUpload(int uplType) throws ProtocolException
	{
		String transferCommand = null;

		if ( uplType == 13 )
		transferCommand = "STOU";

		else
		{
			if (remoteFile.length() == 0) throw new FtpException(FtpException.NO_REMOTE_FILE);
			if ( uplType == 5 )
			transferCommand = "STOR " + remoteFile;

    		else
    		{
    			if ( uplType == 12 )
    			transferCommand = "APPE " + remoteFile;
    		}
    	}

		startTransfer(transferCommand);

		dataChannel.fileName = fileName;
     	try
  		{
  			dataChannel.offset = Long.parseLong(restartOffset);
  		}catch(Exception e){}

  		notifyStartTransfer();
  		try
		{
  			dataChannel.setInBufferSize(65536);
  			// The boolean selects ASCII handling when transferType is 1 (TYPE A).
  			dataChannel.sendFile(2,
				    					   this.transferType == 1);
  		}
  		finally
  		{
  			// Ensure that data channel is closed.
  			try
  			{
				if (dataChannel != null) dataChannel.setConnected(false);
			}catch(ProtocolException e){}

  			dataChannel = null;
  		}

  		// Get the final response.
 		sendCommand(null);

  		notifyEndTransfer();
	}

	// Used for LIST and NLST commands.
	private void doList(int listType) throws ProtocolException
	{
		// Listings are transferred in ASCII mode.
		boolean switchTransferType = transferType == 2;

		try
		{
			if (switchTransferType) setTransferType(1);

			switch (listType)
			{
			case 8:
				startTransfer("NLST" + (remoteFile.length() > 0 ? " " + remoteFile : ""));
         		dataChannel.receiveListing(2);
         		break;
			case 9:
				startTransfer("LIST" + (remoteFile.length() > 0 ? " " + remoteFile : ""));
         		dataChannel.receiveListing(3);
         		break;
         	}
		}finally
		{
	 			// Get the final response, which follows only a preliminary (1xx) one.
     			if (result != null && result.startsWith("1")) sendCommand(null);

     			if (switchTransferType) setTransferType(2);
		}
	}

	/**
	 * With explicit SSL the greeting is not read here, since handleCustomData answers the 220
	 * greeting during AUTH negotiation. PBSZ 0 and PROT P are sent only for AUTH TLS. USER, PASS
	 * and ACCT are each skipped when empty. The stored transfer type is sent last.
	 */
	private void doConnect() throws ProtocolException
	{
		// Perform the login process.
		if (!isConnected())
		{
			notifyPITrail(2, "Connecting to FTP server.");

			setConnected(true);
			if (resolvedSslStartMode != STARTMODE_EXPLICIT)
			{
		     	// Handle greeting sent by FTP server.
     			sendCommand(null);
    		}
    	}


    	// Request a protected data channel.
    	if (resolvedSslStartMode == STARTMODE_EXPLICIT && sslMode == 2)
    	{
    		sendCommand("PBSZ 0");
    		sendCommand("PROT P");
    	}

		// Send user name.
		if (ftpUserName.length() > 0)
		{
			sendCommand("USER " + ftpUserName);
		}
    	
		// Send password.
		if (ftpPassword.length() > 0)
		{
			sendCommand("PASS " + ftpPassword);
    	}

		// Send account name.
		if (account.length() > 0)
		{
			sendCommand("ACCT " + account);
		}

		setTransferType(transferType);
	}



	/**
	 * Closing the control connection also closes any open data channel.
	 */
	public void setConnected(boolean connected) throws ProtocolException
	{
		super.setConnected(connected);

		if (connected==false && dataChannel != null)
		{
			dataChannel.setConnected(false);
		}
	}

	/**
	 * A failed QUIT is ignored, so the local connection is still closed.
	 */
	private void forceDisconnect() throws ProtocolException
   	{
		if (isConnected())
   		{
			try
			{
				notifyPITrail( 2, "Forcing disconnection from FTP server." );
				sendCommand( "QUIT" );
			}catch(ProtocolException e){}
	   		setConnected( false );
   		}
	}

	public void sendCustomCommand(String cmd) throws ProtocolException
   	{
		customCommand = cmd != null ? cmd : "";
		executeCommand(18);
   	}

	public void abortConnection()
   	{
		synchronized (lock)
		{
			super.abortConnection();

			if (dataChannel != null)
			{
				dataChannel.abortConnection();
			}
 		}
	}

	public boolean isIdle()
	{
		return (currentCommand == 0);
	}

	/**
	 * Each public action maps to a code: 1 ABOR, 2 connect, 3 disconnect, 4 download, 5/12/13
	 * uploads, 6 DELE, 7 rename, 8/9 listings, 10 MKD, 11 RMD, 14/15 TYPE, 16 CWD, 17 PWD, 18
	 * custom, 19 MDTM, 20 SIZE.
	 */
	public void runCommand(int command) throws ProtocolException
	{
		executeCommand(command);
	}

   	private void executeCommand(int command) throws ProtocolException
	{
  		int old_command = 0;
  		if (command == 0)
  		{
  			// Stop the current action.
  			abortConnection();
  			return;
  		}

		// Saved so that nested calls (auto-connect, TYPE changes during login or listing) restore
		// the outer command's code when they finish.
		old_command = currentCommand;
  		synchronized (lock)
  		{
   			// Ensure we can currently send a message.
   			if (!(currentCommand == 0 || command == 14
   									|| command == 15))
   			{
     				throw new FtpException(FtpException.BUSY_ERROR);
     			}

   			resetState();

			// Any command except connect, disconnect and abort logs on first. Because
			// currentCommand is still unchanged at this point, the nested call passes the busy
			// check.
			if (!isConnected() && command != 2
								 && command != 3
								 && command != 1)
			{
				executeCommand(2);
			}

     		currentCommand = command;
     	}

     	try
    	{
    		switch (command)
    		{
    			case 1:    // Abort.
    				sendCommand("ABOR");
    				break;

    			case 2:    // Connect.
    				doConnect();
    				break;

    			case 3:    // Disconnect.
     				forceDisconnect();
    				break;

    			case 4:    // Download.
    				doDownload();
    				break;

		   case 5:     // Uploads.
		   case 12:
		   case 13:
				 doUpload(command);
				 break;

		   case 6:    // Delete file.
				 sendCommand("DELE " + remoteFile);
				 break;

		   case 7:    // Rename.
				 sendCommand("RNFR " + remoteFile);
				 sendCommand("RNTO " + renameTarget);
				 break;

		   case 8:    // File names.
		   case 9:    // Directory listing.
		   		 doList(command);
		   		 break;

		   case 10: // MakeDirectory
		   		sendCommand("MKD " + remoteFile);
		   		break;

		   case 11: // RemoveDirectory
		   		sendCommand("RMD " + remoteFile);
		   		break;

       		case 14:    // Ascii mode.
		  		sendCommand("TYPE A");
		  		break;

      	  	case 15:    // Image (binary)
		  	  	sendCommand("TYPE I");
		  		break;

		  	case 16: // ChangeDirectory.
				if (remoteDir.equals(".."))
					sendCommand("CDUP");
				else
			   	 	sendCommand("CWD " + remoteDir);
				break;

		   case 17: // Current directory.
		   		sendCommand("PWD");
		   	 	break;

		   case 18: // CustomCommand.
		   		sendCommand(customCommand);
		   	 	break;

			case 19:
				sendCommand("MDTM " + this.remoteFile);
				break;

			case 20:
				sendCommand("SIZE " + this.remoteFile);
				break;

   			default:
   				break;
   		}
    	}catch(ErrorEvent errorEvent)
	  	{
		  	throw errorEvent.exception;
	  	}catch(ProtocolException e)
  	  	{
  	  		handleError(e);
	  	}
	  	finally
	  	{
	  		synchronized (lock)
	  		{
		  		// Just to be on the safe side, always ensure that the
				// data channel is closed.
				if (dataChannel != null)
				{
   			 		// Ensure that data channel is closed.
					try
		  			{
						dataChannel.setConnected(false);
					}catch(ProtocolException e){}
	  				dataChannel = null;
			  	}
				try
				{
					if (error != null)
					{
						// Error code 201 additionally resets the connection state through
						// setConnectionState.
						if (error.code == 201)
						{
							try
		  					{
								setConnectionState(false, true);
							}catch(ProtocolException e){}
						}

						throw error;
					}
				}finally
				{
					currentCommand = old_command;
					finishStop();
				}
	  		}
	  	}
	}

	/**
	 * Returns the next usable port after oldPort. For example, with "1900-1903,2051" and oldPort 0
	 * it returns 1900, with 1900 it returns 1901, with 1903 it returns 2051, and with 2051 it
	 * wraps to the smallest start, 1900. Tokens that are not numbers are skipped. "-N" means 1..N
	 * and "N-" means N..65535. An empty or fully invalid range returns 0, and a ServerSocket then
	 * takes any free port.
	 */
	private static int pickPort(String portRange, int oldPort)
   	{
		// Accept port in any of these forms:
		// 1900-1903,2051,2052,2101-2104,4000,4004-4005,5000
		StringTokenizer st = new StringTokenizer(portRange, ",");
		String range;
		int dash, min, max;
		int best = (1<<16);
		int smallest = (1<<16);

		while (st.hasMoreElements())
   		{
			range = (st.nextToken()).trim();
			min = 0;
			max = 0;

			// Find start and end.
			dash = range.indexOf('-');

			// Parse values.
			try
			{
				if (dash == -1)
				{
					min = max = Integer.parseInt(range);
				}
				else if (dash == 0)
				{
					min = 1;
					max = Integer.parseInt(range.substring(1));
				}
				else if (dash < range.length() - 1)
				{
					min = Integer.parseInt(range.substring(0, dash));
					max = Integer.parseInt(range.substring(dash + 1));
	     		}
	     		else
	     		{
					min = Integer.parseInt(range.substring(0, dash));
					max = 65535;
		   		}
			}
			catch (Exception e) { continue; }

      		// The comparison is strict, so a port equal to max never yields max+1. The search
      		// moves on to the lowest later range start instead.
      		if (oldPort < max)
      		{
	     		if (min <= oldPort)
	     		{
					return (oldPort + 1);
	     		}
	     		else if (min < best)
				best = min;
			}
			if (min < smallest)
	     	smallest = min;
		}

		// 1<<16 (65536) marks "none found"; if no range starts above oldPort, the smallest start
		// is used.
		return (best < (1<<16) ? best : (smallest < (1<<16) ? smallest : 0));
	}
	public void fireConnectionStatus(String connectionEvent, int statusCode,
													String description, String data)
   	{
		if (listener != null)
			listener.fireConnectionStatus(connectionEvent, statusCode, description);
	}
	/**
	 * Listener callbacks here and below are skipped once an error is recorded, so only notifyError
	 * reports after a failure.
	 */
	public void notifyPITrail(int direction, String message)
   	{
		synchronized (lock)
		{
			if (error == null && listener != null) listener.firePITrail(direction, message);
		}
	}
	public void notifyStartTransfer()
	{
		synchronized (lock)
		{
			if (error == null && listener != null) listener.fireStartTransfer();
		}
	}
	public void onSegment(long bytesRead, byte[] dataBuffer)
	{
		if (error == null && listener != null) listener.fireTransfer(bytesRead,dataBuffer);
	}
	public void notifyEndTransfer()
	{
		synchronized (lock)
		{
			if (error == null && listener != null) listener.fireEndTransfer();
		}
	}

	public void notifyDirList(String name, String date, boolean isDir, long size, String other)
	{
		if (error == null && listener != null) listener.fireDirList(name, date, isDir, size, other);
	}

	/**
	 * A null exception reports code 0 with "OK".
	 */
	public void notifyError(ProtocolException exception)
   	{
		if (error == null && listener != null)
		{
			if (exception != null)
				listener.fireError(exception.code,exception.getMessage());
			else
				listener.fireError(0,"OK");
		}
	}
}
