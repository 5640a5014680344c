/*
 * Drives the iPAS Interface tab of the options dialog in three cases: bridging to an installation
 * laid out in a temporary folder, storing a school account and then opening it on a loopback FTP
 * server, and sending the librarian's and the mailer's connections through a local proxy. Each
 * test lays out starting settings with TestProgram.layOut before making the program, and restart
 * closes it and makes a new one, so later checks see only what was written to the settings files.
 * Stored values are checked by reading the ini files back with IniFile.
 */
package pymo.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import drasanor.iPasToolkit.interactive.IPasLibrarianTask;
import drasanor.toolkit.IniFile;
import pymo.IPasClass;
import pymo.LoopbackFtp;
import pymo.TestProgram;
import pymo.Ui;
import pymo.mailer.Mail;
import pymo.mailer.Mailer;
import pymo.mailer.MailerEvent;
import pymo.mailer.MailerListener;

/** The iPAS Interface tab of the Application Options: bridge, school account and firewall. */
@Timeout(120)
class IPasInterfaceSetupTest {

  /**
   * Made by each test after it lays out its settings, and closed in close().
   */
  TestProgram p;
  /**
   * Only the account test starts a server, so close checks for null.
   */
  LoopbackFtp ftp;

  @AfterEach
  void close() throws Exception {
    p.close();
    if (ftp != null)
      ftp.close();
  }

  Dialog ipasTab(String menuItem) throws Exception {
    // The menu click runs through Ui.later, and the options dialog it opens is then looked up by
    // title.
    Ui.later(Ui.find(p.menus, JMenuItem.class, i -> menuItem.equals(i.getText()))::doClick);
    Dialog options = Ui.dialog("Application Options");
    JTabbedPane tabs = Ui.find(options, JTabbedPane.class, t -> true);
    Ui.run(() -> tabs.setSelectedIndex(tabs.indexOfTab("iPAS Interface")));
    return options;
  }

  /** The text field beside the label with that text. */
  static JTextField field(Dialog d, String label) {
    // A text field matches when its parent also holds a label with exactly this text, trailing
    // spaces included.
    return Ui.find(d, JTextField.class, f -> !Ui.all(f.getParent(), JLabel.class, l -> label.equals(l.getText())).isEmpty());
  }

  void restart() throws Exception {
    p.close();
    // Restarting makes later checks see only what the closed program wrote to its settings.
    p = new TestProgram();
  }

