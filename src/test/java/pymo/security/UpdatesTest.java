package pymo.security;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import drasanor.iPasToolkit.interactive.IPasLibrarianEvent;
import drasanor.iPasToolkit.interactive.IPasLibrarianListener;
import drasanor.iPasToolkit.interactive.IPasLibrarianTask;
import drasanor.toolkit.AskForPassword;
import pymo.TestProgram;
import pymo.Ui;
import pymo.LoopbackFtp;

/**
 * The online updater, the start-up password, activation and online validation, through the
 * program behind its licence checks. Apache FtpServer on a loopback port stands for both servers:
 * its user "ipas" for the [FTP] section of the test's dat2.cmp, "hq" (holding headquarters/) for
 * [HEAD].
 */
@Timeout(120)
class UpdatesTest {
  static final String LOOPBACK = LoopbackFtp.HOST;
  @TempDir
  static Path homes;
  static Path ftp, hq;
  static LoopbackFtp server;
  static int port;
  TestProgram p;

  @BeforeAll
  static void startServer() throws Exception {
    ftp = Files.createDirectory(homes.resolve("ipas"));
    hq = Files.createDirectories(homes.resolve("hq/headquarters"));
    // The hq user's home is homes/hq, so its root holds headquarters/.
    server = new LoopbackFtp().user("ipas", "ipas", ftp).user("hq", "hq", homes.resolve("hq"));
    port = server.port;
  }

  @AfterAll
  static void stopServer() {
    server.close();
  }

  @AfterEach
  @Timeout(30)
  void close() throws Exception {
    // p stays null if start failed before the program was created.
    if (p != null)
      p.close();
  }

  /** Lays out the program with the extra settings, one replacement in them, and the test's dat2.cmp. */
  private static TestProgram start(String extraSettings, String from, String to) throws Exception {
    TestProgram.layOut(extraSettings);
    Path settings = Path.of("lib/settings/settings.txt");
    Files.writeString(settings, Files.readString(settings).replace(from, to));
    // Both sections point at the same loopback server and differ only in the account, overwriting
    // any dat2.cmp already there.
    Files.writeString(Path.of(Constants.FTP_PARAMETERS_FILE_PATH), "[FTP]\nH=" + LOOPBACK + ":" + port
        + "\nU=ipas\nP=ipas\nR=/\n[HEAD]\nH=" + LOOPBACK + ":" + port + "\nU=hq\nP=hq\nR=/\n");
    return new TestProgram();
  }

  private Dialog menu(String item, String dialog) throws Exception {
    Ui.later(Ui.find(p.menus, JMenuItem.class, i -> item.equals(i.getText()))::doClick);
    // Pass null for items that show only a message, which the caller answers itself.
    return dialog == null ? null : Ui.dialog(dialog);
  }

