/*
 * Builds a three-tab options dialog (Preferences, iPAS Interface, Installation) over one Settings
 * object and one IPasLibrarian. The librarian constructors first build, pack and centre the layout
 * through the basic constructor, then store settings and librarian and call
 * loadSettingsIntoFields, so values go into components that already exist. Typing in either
 * account field sets accountEdited, and btnOkay_actionPerformed checks that flag before it splits
 * a server prefix off the account ID, saves and asks for a restart. The other buttons open
 * separate dialogs, and each is given the same owner frame and Settings.
 */
package pymo.security;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import pymo.iPasDBTools.IPasBridgeDialog;

import drasanor.iPasToolkit.interactive.Firewall;
import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.toolkit.AskForPassword;
import drasanor.toolkit.NewPassword;
import drasanor.toolkit.Utils;

/**
 * The ApplicationOptionsDialog is used to set iPAS and other
 * general application options.
 */
public class ApplicationOptionsDialog extends JDialog{
  
  /**
   * Index into tabbedPane for the pageTab constructor: tabs are added in the order Preferences
   * (0), iPAS Interface (1), Installation (2), so 1 selects the iPAS tab.
   */
  public static int IPAS_TAB = 1;
  
  private JPanel contentPanel = new JPanel();
  /**
   * Assigned only by the librarian constructors; the no-argument and title constructors leave it
   * null, so those build the layout without values.
   */
  private Settings settings;
  private JButton btnOkay = new JButton();
  private JButton btnCancel = new JButton();
  private JTabbedPane tabbedPane = new JTabbedPane();
  private JPanel installationPanel = new JPanel();
  private JPanel preferencesPanel = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  Border border1;
  JPanel pnlIPas = new JPanel();
  JLabel jLabel1 = new JLabel();
  JTextField tbAccountID = new JTextField();
  JPanel jPanel2 = new JPanel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  JPanel jPanel3 = new JPanel();
  JLabel jLabel2 = new JLabel();
  JTextField tbAccountName = new JTextField();
  BoxLayout2 boxLayout22 = new BoxLayout2();
  JLabel jLabel3 = new JLabel();
  JPanel jPanel4 = new JPanel();
  JLabel jLabel4 = new JLabel();
  /**
   * Set by any typed character in either account field, even one that leaves the text unchanged,
   * and never cleared here, so once true every later Okay saves.
   */
  private boolean accountEdited = false;
  /**
   * Parent for every child dialog and message box opened from this one; it is null when the
   * no-argument constructor is used.
   */
  private Frame owner;
  JButton btnFindIPas = new JButton();
  private IPasLibrarian librarian;
  JPanel jPanel5 = new JPanel();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  Border border2;
  BoxLayout2 boxLayout21 = new BoxLayout2();
  Border border3;
  JPanel jPanel1 = new JPanel();
  JButton jButton1 = new JButton();
  JLabel jLabel5 = new JLabel();
  JPanel jPanel6 = new JPanel();
  JButton btnUnlock = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel7 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel8 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  Border border4;
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  JPanel jPanel10 = new JPanel();
  JLabel jLabel7 = new JLabel();
  JTextField tbLicensedTo = new JTextField();
  JPanel jPanel11 = new JPanel();
  JPanel jPanel12 = new JPanel();
  JLabel jLabel8 = new JLabel();
  JTextField tbSerialNumber = new JTextField();
  JPanel jPanel13 = new JPanel();
  JPanel jPanel14 = new JPanel();
  JLabel jLabel9 = new JLabel();
  JTextField tbVersion = new JTextField();
  JPanel jPanel15 = new JPanel();
  BoxLayout2 boxLayout24 = new BoxLayout2();
  BoxLayout2 boxLayout25 = new BoxLayout2();
  BoxLayout2 boxLayout26 = new BoxLayout2();
  JPanel jPanel16 = new JPanel();
  JButton jButton2 = new JButton();
  BorderLayout borderLayout4 = new BorderLayout();
  JLabel lblJavaVendor = new JLabel();
  JLabel lblOS = new JLabel();
  Border border5;
  JLabel lblArch = new JLabel();
  /**
   * Shows "none" until loadSettingsIntoFields replaces it with the stored server ID.
   */
  JLabel lblServerID = new JLabel();
  BorderLayout borderLayout5 = new BorderLayout();
  JPanel jPanel9 = new JPanel();
  JButton btnFirewall = new JButton();
  