  @Test
  void bridgeFindsAnInstallationOnTheDiskWritesItsSettingsAndKeepsItsLessons(@TempDir Path disk) throws Exception {
    // The program's own settings hold an account whose name has a space, plus a server ID; the
    // bridge copies both to the installation.
    TestProgram.layOut("[FTP]\nAccount=3456.Lincoln High\nSID=12\n");
    Path install = disk.resolve("iPAS Student");
    Files.createDirectories(install.resolve("lib/settings"));
    Files.writeString(install.resolve("ipass.ver.txt"), "2.0\n");
    Files.writeString(install.resolve("lib/settings/settings.txt"), "[Preferences]\nUseOfflineMirror=false\n");
    // Lessons 49 and 50 exist only in the installation, so the program cannot describe them before
    // the bridge.
    IPasClass.lessons(install + "/", "Etudes", 49, 50);
    p = new TestProgram();
    assertEquals("<lesson not found>", p.librarian.getLessonList().findDescription(49));

    Dialog options = ipasTab("iPAS Interface Setup");
    Ui.click(options, "Bridge to iPas installations on this computer.");
    Dialog bridge = Ui.dialog("iPas Bridge Wizard");
    Ui.click(bridge, "Next >"); // step 2 searches the disk from its root
    JList<?> list = Ui.find(bridge, JList.class, l -> true);
    // Polls until the installation's path is among the folders found, with 60 passed as the wait's
    // limit.
    Ui.waitUntil(() -> {
      ListModel<?> found = list.getModel();
      for (int i = 0; i < found.getSize(); i++)
        if (install.toString().equals(found.getElementAt(i)))
          return true;
      return false;
    }, 60);
    Ui.click(bridge, "Next >"); // step 3, the search stops
    Ui.click(bridge, "Next >");
    Ui.waitUntil(() -> !Ui.all(bridge, AbstractButton.class, b -> "Finish".equals(b.getText())).isEmpty());
    Ui.click(bridge, "Finish");
    Ui.waitUntil(() -> !bridge.isShowing());
    Ui.click(options, "Cancel");

    // The installation now points its offline mirror and settings at the program's folder, holds
    // the account with its space turned into an underscore, and has the offline mirror and lab
    // log-in turned on.
    IniFile student = new IniFile(install + "/lib/settings/settings.txt");
    assertEquals(System.getProperty("user.dir") + "/temp", student.getLine("FTP", "OfflineMirror", null));
    assertEquals(System.getProperty("user.dir") + "/lib/settings/settings.txt", student.getLine("FTP", "OfflineSettings", null));
    assertEquals("3456.Lincoln_High", student.getLine("FTP", "Account", null));
    assertEquals("12", student.getLine("FTP", "SID", null));
    assertEquals("true", student.getLine("Preferences", "UseOfflineMirror", null));
    assertEquals("true", student.getLine("Preferences", "LabLogIn", null));
    // The program stores the bridge as a value ending in a bar followed by the installation's path
    // with a trailing slash.
    assertTrue(new IniFile("lib/settings/settings.txt").getLine("FTP", "iPASBridge", "").endsWith("|" + install + "/"));
    assertEquals("Etudes 49", p.librarian.getLessonList().findDescription(49));

    // After a restart both lessons are still described, so the bridge was stored, not just held in
    // memory.
    restart();
    assertEquals("Etudes 49", p.librarian.getLessonList().findDescription(49));
    assertEquals("Etudes 50", p.librarian.getLessonList().findDescription(50));
  }

  @Test
  void schoolAccountIsStoredAndOpenedOnlineAfterARestart(@TempDir Path home) throws Exception {
    // Remote access is on from the start, so after the restart the program goes to the server.
    TestProgram.layOut("[FTP]\nRemoteAccess=true\n");
    ftp = new LoopbackFtp(home);
    // The server's account folder has an underscore where the name has a space.
    Files.createDirectory(home.resolve("3456.Lincoln_High"));
    p = new TestProgram();

    Dialog options = ipasTab("Application Options");
    Ui.click(options, "Unlock");
    Ui.answer("iPAS Librarian Manager", "Yes");
    // The ID is typed with a prefix and a dash: 12-3456 is stored as server ID 12, and 3456 is
    // joined to the name with a dot.
    JTextField id = field(options, "School Account ID:  "), name = field(options, "School Account Name:  ");
    Ui.type(id, "12-3456");
    Ui.type(name, "Lincoln High");
    Ui.click(options, "Okay");
    assertTrue(Ui.answer("Message", "OK").startsWith("You will need to restart "));
    IniFile stored = new IniFile("lib/settings/settings.txt");
    assertEquals("12", stored.getLine("FTP", "SID", null));
    assertEquals("3456.Lincoln High", stored.getLine("FTP", "Account", null));

    restart(); // remote access now opens the account's folder on the server
    // Opening the root and then the account must return no error text.
    assertNull(p.runTasks(IPasLibrarianTask.createOpenRootDirectory("Accessing iPAS Online."),
        IPasLibrarianTask.createOpenAccountTask("Opening the online school account.")));
    options = ipasTab("Application Options");
    // The tab shows only the account number, with the server ID in a label beside it.
    assertEquals("3456", field(options, "School Account ID:  ").getText());
    assertEquals("  (Server ID: 12)", Ui.find(options, JLabel.class, l -> l.getText().startsWith("  (Server ID")).getText());
    Ui.click(options, "Cancel");
  }

