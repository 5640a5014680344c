/*
 * Sends a Mail over SMTP with a Filemailers client. The constructor reads the stored server
 * credentials from the parameters file and the optional firewall settings from Settings. send
 * first applies the rate check in checkEMailAbuse, then run builds a fresh client, copies the mail
 * into it and blocks in the client's send while the client's callbacks arrive here. Those
 * callbacks become MailerEvent objects that are passed to every registered MailerListener as
 * action, progress or error notifications. The sent counter and the end time of its window are
 * kept in Settings under EMail and are shared by the check and incrementEmailCount.
 */
package pymo.mailer;

import ipworksssl.Filemailers;
import ipworksssl.FilemailersConnectionStatusEvent;
import ipworksssl.FilemailersEndTransferEvent;
import ipworksssl.FilemailersErrorEvent;
import ipworksssl.FilemailersEventListener;
import ipworksssl.FilemailersPITrailEvent;
import ipworksssl.FilemailersSSLServerAuthenticationEvent;
import ipworksssl.FilemailersSSLStatusEvent;
import ipworksssl.FilemailersStartTransferEvent;
import ipworksssl.FilemailersTransferEvent;
import ipworksssl.IPWorksSSLException;

import java.sql.Timestamp;
import java.util.Vector;

import pymo.security.Constants;
import pymo.security.Settings;

import drasanor.toolkit.Decoder;
import drasanor.toolkit.IniFile;

public class Mailer implements FilemailersEventListener
{
	private Vector mailListeners = new Vector();
	private Filemailers mailClient = null;
	private Decoder decoder = null;
	private String smtpHost = null;
	private String smtpUser = null;
	private String smtpPassword = null;
	private String sslCertificate = null;
	private String serverId = null;
	/**
	 * Sum of the attachment sizes for the current mail. It is set at the start of run and is the
	 * base for the progress percentages.
	 */
	private long totalSize;
	private Settings settings = null;
	/**
	 * The mail being sent. send sets it just before calling run, which reads it.
	 */
	private Mail mail = null;
	
	private boolean firewallEnabled = false;
	private String firewallHost = null;
	private String firewallUser = null;
	private String firewallPassword = null;
	private int firewallPort;
	/**
	 * Holds 1, 2 or 3 as mapped in the constructor, and stays 0 if the stored type matches none of
	 * the three names.
	 */
	private int firewallType;
	
