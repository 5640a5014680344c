/*
 * Each test starts an SMTPS GreenMail server, copies the shipped dat2.cmp into the working
 * directory and points a Settings object at an empty file in a temporary folder. filledForm builds
 * a Registrar and fills it on the Swing event thread. send then replays the send steps there,
 * reaching the private buildMailMessage by reflection. The tests check what GreenMail received,
 * which page the form shows, its messages and the saved Registration/Sent flag. server.setUser
 * must run before send, because the account it sets decides whether the login succeeds.
 */
package pymo.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import jakarta.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import pymo.mailer.Mail;

/**
 * E-mail registration through the real Mailer and Filemailers to GreenMail on localhost:465 (the
 * port Mailer uses), reached with the shipped lib/settings/dat2.cmp, whose [MAIL] C is GreenMail's
 * certificate. Runs in surefire's working directory under target/, where the file is copied.
 */
@Timeout(60)
class RegistrarMailTest
{
  @TempDir
  Path dir;
  GreenMail server;
  Settings settings;

  @BeforeEach
  void start() throws Exception
  {
    Path dat2 = Path.of(Constants.FTP_PARAMETERS_FILE_PATH);
    Files.createDirectories(dat2.getParent());
    // Path.of throws a NullPointerException if the basedir system property is unset.
    // REPLACE_EXISTING lets each test overwrite the copy made by the one before.
    Files.copy(Path.of(System.getProperty("basedir"), Constants.FTP_PARAMETERS_FILE_PATH), dat2, StandardCopyOption.REPLACE_EXISTING);
    // Port 465 is fixed, so start fails if another process holds it.
    server = new GreenMail(new ServerSetup(465, "localhost", ServerSetup.PROTOCOL_SMTPS));
    server.start();
    // An empty file means Registration/Sent is read as its default, false, until the send saves
    // it.
    Path file = Files.writeString(dir.resolve("settings.txt"), "");
    settings = new Settings(file.toString());
  }

  @AfterEach
  void stop()
  {
    // Stopping after each test frees port 465 for the next test's server.
    server.stop();
  }

  private Registrar filledForm(String email) throws Exception
  {
    // The one-element array carries the Registrar out of the lambda, which can capture only
    // effectively final locals.
    Registrar[] r = new Registrar[1];
    SwingUtilities.invokeAndWait(() -> {
      r[0] = new Registrar(null, settings);
      r[0].tbOwnerName.setText("Lincoln High");
      r[0].tbCity.setText("Springfield");
      r[0].tbContact.setText("Ann Lee");
      r[0].tbEMail.setText(email);
    });
    return r[0];
  }

  // What Send This Registration does once the serial number is accepted (the test makes no valid
  // serial number, so it starts after that check): the Transmit page, the mail, Mailer.send.
  private void send(Registrar r) throws Exception
  {
    Method body = Registrar.class.getDeclaredMethod("buildMailMessage", String.class);
    // setAccessible is needed because getDeclaredMethod returned a private method.
    body.setAccessible(true);
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        r.tab.setSelectedIndex(r.tab.getSelectedIndex() + 1);
        Mail mail = new Mail();
        mail.setFrom(r.tbEMail.getText());
        mail.setMessage((String) body.invoke(r, "Registration"));
        mail.setSendTo(Constants.IPSM_REGISTER_ADDRESS);
        mail.setSubject("Registration");
        // The assertions that follow send() rely on mailer.send having done its work by the time
        // invokeAndWait returns.
        r.mailer.send(mail);
      }
      catch (ReflectiveOperationException e)
      {
        // invokeAndWait rethrows this wrapped in an InvocationTargetException, which fails the
        // test.
        throw new IllegalStateException(e);
      }
    });
  }

  @Test
  void registrationReachesTheMailServer() throws Exception
  {
    // The second test uses another password and gets a 535 reply, so "secret" is the password that
    // dat2.cmp makes Mailer log in with.
    server.setUser("registrar", "registrar", "secret");
    Registrar r = filledForm("teacher@school.example");
    send(r);

    MimeMessage[] got = server.getReceivedMessages();
    assertEquals(1, got.length);
    assertEquals(Constants.IPSM_REGISTER_ADDRESS, got[0].getAllRecipients()[0].toString());
    assertEquals("teacher@school.example", got[0].getFrom()[0].toString());
    assertNotNull(got[0].getSentDate());
    assertNotNull(got[0].getMessageID());
    String text = GreenMailUtil.getBody(got[0]);
    for (String field : new String[] {"owner_name: Lincoln High", "city: Springfield", "contact_name: Ann Lee", "email: teacher@school.example"})
      assertTrue(text.contains(field + "\r\n"), text);

    assertEquals(2, r.tab.getSelectedIndex());
    assertEquals("Your registration has been sent.", r.lblProgress.getText());
    // The file is read again here to prove that the flag was written to disk, not only held in
    // memory.
    assertTrue(new Settings(dir.resolve("settings.txt").toString()).getBoolLine("Registration", "Sent", false));
  }

  @Test
  void failedSendsAreShownOnTheFinishPage() throws Exception
  {
    server.setUser("registrar", "registrar", "another password");
    Registrar r = filledForm("teacher@school.example");
    send(r);
    assertEquals(2, r.tab.getSelectedIndex());
    // The page shows the error text followed by the server's reply; 535 is SMTP's code for refused
    // authentication.
    assertTrue(r.tbErrorMsg.getText().startsWith("Error sending email.\n535 "), r.tbErrorMsg.getText());

    SwingUtilities.invokeAndWait(() -> {
      r.btnTryAgain.doClick();
      r.tbEMail.setText("");
    });
    send(r);
    assertEquals(2, r.tab.getSelectedIndex());
    // With the address cleared, the send is refused with this message, and the count below shows
    // that no mail arrived.
    assertEquals("You must enter a valid email address.", r.tbErrorMsg.getText());

    assertEquals(0, server.getReceivedMessages().length);
    // Neither the refused login nor the empty address sets the flag.
    assertFalse(settings.getBoolLine("Registration", "Sent", false));
  }
}
