// Stand-in for ipworksssl.Filemailers, the SMTP mail component of an outside SSL library that no
// registry serves. It sends one mail, with files attached as MIME parts, through the program's own
// socket engine ObdeLio.FirewallControl: TLS from the connect on (the server's certificate is
// accepted when the system trusts it or when it equals the one given by setSSLAcceptServerCert),
// an optional firewall (tunnel, SOCKS4, SOCKS5), AUTH PLAIN or LOGIN, MAIL FROM / RCPT TO / DATA
// and QUIT. send() runs on the caller's thread, waits at most TIMEOUT seconds for the connection
// and for each reply, and throws every failure as an IPWorksSSLException.
package ipworksssl;

import ObdeLio.DateHelper;
import ObdeLio.FirewallControl;
import ObdeLio.MessageIdGenerator;
import ObdeLio.ServiceException;
import ObdeLio.SharedConstants;
import ObdeLio.SmtpException;
import ObdeLio.SslListener;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Vector;
import java.util.function.Consumer;

public class Filemailers {

  private static final int TIMEOUT = 60;

  private String mailServer = "";
  private int mailPort = 25;
  private String user = "";
  private String password = "";
  private String firewallHost = "";
  private String firewallUser = "";
  private String firewallPassword = "";
  private int firewallType;
  private int firewallPort;
  private String acceptServerCert = "";
  private String messageId = "*";
  private String sendTo = "";
  private String from = "";
  private String subject = "";
  private String messageText = "";
  private String replyTo = "";
  private final Vector attachments = new Vector();
  private final Vector listeners = new Vector();
  private FirewallControl control;

  public void setMailServer(String value) { mailServer = value; }
  public void setMailPort(int value) { mailPort = value; }
  public void setUser(String value) { user = value; }
  public void setPassword(String value) { password = value; }
  public void setFirewallHost(String value) { firewallHost = value; }
  public void setFirewallUser(String value) { firewallUser = value; }
  public void setFirewallPassword(String value) { firewallPassword = value; }
  public void setFirewallType(int value) { firewallType = value; }
  public void setFirewallPort(int value) { firewallPort = value; }
  public void setSSLAcceptServerCert(String value) { acceptServerCert = value; }
  public void setMessageId(String value) { messageId = value; }
  public void setSendTo(String value) { sendTo = value; }
  public void setFrom(String value) { from = value; }
  public void setSubject(String value) { subject = value; }
  public void setMessageText(String value) { messageText = value; }
  public void setReplyTo(String value) { replyTo = value; }
  public void addAttachment(String path) { attachments.addElement(path); }
  public void addFilemailersEventListener(FilemailersEventListener l) { listeners.addElement(l); }
  public void removeFilemailersEventListener(FilemailersEventListener l) { listeners.removeElement(l); }

  public boolean isConnected() {
    FirewallControl c = control;
    return c != null && c.isConnected();
  }

  /** Ends a running send(), which then throws; it may be called from an event of that send. */
  public void interrupt() throws IPWorksSSLException {
    FirewallControl c = control;
    if (c != null) c.abort();
  }