	/**
	 * Host, user, password and certificate are stored in encoded form, and run decodes them later.
	 * Any exception is printed, and the fields not yet read keep their initial values.
	 */
	public Mailer(Settings settingsIn)
	{
		try
		{
			settings = settingsIn;
			decoder = new Decoder();
			IniFile params = new IniFile(Constants.FTP_PARAMETERS_FILE_PATH);
			
			smtpHost = params.getLine("MAIL", "H", "");
			smtpUser = params.getLine("MAIL", "U", "");
			smtpPassword = params.getLine("MAIL", "P", "");
			sslCertificate = params.getLine("MAIL", "C", "");
			// run replaces each "<sid>" token in the decoded host and user with this server ID.
			serverId = settings.getServerID();
			
			firewallEnabled = settings.getBoolLine("Firewall", "Enable", false);
			if ( firewallEnabled )
			{
				firewallHost = settings.getEncodedLine("Firewall", "Host", "");
				firewallUser = settings.getEncodedLine("Firewall", "User", "");
				firewallPassword = settings.getEncodedLine("Firewall", "Password", "");
				// The port is parsed from text, so a non-numeric value throws and goes to the
				// catch below.
				firewallPort = new Integer(settings.getEncodedLine("Firewall", "Port", "0")).intValue();
				String type = settings.getEncodedLine("Firewall", "Type", "Tunnel");
				// firewall type codes: 1 = tunnel, 2 = SOCKS4, 3 = SOCKS5
				if ( type.equalsIgnoreCase("tunnel") ) firewallType = 1;
				if ( type.equalsIgnoreCase("socks4") ) firewallType = 2;
				if ( type.equalsIgnoreCase("socks5") ) firewallType = 3;
			}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	public void connectionStatus(FilemailersConnectionStatusEvent ev)
	{ }
  	
	public void endTransfer(FilemailersEndTransferEvent ev)
  	{
  	
  	}

	/**
	 * A trace line that starts with CONNECTED, in any letter case, fires ACTION_CONNECTED. The raw
	 * line is printed only when the override flag is set.
	 */
	public void PITrail(FilemailersPITrailEvent ev)
	{
		if ( ev.message.toUpperCase().startsWith("CONNECTED") )
			fireAction(MailerEvent.ACTION_CONNECTED);
		if ( Constants.OVERRIDE_SECURITY )
			System.out.println("Mailer Trace --->"+ev.message);
	}
	
	public void startTransfer(FilemailersStartTransferEvent ev)
	{
	
	}
	
	/**
	 * When the event's accept flag is false, any running send is interrupted and listeners get an
	 * error. Failures of the interrupt itself are ignored.
	 */
	public void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent ev)
	{
		if ( Constants.OVERRIDE_SECURITY )
			System.out.println("SSL Authentication --->"+ev.certIssuer);
		if ( !ev.accept )
		{
			try
				{ if ( mailClient != null ) mailClient.interrupt(); }
			catch ( IPWorksSSLException ex )
				{ }
			fireError("Illegal mailer access.");
		}
	}
  	
	public void SSLStatus(FilemailersSSLStatusEvent ev)
	{
		if ( Constants.OVERRIDE_SECURITY )
			System.out.println("Mailer Status --->"+ev.message);
	}

	/**
	 * Turns bytes sent into a percent of 1.5 times the attachment total. For example, 300 bytes
	 * against a 1000-byte total gives 30000 / 1500.0 = 20.
	 */
	public void transfer(FilemailersTransferEvent ev)
	{
		int percent = new Double((ev.bytesTransferred*100L)/(totalSize * 1.5)).intValue();
		fireProgress(percent);
	}
	
	public void error(FilemailersErrorEvent ev)
	{
		if ( Constants.OVERRIDE_SECURITY )
			System.out.println("Mailer Error --->"+ev.description);
		fireError(ev.description);
	}
	
	/**
	 * Adds one to the stored EMail Count and tries to save it. It is called only after the
	 * client's send returns without throwing.
	 */
	private void incrementEmailCount()
	{
		int count = settings.getIntLine("EMail", "Count", 0);
		count++;
		settings.setIntLine("EMail", "Count", count);
		settings.trySave();
	}
	
	/**
	 * The mailer is busy only while a client exists and that client reports a live connection. run
	 * clears the client when it finishes.
	 */
	public boolean isMailerBusy()
	{
		if ( mailClient == null )
			return false;
		return mailClient.isConnected();
	}
	
	public void cancel()
	{
		try
		{
			if ( mailClient != null )
				if ( isMailerBusy() )
					mailClient.interrupt();
		}
		catch ( IPWorksSSLException ex )
		{ }
	}
	
	/**
	 * Runs on the caller's thread, because send calls it directly, and returns only when the
	 * client has finished or thrown.
	 */
	public void run()
	{
		try
		{
			fireAction(MailerEvent.ACTION_CONNECTING);
			// Taken before the client is built, so transfer events have a total to divide by.
			totalSize = mail.getSize();
			mailClient = new Filemailers();
			mailClient.setMailPort(465);
			if (Constants.OVERRIDE_SECURITY )
			{
				System.out.println(decoder.decode(smtpHost).replaceAll("<sid>", serverId));
				System.out.println(decoder.decode(smtpUser).replaceAll("<sid>", serverId));
			}
			// The host and user are decoded and then have every "<sid>" replaced by the server ID;
			// the password is only decoded.
			mailClient.setMailServer(decoder.decode(smtpHost).replaceAll("<sid>", serverId));
			mailClient.setUser(decoder.decode(smtpUser).replaceAll("<sid>", serverId));
			mailClient.setPassword(decoder.decode(smtpPassword));
			if ( firewallEnabled )
			{
				mailClient.setFirewallHost(firewallHost);
				mailClient.setFirewallUser(firewallUser);
				mailClient.setFirewallPassword(firewallPassword);				
				mailClient.setFirewallType(firewallType);
				// A stored port of 0 leaves the client's own firewall port setting in place.
				if ( firewallPort != 0 ) mailClient.setFirewallPort(firewallPort);
			}
			mailClient.setSSLAcceptServerCert(decoder.decode(sslCertificate));
			mailClient.setMessageId("*");
			mailClient.setSendTo(mail.getSendTo());
			mailClient.setFrom(mail.getFrom());
			mailClient.setSubject(mail.getSubject());
			mailClient.setMessageText(mail.getMessage());
			mailClient.setReplyTo(mail.getReplyTo());
			Vector attachments = mail.getAttachments();
			for ( int i = 0; i < attachments.size(); i++ )
				mailClient.addAttachment((String)attachments.elementAt(i));
			// The listener is attached just before the blocking send, so this object receives the
			// callbacks of that send.
			mailClient.addFilemailersEventListener(this);
			mailClient.send();
			mailClient.removeFilemailersEventListener(this);
			// The counter update and the SENT action happen only when send returns normally. On an
			// exception, listeners get the exception's message instead.
			incrementEmailCount();
			fireAction(MailerEvent.ACTION_SENT);
		}
		catch ( Exception ex )
		{
			fireError(ex.getMessage());
			ex.printStackTrace();
		}
		// The client is cleared after both success and failure, so afterwards isMailerBusy returns
		// false and cancel does nothing.
		mailClient = null;
	}
	
	/**
	 * Applies a rate limit over a window whose end time is stored as EMail Time. Once that time
	 * has passed, a new window of TOTAL_EMAIL_TIME_LIMIT hours starts and the count resets to 0.
	 * Inside the window, a count above TOTAL_EMAIL_COUNT_LIMIT fires an error and returns false.
	 * For example, with a limit of 10, counts 0 through 10 pass and 11 is refused.
	 */
	public boolean checkEMailAbuse()
	{
		// On first use the current time is stored. The comparison below then usually finds that
		// time already passed and opens the first window.
		if ( settings.getLine("EMail", "Time", null) == null )
			settings.setTimeStampLine("EMail", "Time", new Timestamp(System.currentTimeMillis()));
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Timestamp time = settings.getTimeStampLine("EMail", "Time", new Timestamp(System.currentTimeMillis()));
		if ( time.before(now) )
		{
			Timestamp nextTime = new Timestamp(System.currentTimeMillis() + Constants.TOTAL_EMAIL_TIME_LIMIT *Constants.MILLIS_PER_HOUR);
			settings.setTimeStampLine("EMail", "Time", nextTime);
			settings.setIntLine("EMail", "Count", 0);
		}
		else
		{
			int count = settings.getIntLine("EMail", "Count", 0);
			if ( count > Constants.TOTAL_EMAIL_COUNT_LIMIT )
			{
				fireError("You can only send "+Constants.TOTAL_EMAIL_COUNT_LIMIT+" emails every "+Constants.TOTAL_EMAIL_TIME_LIMIT+" hours.");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns false without storing the mail when the rate check fails. Otherwise it returns true
	 * after run ends, even if sending reported an error.
	 */
	public boolean send(Mail mailIn)
	{
		if ( !checkEMailAbuse() ) return false;
		mail = mailIn;
		run();
		return true;
	}
	
	/**
	 * Listeners are notified in the order they were added. A listener added twice is called twice.
	 */
	public synchronized void addListener(MailerListener listener)
	{
		mailListeners.addElement(listener);
	}

	public synchronized void removeListener(MailerListener listener)
	{
		if ( listener != null )
			mailListeners.removeElement(listener);
	}

	/**
	 * Each fire method builds one event and hands that same object to every listener in turn.
	 */
	private void fireProgress(int progress)
	{
		MailerEvent event = MailerEvent.createProgressEvent(this, progress);
		for ( int i = 0; i < mailListeners.size(); i++ )
			((MailerListener)mailListeners.elementAt(i)).mailProgress(event);
	}

	private void fireError(String error)
	{
		MailerEvent event = MailerEvent.createMailerErrorEvent(this, error);
		for ( int i = 0; i < mailListeners.size(); i++ )
			((MailerListener)mailListeners .elementAt(i)).mailError(event);
	}
	
	private void fireAction(int actionType)
	{
		MailerEvent event = MailerEvent.createActionEvent(this, actionType);
		for ( int i = 0; i < mailListeners.size(); i++ )
			((MailerListener)mailListeners.elementAt(i)).mailAction(event);
	}
}