  /**
   * Layout errors are printed and swallowed, so the object is still created, perhaps only partly
   * built. pack runs after buildDialogLayout and replaces its 462x345 size with the preferred
   * size. Centering comes last so it uses the packed size.
   */
  public ApplicationOptionsDialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    owner = frame;
    try
    {
      buildDialogLayout();
      pack();
      Utils.centerDialog(frame, this);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public ApplicationOptionsDialog()
  {
    this(null, "", false);
  }
  
  /**
   * Runs after the whole layout has been built, and settings must be assigned before
   * loadSettingsIntoFields reads from it.
   */
  public ApplicationOptionsDialog(Frame frame, IPasLibrarian librarian, Settings settings)
  {
    this(frame, "Application Options", true);
    this.settings = settings;
    this.librarian = librarian;
    loadSettingsIntoFields();
  }
  
  /**
   * The tab is chosen after the fields are loaded; an index outside the three tabs makes
   * setSelectedIndex throw IndexOutOfBoundsException.
   */
  public ApplicationOptionsDialog(Frame frame, IPasLibrarian librarian, Settings settings, int pageTab)
  {
    this(frame, librarian, settings);
    tabbedPane.setSelectedIndex(pageTab);
  }
  
  
  /**
   * Put together the basic interface.
   */
  private void buildDialogLayout() throws Exception
  {
    // Empty borders only add padding (top, left, bottom, right); the 20-pixel tops push the bridge
    // button panel and the Java vendor line down from what is above them.
    border1 = BorderFactory.createEmptyBorder(10,10,10,10);
    border2 = BorderFactory.createEmptyBorder(10,10,10,10);
    border3 = BorderFactory.createEmptyBorder(20,0,0,0);
    border4 = BorderFactory.createEmptyBorder(10,10,0,10);
    border5 = BorderFactory.createEmptyBorder(20,0,0,0);
    this.setResizable(false);
    this.setSize(new Dimension(462, 345));
    contentPanel.setLayout(borderLayout2);
    btnOkay.setText("Okay");
    btnOkay.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnOkay_actionPerformed(e);
      }
    });
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnCancel_actionPerformed(e);
      }
    });
    preferencesPanel.setLayout(verticalFlowLayout1);
    preferencesPanel.setBorder(border1);
    jLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel1.setPreferredSize(new Dimension(130, 15));
    // Alignment 4 is SwingConstants.RIGHT, so each caption sits flush against its text field;
    // label fonts use style 0 (plain), and the heading uses 1 (bold).
    jLabel1.setHorizontalAlignment(4);
    jLabel1.setText("School Account ID:  ");
    tbAccountID.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
    tbAccountID.setPreferredSize(new Dimension(100, 20));
    // Both account fields start read-only; btnUnlock_actionPerformed is what makes them editable.
    tbAccountID.setEditable(false);
    tbAccountID.setText("");
    // keyTyped, not a document listener, marks the edit, so a change made without typing (such as
    // a mouse paste) does not set accountEdited.
    tbAccountID.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        tbAccountID_keyTyped(e);
      }
    });
    pnlIPas.setLayout(verticalFlowLayout2);
    pnlIPas.setLayout(verticalFlowLayout4);
    jLabel2.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel2.setPreferredSize(new Dimension(130, 15));
    jLabel2.setHorizontalAlignment(4);
    jLabel2.setText("School Account Name:  ");
    jPanel3.setLayout(boxLayout22);
    jLabel3.setFont(new java.awt.Font("Dialog", 1, 11));
    jLabel3.setText("Online School Account Settings");
    jPanel4.setMinimumSize(new Dimension(10, 10));
    jPanel4.setLayout(borderLayout5);
    tbAccountName.setPreferredSize(new Dimension(200, 20));
    tbAccountName.setEditable(false);
    tbAccountName.setText("");
    tbAccountName.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        tbAccountName_keyTyped(e);
      }
    });
    jLabel4.setFont(new java.awt.Font("Dialog", 0, 10));
    jLabel4.setVerifyInputWhenFocusTarget(true);
    jLabel4.setHorizontalAlignment(2);
    jLabel4.setText(
        "The above information is provided by Contoso when an account is opened.");
    btnFindIPas.setPreferredSize(new Dimension(300, 23));
    btnFindIPas.setText("Bridge to iPas installations on this computer.");
    btnFindIPas.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnFindIPas_actionPerformed(e);
      }
    });
    pnlIPas.setBorder(border2);
    jPanel2.setLayout(boxLayout21);
    jPanel5.setBorder(border3);
    jButton1.setText("Password Protect");
    jButton1.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton1_actionPerformed(e);
      }
    });
    jLabel5.setText("Setup a required password to start.");
    btnUnlock.setText("Unlock");
    btnUnlock.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnUnlock_actionPerformed(e);
      }
    });
    jPanel6.setLayout(borderLayout1);
    jPanel7.setLayout(borderLayout3);
    contentPanel.setBorder(border4);
    installationPanel.setLayout(verticalFlowLayout3);
    jLabel7.setPreferredSize(new Dimension(120, 15));
    jLabel7.setHorizontalAlignment(4);
    jLabel7.setText("Licensed To:  ");
    tbLicensedTo.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
    tbLicensedTo.setPreferredSize(new Dimension(250, 20));
    tbLicensedTo.setEditable(false);
    tbLicensedTo.setText("");
    jLabel8.setPreferredSize(new Dimension(120, 15));
    jLabel8.setHorizontalAlignment(4);
    jLabel8.setText("Serial Number:  ");
    tbSerialNumber.setMaximumSize(new Dimension(150, Integer.MAX_VALUE));
    tbSerialNumber.setPreferredSize(new Dimension(150, 20));
    tbSerialNumber.setEditable(false);
    tbSerialNumber.setText("");
    jLabel9.setPreferredSize(new Dimension(120, 15));
    jLabel9.setHorizontalAlignment(4);
    jLabel9.setText("Version:  ");
    tbVersion.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
    tbVersion.setPreferredSize(new Dimension(100, 20));
    tbVersion.setEditable(false);
    tbVersion.setText("");
    verticalFlowLayout3.setAlignment(1);
    jPanel14.setLayout(boxLayout24);
    jPanel12.setLayout(boxLayout25);
    jPanel10.setLayout(boxLayout26);
    verticalFlowLayout1.setAlignment(1);
    // A blank 10x10 button placed WEST in the top row of the Installation tab. It uses a mouse
    // listener rather than an action listener so the handler can read the click count and the Alt
    // modifier.
    jButton2.setMaximumSize(new Dimension(10, 10));
    jButton2.setPreferredSize(new Dimension(10, 10));
    jButton2.setText("");
    jButton2.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        jButton2_mouseClicked(e);
      }
    });
    jPanel16.setLayout(borderLayout4);
    lblJavaVendor.setFont(new java.awt.Font("Dialog", 0, 11));
    lblJavaVendor.setBorder(border5);
    lblJavaVendor.setHorizontalAlignment(SwingConstants.CENTER);
    // These texts are placeholders that loadSettingsIntoFields overwrites with system property
    // values.
    lblJavaVendor.setText("vendor");
    lblOS.setFont(new java.awt.Font("Dialog", 0, 11));
    lblOS.setHorizontalAlignment(SwingConstants.CENTER);
    lblOS.setText("version");
    lblArch.setFont(new java.awt.Font("Dialog", 0, 11));
    lblArch.setHorizontalAlignment(SwingConstants.CENTER);
    lblArch.setText("arch");
    lblServerID.setFont(new java.awt.Font("Dialog", 0, 11));
    lblServerID.setText("  (Server ID: none)");
    btnFirewall.setPreferredSize(new Dimension(300, 23));
    btnFirewall.setFocusPainted(false);
    btnFirewall.setText("Firewall Setup");
    btnFirewall.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnFirewall_actionPerformed(e);
      }
    });
    // Add order fixes what is shown: tab indices follow the three tabbedPane.add calls, and in the
    // vertical flow panels children stack top to bottom in the order they are added.
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    contentPanel.add(tabbedPane, BorderLayout.CENTER);
    tabbedPane.add(preferencesPanel, "Preferences");
    preferencesPanel.add(jPanel1, null);
    jPanel1.add(jButton1, null);
    jPanel1.add(jLabel5, null);
    tabbedPane.add(pnlIPas,  "iPAS Interface");
    installationPanel.add(jPanel16, null);
    jPanel16.add(jButton2, BorderLayout.WEST);
    installationPanel.add(jPanel10, null);
    jPanel10.add(jLabel7, null);
    jPanel10.add(tbLicensedTo, null);
    jPanel10.add(jPanel11, null);
    installationPanel.add(jPanel12, null);
    jPanel12.add(jLabel8, null);
    jPanel12.add(tbSerialNumber, null);
    jPanel12.add(jPanel13, null);
    installationPanel.add(jPanel14, null);
    jPanel14.add(jLabel9, null);
    jPanel14.add(tbVersion, null);
    jPanel14.add(jPanel15, null);
    jPanel6.add(btnUnlock, BorderLayout.EAST);
    jPanel3.add(jLabel2,  null);
    jPanel3.add(tbAccountName, null);
    jPanel2.add(jLabel1, null);
    jPanel2.add(tbAccountID, null);
    jPanel2.add(jPanel4, null);
    jPanel4.add(lblServerID, BorderLayout.CENTER);
    contentPanel.add(jPanel7, BorderLayout.SOUTH);
    jPanel7.add(jPanel8, BorderLayout.EAST);
    jPanel8.add(btnOkay,  null);
    jPanel8.add(btnCancel, null);
    jPanel5.add(btnFindIPas, null);
    jPanel9.add(btnFirewall, null);
    // Added last of the three tabs, so Installation is index 2 even though its rows were filled
    // earlier.
    tabbedPane.add(installationPanel,  "Installation");
    // iPAS tab from top to bottom: Unlock row, heading, name row, ID row with server ID, note,
    // bridge button, firewall button.
    pnlIPas.add(jPanel6, null);
    pnlIPas.add(jLabel3, null);
    pnlIPas.add(jPanel3, null);
    pnlIPas.add(jPanel2, null);
    pnlIPas.add(jLabel4, null);
    pnlIPas.add(jPanel5, null);
    installationPanel.add(lblJavaVendor, null);
    installationPanel.add(lblOS, null);
    installationPanel.add(lblArch, null);
    pnlIPas.add(jPanel9, null);
  }
  
  
  /**
   * Load the settings into the interface.
   */
  private void loadSettingsIntoFields()
  {
    // The server ID is shown in a label beside the account ID, not inside the field;
    // btnOkay_actionPerformed reverses this by splitting a "server-account" entry.
    tbAccountName.setText(settings.getHomeAccountName());
    tbAccountID.setText(settings.getHomeAccountID());
    lblServerID.setText(
        "  (Server ID: " + settings.getServerID() + ")");
    
    // Load the version information.
    tbLicensedTo.setText(settings.getLicensedTo());
    tbSerialNumber.setText(settings.getSerialNumber());
    tbVersion.setText(settings.getVersionDescription());
    // Read from the running JVM each time the dialog loads, not from Settings.
    lblJavaVendor.setText(
        "Java Vendor:  " + System.getProperty("java.vendor") +
        "   (Version:  " + System.getProperty("java.version") + ")");
    lblOS.setText(
        "Operating System:  " + System.getProperty("os.name") +
        "   {Version:  " + System.getProperty("os.version") + ")");
    lblArch.setText(
        "Architecture:  " + System.getProperty("os.arch"));
  }
  
  
  /**
   * Save the iPAS settings if they were edited.
   */
  void btnOkay_actionPerformed(ActionEvent e)
  {
    // Trace for an ID of " 7-12-34 ": trimming gives "7-12-34" and the first dash is at index 1.
    // Server ID becomes "7" and the field becomes "12-34", which setHomeAccount then receives.
    // Without a dash the server ID stays as it was, and the field text goes to setHomeAccount as
    // typed.
    if (accountEdited)
    {
      String accountID = tbAccountID.getText().trim();
      int dash = accountID.indexOf("-");
      if (dash != -1)
      {
        settings.setServerID(accountID.substring(0, dash));
        // Writing the remainder back into the field is what makes the next statement save only the
        // part after the dash.
        tbAccountID.setText(accountID.substring(dash + 1));
      }
      settings.setHomeAccount(
          tbAccountID.getText(), tbAccountName.getText());
      // The return of trySave is not checked, so the restart message appears after every save
      // attempt.
      settings.trySave();
      JOptionPane.showMessageDialog(owner, 
          "You will need to restart " + settings.getApplicationName() +
          " for these changes to take affect.");
    }
    // Hides rather than disposes; for a modal dialog this returns control to the code that called
    // show.
    hide();
  }
  
  
  /**
   * Leaves Settings untouched; typed text stays in the fields of this hidden instance.
   */
  void btnCancel_actionPerformed(ActionEvent e)
  {
    hide();
  }
  
  
  void tbAccountName_keyTyped(KeyEvent e)
  {
    accountEdited = true;
  }
  
  
  void tbAccountID_keyTyped(KeyEvent e)
  {
    accountEdited = true;
  }
  
  
  void btnFindIPas_actionPerformed(ActionEvent e)
  {
    // Passes the shared librarian and Settings, so changes made by the bridge dialog act on the
    // same objects this dialog saves.
    new IPasBridgeDialog(owner, librarian, settings).show();
  }
  
  
  /**
   * Set a new startup password after the current one is verified.
   */
  void jButton1_actionPerformed(ActionEvent e)
  {
    // NewPassword is shown only when verify returns true; a failed or cancelled check leaves the
    // current password as it is.
    if (new AskForPassword(owner, settings, 
                           settings.getApplicationName(), 
                           "Enter the current password.").verify())
    {
      new NewPassword(owner, settings).show();
    }
  }
  
  
  /**
   * Unlock the iPAS account fields for modification.
   */
  void btnUnlock_actionPerformed(ActionEvent e)
  {
    // rslt 0 is JOptionPane.YES_OPTION; choosing No or closing the box leaves both fields
    // read-only.
    int rslt = JOptionPane.showConfirmDialog(owner,
        "Warning: Do not change the online school account information\n" +
        "unless instructed by a Fabrikam Technician.\n" +
        "Do you want to change these values now?",
        "iPAS Librarian Manager", JOptionPane.YES_NO_OPTION);
    if (rslt == 0)
    {
      tbAccountName.setEditable(true);
      tbAccountID.setEditable(true);
      tbAccountName.requestFocus();
    }
  }
  
  
  /**
   * Provide a backdoor to get an activation key.  Begin
   * the activation dialog after the secret handshake.
   */
  void jButton2_mouseClicked(MouseEvent e)
  {
    // A single click, or a double click without Alt, does nothing. On a triple click with Alt, the
    // second click reports a count of 2 and opens the activation request.
    if (e.getClickCount() == 2 && e.isAltDown())
    {
      new Activator(owner, settings).requestActivation();
    }
  }
  
  
  /**
   * Validate the installation.
   */
  void btnValidate_actionPerformed(ActionEvent e)
  {
    new InstallValidater(owner, librarian, settings).validate();
  }
  
  
  void btnFirewall_actionPerformed(ActionEvent e)
  {
    // Gives the firewall dialog the same owner and Settings as every other child dialog here.
    new Firewall(owner, settings).show();
  }
  
}