  public void send() throws IPWorksSSLException {
    try {
      if (isEmpty(from)) throw new SmtpException(SmtpException.NO_SENDER);
      if (isEmpty(sendTo)) throw new SmtpException(SmtpException.NO_RECIPIENT);
      byte[] data = buildMessage();
      control = new FirewallControl(new SslListener() {
        public void fireSSLStatus(String message) {
          fire(l -> l.SSLStatus(new FilemailersSSLStatusEvent(message)));
        }
        public void fireSSLServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
          FilemailersSSLServerAuthenticationEvent ev = new FilemailersSSLServerAuthenticationEvent(issuer, accept[0]);
          fire(l -> l.SSLServerAuthentication(ev));
          accept[0] = ev.accept;
        }
      }, null);
      control.setTimeoutSeconds(TIMEOUT);
      control.setFirewallPort(firewallPort);
      control.setFirewallType(firewallType);
      control.setFirewallHost(firewallHost);
      control.setFirewallUser(firewallUser);
      control.setFirewallPassword(firewallPassword);
      if (!isEmpty(acceptServerCert))
        control.setSslAcceptServerCert(acceptServerCert.getBytes(StandardCharsets.US_ASCII));
      control.setAutoFlush(false);
      control.setLineTerminator(SharedConstants.CRLF);
      control.connect(mailServer, mailPort);
      trail("Connected to " + mailServer + ":" + mailPort + ".");
      reply(220);
      String features = command("EHLO " + InetAddress.getLocalHost().getHostName(), 250);
      if (!isEmpty(user)) login(features);
      command("MAIL FROM:<" + from + ">", 250);
      for (String to : sendTo.split(","))
        command("RCPT TO:<" + to.trim() + ">", 250, 251);
      command("DATA", 354);
      fire(l -> l.startTransfer(new FilemailersStartTransferEvent()));
      for (int sent = 0; sent < data.length; ) {
        int n = Math.min(16384, data.length - sent);
        control.sendFragment(data, sent, n);
        long total = sent += n;
        fire(l -> l.transfer(new FilemailersTransferEvent(total)));
      }
      command(".", 250);
      fire(l -> l.endTransfer(new FilemailersEndTransferEvent()));
      command("QUIT", 221);
    } catch (ServiceException e) {
      throw new IPWorksSSLException(e.getMessage());
    } catch (IOException e) {
      throw new IPWorksSSLException(e.toString());
    } finally {
      try {
        if (control != null && control.isConnected()) control.disconnect();
      } catch (ServiceException e) {
      }
      control = null;
    }
  }

  // PLAIN when the server offers it, LOGIN otherwise.
  private void login(String features) throws ServiceException, IPWorksSSLException {
    if (features.toUpperCase().matches("(?s).*AUTH[ =][^\r\n]*PLAIN.*")) {
      trail("AUTH PLAIN");
      exchange("AUTH PLAIN " + base64("\0" + user + "\0" + password), 235);
    } else {
      command("AUTH LOGIN", 334);
      exchange(base64(user), 334);
      exchange(base64(password), 235);
    }
  }

  private String command(String line, int... expected) throws ServiceException, IPWorksSSLException {
    trail(line);
    return exchange(line, expected);
  }

  // Sends a line (credentials stay out of the trail) and returns the reply if its code is expected.
  private String exchange(String line, int... expected) throws ServiceException, IPWorksSSLException {
    control.sendLine(line);
    return reply(expected);
  }

  private String reply(int... expected) throws ServiceException, IPWorksSSLException {
    StringBuilder text = new StringBuilder();
    String line;
    do {
      line = control.readResponse();
      trail(line);
      text.append(line).append("\r\n");
    } while (line.length() > 3 && line.charAt(3) == '-');
    for (int code : expected)
      if (line.startsWith(String.valueOf(code))) return text.toString();
    throw new IPWorksSSLException(line);
  }

  private byte[] buildMessage() throws IOException {
    MessageIdGenerator ids = new MessageIdGenerator();
    ids.messageId = messageId;
    String id = ids.buildMessageId(from);
    StringBuilder m = new StringBuilder()
        .append("Date: ").append(new DateHelper().getDateHeader().substring(1)).append("\r\n")
        .append("From: ").append(from).append("\r\n")
        .append("To: ").append(sendTo).append("\r\n");
    if (!isEmpty(replyTo)) m.append("Reply-To: ").append(replyTo).append("\r\n");
    m.append("Subject: ").append(subject).append("\r\n")
        .append("Message-ID: <").append(id.startsWith("*") ? id.substring(1) : id).append(">\r\n")
        .append("MIME-Version: 1.0\r\n");
    String text = "Content-Type: text/plain; charset=\"UTF-8\"\r\nContent-Transfer-Encoding: 8bit\r\n\r\n"
        + (messageText == null ? "" : messageText).replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
    if (attachments.isEmpty()) {
      m.append(text);
    } else {
      String boundary = "part-" + id.hashCode() + "-" + System.currentTimeMillis();
      m.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n")
          .append("--").append(boundary).append("\r\n").append(text).append("\r\n");
      for (int i = 0; i < attachments.size(); i++) {
        File file = new File((String) attachments.elementAt(i));
        m.append("--").append(boundary).append("\r\n")
            .append("Content-Type: application/octet-stream; name=\"").append(file.getName()).append("\"\r\n")
            .append("Content-Transfer-Encoding: base64\r\n")
            .append("Content-Disposition: attachment; filename=\"").append(file.getName()).append("\"\r\n\r\n")
            .append(Base64.getMimeEncoder().encodeToString(Files.readAllBytes(file.toPath()))).append("\r\n");
      }
      m.append("--").append(boundary).append("--");
    }
    // a line that starts with "." gets a second one, so that only the final "." line ends DATA
    String stuffed = ("\r\n" + m).replace("\r\n.", "\r\n..").substring(2);
    return (stuffed + "\r\n").getBytes(StandardCharsets.UTF_8);
  }

  private void trail(String message) {
    fire(l -> l.PITrail(new FilemailersPITrailEvent(message)));
  }

  private void fire(Consumer<FilemailersEventListener> event) {
    for (Object l : (Vector) listeners.clone()) event.accept((FilemailersEventListener) l);
  }

  private static String base64(String s) {
    return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
  }

  private static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }
}
