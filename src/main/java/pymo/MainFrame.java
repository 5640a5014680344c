/*
 * Builds the application's main window and runs its startup sequence once the window first opens.
 * The constructor only lays out the frame, a header with tool bar and control panel, a
 * bottom-placed tab pane and a status label, then shows the about dialog. On WINDOW_OPENED it
 * initializes the FTP librarian, walks the password, license, CD and activation checks, registers
 * the data base listener, and only then opens data files and runs the updater. Data base events
 * then add, retitle or remove one tab per visible data base, and selecting a tab makes that data
 * base the front one in the manager.
 */
package pymo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseEvent;
import pymo.dataBases.DataBaseListener;
import pymo.dataBases.DataBaseManager;
import pymo.io.AutoOpener;
import pymo.menus.MOMenuBar;
import pymo.menus.MOMenuToolBar;
import pymo.panels.LibraryRecordPanel;
import pymo.panels.MOControlPanel;
import pymo.panels.MOPanel;
import pymo.panels.StudentRecordPanel;
import pymo.security.AboutDialog;
import pymo.security.Activator;
import pymo.security.ComputerChangedAfterInstall;
import pymo.security.Constants;
import pymo.security.FilePath;
import pymo.security.InstallValidater;
import pymo.security.License;
import pymo.security.Settings;
import pymo.security.Updater;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasLibrarianException;
import drasanor.toolkit.AskForPassword;
import drasanor.toolkit.Decoder;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.NewPassword;

public class MainFrame extends JFrame {

  /**
   * Field initializers run in textual order, so settings must come before librarian and
   * dataBaseManager, which share it, and menuBar before toolBar, which is built from it;
   * reordering would hand them null.
   */
  private Settings settings = new Settings(FilePath.toSettingsFile(), FilePath.toInitialSettingsFile());
  private IPasLibrarian librarian = new IPasLibrarian(this);
  private DataBaseManager dataBaseManager = new DataBaseManager(this, settings, librarian);

  private JPanel contentPane;
  private JPanel headerPanel = new JPanel();
  private JLabel statusLabel = new JLabel();
  private MOMenuBar menuBar = new MOMenuBar(this, dataBaseManager);
  private MOMenuToolBar toolBar = new MOMenuToolBar(menuBar, dataBaseManager);
  private JTabbedPane tabbedPane = new JTabbedPane();
  private MOControlPanel controlPanel = new MOControlPanel(dataBaseManager);

  private Border emptyBorder;