  private static void write(Path file, String text, long age) throws Exception {
    Files.writeString(file, text);
    // age is in milliseconds subtracted from now; 3600000 makes the file an hour old.
    Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - age));
  }

  // Job: Utilities > Check for Free Online Updates finds this program's update, downloads it into
  // lib/online/ and stops before Install the Update (which starts the host's updater and exits).
  @Test
  void checkDownloadAndCloseBeforeInstalling() throws Exception {
    // Only the 1.0.2 section is expected to match. OS is set to the running system's os.name so
    // that condition holds on any host.
    write(hq.resolve("ipsmupdates.ini"), "[Viewer 1.0.2]\nProdCode=????\nFile=viewer102.zip\n"
        + "[Student Manager 1.0.1]\nProdCode=IPSM\nMaxVersion=01.00.00\nFile=ipsm101.zip\n"
        + "[Student Manager 1.0.2]\nProdCode=ISMV,IPSM\nMinVersion=01.00.00\nMaxVersion=01.00.01\nOS=" + System.getProperty("os.name")
        + "\nFile=ipsm102.zip\nTitle=Student Manager 1.0.2\nDescription=Faster reports.\n", 0);
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      for (String name : new String[] {"update.ini", "update.zip", "updater.jar"}) {
        out.putNextEntry(new ZipEntry(name));
        out.write(("content of " + name).getBytes());
      }
    }
    // The package is stored under File without ".zip": "ipsm102.zip" becomes "ipsm102".
    Files.write(hq.resolve("ipsm102"), zip.toByteArray());  // the package, named by File less ".zip"
    p = start("", "", "");
    Updater u = (Updater) menu("Check for Free Online Updates", "Online Updater");
    assertFalse(p.librarian.isWorkingOffline());  // online while it is open

    Ui.click(u, "Check For Updates");
    Ui.waitUntil(() -> u.tab.getSelectedIndex() == 1);
    assertEquals("Student Manager 1.0.2", u.lblTitle.getText());
    assertEquals("Faster reports.", u.tbDetails.getText());

    Ui.click(u, "Download This Update");
    Ui.waitUntil(() -> u.tab.getSelectedIndex() == 2);
    for (String file : new String[] {"lib/online/update.ini", "lib/online/update.zip", "lib/updater.jar"})
      assertEquals("content of " + Path.of(file).getFileName(), Files.readString(Path.of(file)));
    assertTrue(u.btnInstall.isShowing());

    // Closing with the close box, not Install, which would start the updater and exit.
    Ui.run(() -> u.dispatchEvent(new WindowEvent(u, WindowEvent.WINDOW_CLOSING)));  // the close box
    Ui.waitUntil(() -> !u.isShowing());
    assertTrue(p.librarian.isWorkingOffline());
    // back on [FTP]: a file only the FTP account holds is fetched
    write(ftp.resolve("marker.txt"), "ftp account", 0);
    CountDownLatch finished = new CountDownLatch(1);
    // The listener is added before the task list runs so the latch cannot miss the finish.
    p.librarian.addListener(new IPasLibrarianListener() {
      public void taskListFinished(IPasLibrarianEvent event) {
        finished.countDown();
      }
    });
    p.librarian.setWorkingOffline(false);
    p.librarian.createNewTaskList(1);
    p.librarian.addTask(IPasLibrarianTask.createOpenRootDirectory("root"));
    p.librarian.addTask(IPasLibrarianTask.createDownloadTask("marker.txt", "marker.txt", false, "marker"));
    p.librarian.executeTaskList();
    assertTrue(finished.await(10, TimeUnit.SECONDS));
    assertEquals("ftp account", Files.readString(Path.of(p.librarian.getLocalPath() + "temp/marker.txt")));
  }

  // Check For Updates when headquarters has no update list yet, then none for this program.
  @Test
  void searchReportsNoUpdateFilesThenNoMatch() throws Exception {
    // hq is shared by all tests in any order, so a list left by another test is removed.
    Files.deleteIfExists(hq.resolve("ipsmupdates.ini"));
    p = start("", "", "");
    Updater u = (Updater) menu("Check for Free Online Updates", "Online Updater");
    Ui.click(u, "Check For Updates");
    assertEquals("No update files are currently online.  Please try again later.", Ui.answer("iPAS Online Librarian", "OK"));
    // The second search can start only once the button is enabled again.
    Ui.waitUntil(u.btnSearch::isEnabled);

    write(hq.resolve("ipsmupdates.ini"), "[Student Manager 1.0.1]\nProdCode=IPSM\nMaxVersion=01.00.00\nFile=ipsm101.zip\n", 3600000);
    Ui.click(u, "Check For Updates");
    // Answering No closes the updater.
    assertTrue(Ui.answer(p.settings.getApplicationName() + " Online Updater", "No").startsWith("No free online updates are found."));
    Ui.waitUntil(() -> !u.isShowing());
  }

  // Skip at start-up, when a check is due, sets the next one 40 days on.
  @Test
  void skipSetsTheNextCheck() throws Exception {
    // Started before the program, so it is already waiting when the start-up updater dialog shows.
    // Its failures are ignored; the asserts below catch them.
    Thread skip = new Thread(() -> {
      try {
        Ui.click(Ui.dialog("Online Updater"), "Skip");
        Ui.answer("Message", "OK");
      }
      catch (Exception e) {
      }
    });
    skip.start();
    // Taken before start, so the next check must land within 60 seconds of now plus 40 days.
    long now = System.currentTimeMillis();
    p = start("", "CheckUpdates=false", "CheckUpdates=true");
    skip.join();
    long next = p.settings.getTimeStampLine("Preferences", "NextUpdate", null).getTime();
    assertEquals(now + 40 * Constants.MILLIS_PER_DAY, next, 60000);
    assertFalse(p.settings.isUpdateDue());
  }

  // Job: File > Application Options > Preferences > Password Protect.
  @Test
  void passwordProtectSetsThePasswordAskedAtStart() throws Exception {
    p = start("", "", "");
    Dialog options = menu("Application Options", "Application Options");
    // No password is set yet, so the current one is not asked for.
    Ui.click(options, "Password Protect");  // none yet: the current one is not asked
    Dialog dialog = Ui.dialog("New Password");
    // Both password fields get the same text.
    Ui.run(() -> Ui.all(dialog, JPasswordField.class, f -> true).forEach(f -> f.setText("tune")));
    Ui.click(dialog, "OK");
    Ui.waitUntil(() -> !dialog.isShowing());

    Ui.click(options, "Password Protect");
    enter("Enter the current password.", "wrong");
    assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof Dialog
        && ((Dialog) w).getTitle().equals("New Password")));
    Ui.click(options, "Cancel");
    Ui.waitUntil(() -> !options.isShowing());
    p.close();

    // Not start(), which would lay out fresh settings and drop the saved password.
    p = new TestProgram();  // the next start, on the saved settings
    // MainFrame.checkLicenseAndSecurity asks this before anything else and ends the program when
    // verify() is false
    AskForPassword ask = new AskForPassword(p.frame, p.settings, p.settings.getApplicationName(), "Enter the password to begin.");
    Boolean[] verified = new Boolean[1];
    // verify() blocks while the prompt shows, so it runs through Ui.later and reports through the
    // array.
    Ui.later(() -> verified[0] = ask.verify());
    enter("Enter the password to begin.", "wrong");
    Ui.waitUntil(() -> verified[0] != null);
    assertFalse(verified[0]);
  }

  /** Answers the password prompt that shows the message, and waits until it has been handled. */
  private void enter(String message, String password) throws Exception {
    Dialog ask = Ui.dialog(p.settings.getApplicationName());
    assertEquals(message, Ui.find(ask, JLabel.class, l -> true).getText());
    Ui.run(() -> Ui.find(ask, JPasswordField.class, f -> true).setText(password));
    Ui.click(ask, "OK");
    Ui.waitUntil(() -> !ask.isShowing());
    // An empty run on the event thread returns only after the events queued before it have run.
    Ui.run(() -> {
    });
  }

  private Activator activator(Dialog options) throws Exception {
    JTabbedPane tabs = Ui.find(options, JTabbedPane.class, t -> true);
    // Index 2 is the Installation tab.
    Ui.run(() -> tabs.setSelectedIndex(2));  // Installation
    JButton blank = ((ApplicationOptionsDialog) options).jButton2;
    // The activation dialog opens only on an Alt + double-click (click count 2) on this button.
    Ui.later(() -> blank.dispatchEvent(new MouseEvent(blank, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
        InputEvent.ALT_DOWN_MASK, 5, 5, 2, false)));  // Alt + double-click
    return (Activator) Ui.dialog("Program Activation");
  }

  // Job: the activation dialog refuses a wrong code with its reason, or is skipped, and the program
  // runs restricted: printing and online access show their messages.
  @Test
  void activationRefusedOrSkippedRunsRestricted() throws Exception {
    p = start("", "", "");
    Dialog options = menu("Application Options", "Application Options");
    Activator activator = activator(options);
    Ui.run(() -> {
      activator.tbLicenseeName.setText("Lakeside Music");
      activator.tbActivationCode.setText("12345-ABC");
    });
    Ui.click(activator, "Activate");
    assertEquals("Incorrect licensee name or activation code.   Do you want to try entering the information again?",
        Ui.answer("Incorrect Information", "No"));
    String restricted = "Until your installation is activated, the program will operate with restricted access.";
    assertEquals(restricted, Ui.answer("Message", "OK"));
    Ui.waitUntil(() -> !activator.isShowing());
    assertTrue(p.settings.isAnyRestrictionSet());
    assertEquals("", p.settings.getLine("Licensing", "Name", ""));

    // Restrictions are cleared so that the next check shows Skip For Now alone sets them again.
    p.settings.setAllRestrictions(false);
    Activator again = activator(options);
    Ui.click(again, "Skip For Now");
    assertEquals(restricted, Ui.answer("Message", "OK"));
    assertTrue(p.settings.isAnyRestrictionSet());
    Ui.click(options, "Cancel");
    Ui.waitUntil(() -> !options.isShowing());

    String name = "This installation of " + p.settings.getApplicationName();
    for (String item : new String[] {"Print", "Print Labels"}) {
      menu(item, null);
      assertEquals(name + " is restricted from printing.", Ui.answer("Message", "OK"));
    }
    menu("Send/Receive Assignments", null);
    assertEquals(name + " is restricted from online access.", Ui.answer("Message", "OK"));
  }

  // Job: online validation against the server refuses an expired account, the installation runs
  // restricted, and local-only operation is offered and taken.
  @Test
  void validationRefusesAnExpiredAccount() throws Exception {
    // Block=false, so only the account status can refuse.
    write(ftp.resolve("system.prefs.txt"), "[Block All]\nBlock=false\n", 0);
    Files.createDirectories(ftp.resolve("12345.Lakeside_Music"));
    write(ftp.resolve("12345.Lakeside_Music/prefs.txt"), "[Account]\nSN=IPSM-12345\nStatus=expired\n", 0);
    // The settings start with remote access on and a BlockDate ten days from now, in milliseconds.
    p = start("[FTP]\nAccount=12345.Lakeside Music\nRemoteAccess=true\n", "Security=00000000",
        "Security=00100000\nBlockDate=" + (System.currentTimeMillis() + 10 * Constants.MILLIS_PER_DAY));
    // validate() shows modal dialogs, so it runs through Ui.later while this thread answers them.
    Ui.later(new InstallValidater(p.frame, p.librarian, p.settings)::validate);
    assertTrue(Ui.answer("Software Validation", "Yes").contains("must check online to be validated before"));
    assertTrue(Ui.answer("Software Validation", "OK").endsWith("Reason: The iPAS Online account has expired."));
    assertTrue(Ui.answer("iPAS Online Librarian", "Yes").startsWith("Contact Examplesoft to extend"));
    Ui.answer("iPAS Online Librarian", "Yes");
    assertEquals("You must restart the program for this change to take effect.", Ui.answer("iPAS Online Librarian", "OK"));
    Ui.run(() -> {
    });  // validate() has returned
    assertTrue(p.settings.isAnyRestrictionSet());
    assertFalse(p.settings.isRemoteFTPAccessEnabled());
    // The block date stays, since validation failed.
    assertTrue(p.settings.isBlockDateSet());  // not validated
  }
}