  @Test
  void firewallSettingsReachTheLibrariansAndTheMailersEngines() throws Exception {
    // Header lines of every request the proxy gets; its thread and the test share the list, so
    // adds synchronize on it.
    List<String> requests = new ArrayList<String>();
    // Port 0 lets the system choose a free port; the proxy listens only on loopback, with a
    // backlog of 5.
    try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      Thread refusing = new Thread(() -> {
        // Reads each request's header up to the blank line, keeps its lines, then answers 403 so
        // every tunnel is refused.
        while (!proxy.isClosed()) {
          try (Socket client = proxy.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); )
              synchronized (requests) {
                requests.add(line);
              }
            OutputStream out = client.getOutputStream();
            out.write("HTTP/1.0 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
          }
          catch (Exception e) {
            // the proxy closing
          }
        }
      });
      // As a daemon the thread cannot keep the JVM alive while it is blocked in accept.
      refusing.setDaemon(true);
      refusing.start();
      TestProgram.layOut("[FTP]\nRemoteAccess=true\n");
      p = new TestProgram();

      Dialog options = ipasTab("Application Options");
      Ui.click(options, "Firewall Setup");
      Dialog refusedForm = Ui.dialog("Firewall Setup");
      Ui.run(() -> field(refusedForm, "Host:  ").setText(LoopbackFtp.HOST));
      Ui.click(refusedForm, "Save");   // no user and no password
      assertEquals("Unable to save changes.\nNot all fields have been completed.", Ui.answer("Message", "OK"));
      Ui.click(refusedForm, "Cancel");
      Ui.waitUntil(() -> !refusedForm.isShowing());
      assertNull(p.settings.getLine("Firewall", "Host", null));   // nothing kept for a later save
      Ui.click(options, "Firewall Setup");
      Dialog firewall = Ui.dialog("Firewall Setup");
      Ui.run(() -> {
        field(firewall, "Host:  ").setText(LoopbackFtp.HOST);
        field(firewall, "User:  ").setText("guard");
        field(firewall, "Password:  ").setText("pass");
        field(firewall, "Port:  ").setText(String.valueOf(proxy.getLocalPort()));
      });
      Ui.click(firewall, "Save");
      assertEquals("Changes may not take effect until you restart the program.", Ui.answer("iPAS Librarian", "OK"));
      Ui.click(options, "Cancel");
      IniFile stored = new IniFile("lib/settings/settings.txt");
      // The six firewall keys are read in order and compared as one list string; Enable and Type
      // are filled by the save without being typed.
      assertEquals("[true, " + LoopbackFtp.HOST + ", guard, pass, " + proxy.getLocalPort() + ", Tunnel]",
          List.of("Enable", "Host", "User", "Password", "Port", "Type").stream().map(k -> stored.getLine("Firewall", k, null)).toList().toString());

      restart();
      // The log-on now goes through the proxy, which refuses it, so error text comes back.
      String refused = p.runTasks(IPasLibrarianTask.createOpenRootDirectory("Accessing iPAS Online."));
      assertTrue(refused.startsWith("Unable to log on to iPAS Online: "), refused);
      String[] error = new String[1];
      // A Mailer built on the program's settings uses the same firewall settings, and its listener
      // keeps the error message.
      Mailer mailer = new Mailer(p.settings);
      mailer.addListener(new MailerListener() {
        public void mailError(MailerEvent e) {
          error[0] = e.getErrorMessage();
        }
      });
      Mail mail = new Mail();
      mail.setFrom("teacher@school.example");
      mail.setSendTo(Constants.IPSM_REGISTER_ADDRESS);
      mail.setSubject("Registration");
      mail.setMessage("text");
      mailer.send(mail);
      // A null error would mean the mail went out despite the refusing proxy.
      assertTrue(error[0] != null, "the mail went out");
    }
    // Once the proxy is closed, exactly four header lines were seen: a CONNECT with basic
    // credentials for the log-on, then the same for the mail.
    String auth = "Proxy-authorization: basic " + Base64.getEncoder().encodeToString("guard:pass".getBytes());
    assertEquals(List.of("CONNECT localhost:2121 HTTP/1.0", auth, "CONNECT localhost:465 HTTP/1.0", auth), requests);
  }
}