  public MainFrame() {
    // Needed so processWindowEvent receives WINDOW_OPENED, which drives the whole startup
    // sequence.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      initLayout();
      pack();
      // Shown during construction, before the frame is made visible and before any license or
      // password check has run.
      new AboutDialog(this, settings).show();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(this, e.getMessage(),
        "Startup Error",
        JOptionPane.ERROR_MESSAGE);
      e.printStackTrace();
    }
  }

  private void initLayout() throws Exception {	// create inner panels, create layout and add panels to the frame pane.
    emptyBorder = BorderFactory.createEmptyBorder(0, 10, 0, 10);
    setIconImage(Toolkit.getDefaultToolkit().createImage(FilePath.toImages("appIcon.png")));
    // The title joins the application name and the licensed-to and serial text with six spaces.
    setTitle(settings.getApplicationName() + "      " + settings.getLicensedToAndSN());
    this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    this.setJMenuBar(menuBar);

    statusLabel.setBackground(Color.gray);
    statusLabel.setBorder(emptyBorder);
    statusLabel.setOpaque(true);
    // A single space rather than an empty string keeps the label's preferred height nonzero, so
    // the gray status bar is visible before any status arrives.
    statusLabel.setText(" ");

    tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
    tabbedPane.setBackground(Color.gray);
    tabbedPane.setOpaque(true);

    headerPanel.setLayout(new BorderLayout());
    headerPanel.setSize(new Dimension(100, 100));
    // Zero preferred width leaves the width to BorderLayout; only the 42 pixel height matters in
    // the header's SOUTH slot.
    controlPanel.setPreferredSize(new Dimension(0, 42));
    controlPanel.setSize(new Dimension(50, 50));
    headerPanel.add(toolBar,     BorderLayout.NORTH);
    headerPanel.add(controlPanel, BorderLayout.SOUTH);

    contentPane = (JPanel)this.getContentPane();

    contentPane.setOpaque(true);
    contentPane.setLayout(new BorderLayout());
    contentPane.add(tabbedPane,  BorderLayout.CENTER);
    contentPane.add(statusLabel, BorderLayout.SOUTH);
    contentPane.add(headerPanel, BorderLayout.NORTH);

    tabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        onTabChanged(e);
      }
    });
  }

  /**
   * Called from the opened-window handler just before startUpServices, so data bases opened there
   * can already be reported to the tab handlers.
   */
  private void addDataBaseListener() {
    dataBaseManager.addListener(new DataBaseListener() {
      public void dbOpened(DataBaseEvent e) {
        onDataBaseOpened(e);
      }
      public void dbClosing(DataBaseEvent e) {
        onDataBaseClosing(e);
      }
      public void dbTitleChanged(DataBaseEvent e) {
        onDataBaseTitleChanged(e);
      }
      public void dbStatusInfoChanged(DataBaseEvent e) {
        onStatusInfoChanged(e);
      }
    });
  }

  private void startUpServices() {
    new File(Constants.LOCAL_DATA_FILES_DIR).mkdir();		// create directories if they don't exist
    new File(Constants.ONLINE_UPDATE_PATH).mkdir();
    // Everything left in the online update directory is deleted on each start; listFiles returns
    // null if the path is not a readable directory, hence the check.
    File[] list = new File(Constants.ONLINE_UPDATE_PATH).listFiles();	// clear files left in the online update directory
    if (list != null) {
      for (int i = 0; i < list.length; i++)
        list[i].delete();
    }
    new AutoOpener(this, dataBaseManager).openDataFiles();

    // Set after AutoOpener has opened the data files and before the updater checks whether it is
    // due.
    librarian.setOnlineAccountDir(settings.getHomeAccount());	// use the online directory of the home account
    Updater updater = new Updater(this, dataBaseManager);	// show the updater if it is due
    updater.showIfDue();
  }

  private void initFtpLibrarian() {
    try {
      librarian.initialize(new IniFile(Constants.FTP_PARAMETERS_FILE_PATH), "FTP", settings, new Decoder());
      // Remote FTP disabled in settings puts the librarian in offline mode rather than failing.
      librarian.setWorkingOffline(!settings.isRemoteFTPAccessEnabled());
      if (Constants.OVERRIDE_SECURITY)
        librarian.setTraceLevel(IPasLibrarian.TRACE_VERBOSE);
    }
    catch (IPasLibrarianException ex) {
      JOptionPane.showMessageDialog(this,
        "Problem initializing program.\n" + ex,
        "Program Startup",
        JOptionPane.ERROR_MESSAGE);
      // An initialization failure ends the program with status 0 after the message.
      System.exit(0);
    }
  }

  private boolean isCdInDrive() {			// attempt to access the cd
    if (settings.isMacintosh()) {
      if (FileUtils.isValid(Constants.CD_MAC_VOLUME_NAME + Constants.CD_IDENTIFIER)) // look for CD on Mac
        return true;
      if (FileUtils.isValid(Constants.CDKEY_MAC_VOLUME_NAME + Constants.CD_IDENTIFIER))
        return true;
    }
    else {
      // The first character of this path is overwritten with each drive letter in turn, for
      // example "D:/" followed by the identifier on the second pass; A and B are never tried, and
      // the first valid path returns true.
      StringBuffer path = new StringBuffer("C:/" + Constants.CD_IDENTIFIER);							// try each drive letter
      StringBuffer drives = new StringBuffer("CDEFGHIJKLMNOPQRSTUVWXYZ");
      for (int i = 0; i < drives.length(); i++) {
        path.setCharAt(0, drives.charAt(i));
        if (FileUtils.isValid(path.toString()))
          return true;
      }
    }
    return false;
  }

  /**
   * For sections FTP and HEAD (keys H, U, P, R) and MAIL (keys H, U, P, C), each value not
   * starting with "*" is replaced by its encodeStr form; a missing key defaults to "*" and is
   * skipped. The file is saved once at the end, and a save failure is only printed.
   */
  public void encodeConnectionSettings(IniFile iniFile) {
    Decoder decoder = new Decoder();
    String h = iniFile.getLine("FTP", "H", "*");
    String u = iniFile.getLine("FTP", "U", "*");
    String p = iniFile.getLine("FTP", "P", "*");
    String r = iniFile.getLine("FTP", "R", "*");
    if (!h.startsWith("*"))
      iniFile.setLine("FTP", "H", decoder.encodeStr(h));
    if (!u.startsWith("*"))
      iniFile.setLine("FTP", "U", decoder.encodeStr(u));
    if (!p.startsWith("*"))
      iniFile.setLine("FTP", "P", decoder.encodeStr(p));
    if (!r.startsWith("*"))
      iniFile.setLine("FTP", "R", decoder.encodeStr(r));

    h = iniFile.getLine("HEAD", "H", "*");
    u = iniFile.getLine("HEAD", "U", "*");
    p = iniFile.getLine("HEAD", "P", "*");
    r = iniFile.getLine("HEAD", "R", "*");
    if (!h.startsWith("*"))
      iniFile.setLine("HEAD", "H", decoder.encodeStr(h));
    if (!u.startsWith("*"))
      iniFile.setLine("HEAD", "U", decoder.encodeStr(u));
    if (!p.startsWith("*"))
      iniFile.setLine("HEAD", "P", decoder.encodeStr(p));
    if (!r.startsWith("*"))
      iniFile.setLine("HEAD", "R", decoder.encodeStr(r));

    h = iniFile.getLine("MAIL", "H", "*");
    u = iniFile.getLine("MAIL", "U", "*");
    p = iniFile.getLine("MAIL", "P", "*");
    r = iniFile.getLine("MAIL", "C", "*");
    if (!h.startsWith("*"))
      iniFile.setLine("MAIL", "H", decoder.encodeStr(h));
    if (!u.startsWith("*"))
      iniFile.setLine("MAIL", "U", decoder.encodeStr(u));
    if (!p.startsWith("*"))
      iniFile.setLine("MAIL", "P", decoder.encodeStr(p));
    if (!r.startsWith("*"))
      iniFile.setLine("MAIL", "C", decoder.encodeStr(r));

    try {iniFile.save();}
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  private void checkLicenseAndSecurity() {
    // A failed password check ends the program before any license state is read.
    AskForPassword asker =
      new AskForPassword(this, settings, settings.getApplicationName(), "Enter the password to begin.");
    if (!asker.verify())
      System.exit(0);
    if (Constants.OVERRIDE_SECURITY) {
      // Under the security override, a CREATE_A_DDATE of zero clears the DDate line, otherwise the
      // date is advanced by that amount; the license is then marked valid and saved.
      if (Constants.CREATE_A_DDATE == 0)
        settings.setLine("Licensing", "DDate", "");
      else
        settings.advanceDDate(Constants.CREATE_A_DDATE);
      settings.setLicenseValid();
      settings.trySave();
      JOptionPane.showMessageDialog(this, "License security is overridden.");
    }
    if (!settings.isLicenseValid()) {
      JOptionPane.showMessageDialog(this, "Secured information appears to have been altered.");
      System.exit(0);
    }
    // No install date means a first run, so the license must be accepted; the same condition later
    // gates the install CD check and activation.
    if (!settings.isInstallDateSet()) {
      License license = new License(this);
      if (!license.accepted()) {
        System.exit(0);
      }
    }
    if (!settings.isComputerIDValid()) {
      ComputerChangedAfterInstall reencrypt = new ComputerChangedAfterInstall(this, settings);
      reencrypt.show();
      // If the re-encryption dialog does not complete, the program keeps running with every
      // restriction set instead of exiting.
      if (!reencrypt.isEncrypted()) {
        settings.setAllRestrictions(true);
      }
    }
    if (  (!settings.isInstallDateSet())  &&
        (settings.isSecuritySet(Settings.REQUIRED_CD_TO_INSTALL)) &&
        (!isCdInDrive()) ) {
      JOptionPane.showMessageDialog(this, settings.getApplicationName() +
        " needs the original installer CD in the drive to install properly.");
      System.exit(0);
    }
    // Unlike the install check, this runs on every start when the run-CD security flag is set.
    if (  (settings.isSecuritySet(Settings.REQUIRED_CD_TO_RUN)) &&
        (!isCdInDrive()) ) {
      JOptionPane.showMessageDialog(this, settings.getApplicationName() +
        " needs the original installer CD in the drive to run.");
      System.exit(0);
    }
    if (!settings.isInstallDateSet()) {
      Activator activate = new Activator(this, settings);
      if (activate.requestActivation()) {
        // After activation the librarian is initialized a second time with the now-updated
        // settings, then a new password is requested.
        initFtpLibrarian();
        NewPassword newPassword = new NewPassword(this, settings);
        newPassword.show();
      }
    }
    if (Constants.FORCE_DEMO_MODE)
      settings.setAllRestrictions(true);
    if (settings.isInstallBlocked()) {
      settings.setAllRestrictions(true);
      JOptionPane.showMessageDialog(
          this,
          "This installation of " + settings.getApplicationName() + " has been deactivated." + '\n' +
          settings.getBlockDescription() +
          '\n' + '\n' + settings.getApplicationName() + " will operate with restricted access.",
          "Software Validation",
          JOptionPane.ERROR_MESSAGE);  // restrictions are now set, so the InstallValidater below is skipped
    }
    // Online validation is skipped whenever any restriction is set, whether from demo mode, a
    // blocked install or a failed re-encryption.
    if (!settings.isAnyRestrictionSet()) {
      new InstallValidater(this, librarian, settings).validate();
    }
    settings.createVersionFile();
  }

  protected void processWindowEvent(WindowEvent e) {   // startup when opened, exit when closing
    // Only WINDOW_OPENED is forwarded to super; closing is handed to the file menu's exit, and
    // other window events are not passed on.
    if (e.getID() == WindowEvent.WINDOW_OPENED) {
      super.processWindowEvent(e);
      initFtpLibrarian();
      checkLicenseAndSecurity();
      // The listener is added before startUpServices so data bases opened there produce tabs.
      addDataBaseListener();
      startUpServices();
    }
    else if (e.getID() == WindowEvent.WINDOW_CLOSING)
      menuBar.getFileMenu().exit();
  }

//////////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////////////////////
//
// DataBaseListener implementation.
//
//////////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////////////////////

  private void onTabChanged(ChangeEvent e) {  // bring the selected tab's data base to front
    Component component = tabbedPane.getSelectedComponent();
    // The selection is null when the last tab is removed, and only MOPanel tabs carry an owner
    // data base.
    if (component != null && MOPanel.class.isInstance(component))
      dataBaseManager.setFrontDataBase( ((MOPanel)component).getOwnerDataBase() );
  }

  private void onDataBaseTitleChanged(DataBaseEvent e) {
    DataBase db = e.getDataBase();
    // Invisible data bases never get a tab, and indexOfComponent returns -1 if the panel is not in
    // the pane, so both cases are ignored.
    if (!db.isVisible()) return;
    MOPanel panel = db.getPanelManager().getMainTablePanel();
    int i = tabbedPane.indexOfComponent(panel);
    if (i != -1)
      tabbedPane.setTitleAt(i, db.getHeader().getTitle());
  }

  private void onDataBaseOpened(DataBaseEvent e) {   // start tab according to type of data base
    DataBase db = e.getDataBase();
    if (!db.isVisible()) return;
    tabbedPane.addTab(db.getHeader().getTitle(), db.getPanelManager().getMainTablePanel());
    // Selects by the manager's index of the data base, not by the index the new tab was added at.
    tabbedPane.setSelectedIndex(dataBaseManager.indexOf(db));
    // The file type picks the record panel; an unknown type still keeps its tab and only shows an
    // error.
    if (db.getHeader().getFileType() == Constants.STUDENT_FILE_TYPE)
      db.getPanelManager().addPanel(new StudentRecordPanel(this, db));
    else if (db.getHeader().getFileType() == Constants.MUSIC_LIBRARY_FILE_TYPE)
      db.getPanelManager().addPanel(new LibraryRecordPanel(this, db));
    else
      JOptionPane.showMessageDialog(this, db.getHeader().getTitle() +
        " is an unknown database type.", "Database Manager", JOptionPane.ERROR_MESSAGE);
  }

  private void onDataBaseClosing(DataBaseEvent e) {  // remove tab when data base is closed.
    MOPanel mainPanel = e.getDataBase().getPanelManager().getMainTablePanel();
    // Closing is not filtered by visibility; a panel with no tab gives -1 and nothing is removed.
    int i = tabbedPane.indexOfComponent(mainPanel);
    if (i != -1)
      tabbedPane.removeTabAt(i);
  }

  private void onStatusInfoChanged(DataBaseEvent e) {
    statusLabel.setText(e.title);
  }

}
