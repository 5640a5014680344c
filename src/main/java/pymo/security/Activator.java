/*
 * Collects a licensee name and activation code for this computer and checks them. On success it
 * writes the licensing entries to the settings and saves them. Callers use requestActivation,
 * which shows the modal dialog and, once it is hidden, reports the result through the success flag
 * that show resets. Activate, Skip and window closing all lead to finishActivation, which either
 * shows a success dialog or tells the user the program stays restricted and sets all restrictions.
 * A wrong code can instead keep the dialog open for another try.
 */
package pymo.security;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import drasanor.toolkit.KeyCodeFactory;
import drasanor.toolkit.Utils;

// Allows user to do first time activation of program
public class Activator extends JDialog
{
  Frame frame;
  /**
   * Result codes of validateActivation: TRY_AGAIN keeps the dialog open, MAKE_DEMO follows a
   * refused retry, and ENCRYPTED follows a saved activation.
   */
  static int TRY_AGAIN = 0;
  static int MAKE_DEMO = 1;
  static int ENCRYPTED = 2;
  Settings settings;
  /**
   * Set true only at the end of a valid activation and reset by show, so it reflects only the
   * current display.
   */
  boolean success = false;
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel bottomPanel = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel topPanel = new JPanel();
  JLabel lblApplicationName = new JLabel();
  JLabel lblStatus = new JLabel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel jPanel4 = new JPanel();
  JTextArea jTextArea1 = new JTextArea();
  BorderLayout borderLayout2 = new BorderLayout();
  Border border1;
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel centerPanel = new JPanel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  JPanel jPanel1 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JTextArea jTextArea2 = new JTextArea();
  JPanel jPanel3 = new JPanel();
  JLabel jLabel2 = new JLabel();
  JPanel jPanel5 = new JPanel();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  JTextField tbCID = new JTextField();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  JLabel jLabel3 = new JLabel();
  JPanel jPanel6 = new JPanel();
  JLabel jLabel4 = new JLabel();
  JTextArea jTextArea3 = new JTextArea();
  BoxLayout2 boxLayout22 = new BoxLayout2();
  JPanel jPanel7 = new JPanel();
  JLabel jLabel5 = new JLabel();
  BoxLayout2 boxLayout23 = new BoxLayout2();
  JTextArea jTextArea4 = new JTextArea();
  JPanel jPanel8 = new JPanel();
  JLabel jLabel6 = new JLabel();
  JTextField tbActivationCode = new JTextField();
  JPanel jPanel9 = new JPanel();
  JLabel jLabel7 = new JLabel();
  JTextField tbLicenseeName = new JTextField();
  BoxLayout2 boxLayout24 = new BoxLayout2();
  BoxLayout2 boxLayout25 = new BoxLayout2();
  Border border2;
  JButton btnActivate = new JButton();
  JButton btnSkip = new JButton();
  JPanel jPanel10 = new JPanel();
  JButton btnRegister = new JButton();
  JLabel jLabel8 = new JLabel();
  JLabel jLabel9 = new JLabel();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  JPanel jPanel11 = new JPanel();
  VerticalFlowLayout verticalFlowLayout5 = new VerticalFlowLayout();
  Border border3;
  JPanel jPanel12 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JPanel jPanel13 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  JPanel jPanel14 = new JPanel();
  BorderLayout borderLayout6 = new BorderLayout();

  // ctor 1
  public Activator(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      initComponents();
      pack();
      // The fixed 700 by 500 size replaces the packed size, and the settings constructor does not
      // pack again, so this size stays.
      setSize(new Dimension(700, 500));
      Utils.centerDialog(frame, this);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  // default ctor
  public Activator()
  {
    this(null, "", false);
  }


  // ctor 2
  public Activator(Frame frame, Settings settings)
  {
    this(frame, "Program Activation", true);

    this.frame = frame;
    this.settings = settings;

    // Fills the read-only computer ID field that the user must report when asking for a code.
    this.loadComputerID();
    lblApplicationName.setText(settings.getApplicationName());
  }

  private void initComponents() throws Exception
  {
    border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.
        LOWERED, Color.white, Color.white, new Color(109, 109, 110),
        new Color(156, 156, 158)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
    border2 = BorderFactory.createEmptyBorder(5, 10, 5, 10);
    border3 = BorderFactory.createEmptyBorder(0, 0, 0, 20);
    panel1.setLayout(borderLayout1);
    lblApplicationName.setFont(new Font("Dialog", 1, 12));
    lblApplicationName.setHorizontalAlignment(SwingConstants.CENTER);
    lblApplicationName.setText("<app name>");
    lblStatus.setEnabled(true);
    lblStatus.setFont(new Font("Dialog", 1, 12));
    lblStatus.setForeground(Color.red);
    lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
    lblStatus.setText("Not Activated");
    topPanel.setMaximumSize(new Dimension(32767, 32767));
    topPanel.setLayout(verticalFlowLayout1);
    jTextArea1.setFont(new Font("Dialog", 1, 12));
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1.setText("This installation of iPAS Student Manager must be activated on order to operate.  Activation will setup your online school account and startup the program.  For an instant activation, follow the simple three step process.");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    jPanel4.setLayout(borderLayout2);
    jPanel4.setBackground(Color.lightGray);
    jPanel4.setBorder(border1);
    jPanel4.setOpaque(true);
    bottomPanel.setLayout(borderLayout3);
    centerPanel.setLayout(verticalFlowLayout2);
    jLabel1.setText("1)    ");
    jTextArea2.setFont(new Font("Dialog", 0, 12));
    jTextArea2.setOpaque(false);
    jTextArea2.setEditable(false);
    jTextArea2.setText("Write this computer ID down!  You will need the computer ID when you contact Examplesoft.  Your installation will operate only on this computer.  If you want this installation to operate on a different computer, you must activate it while on that computer.");
    jTextArea2.setLineWrap(true);
    jTextArea2.setWrapStyleWord(true);
    jLabel2.setFont(new Font("Dialog", 1, 11));
    jLabel2.setForeground(Color.red);
    jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel2.setText("Your");
    jPanel1.setLayout(boxLayout21);
    jPanel3.setMaximumSize(new Dimension(100, 32767));
    jPanel3.setPreferredSize(new Dimension(100, 55));
    jPanel3.setLayout(verticalFlowLayout3);
    jLabel3.setFont(new Font("Dialog", 1, 11));
    jLabel3.setForeground(Color.red);
    jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel3.setText("Computer ID");
    tbCID.setBackground(Color.white);
    tbCID.setFont(new Font("Dialog", 1, 14));
    tbCID.setEditable(false);
    tbCID.setText("");
    tbCID.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel4.setText("2)    ");
    jTextArea3.setEnabled(true);
    jTextArea3.setFont(new Font("Dialog", 0, 12));
    jTextArea3.setOpaque(false);
    jTextArea3.setEditable(false);
    jTextArea3.setText("You can receive your activation code by email or phone.  For e-mail activation, click on the [E-Mail Activation] button to register your program and receive an e-mail with your activation code within one working day.  For phone activation, call Examplesoft during working hours at 800-555-0199 to activate immediately.");
    jTextArea3.setLineWrap(true);
    jTextArea3.setWrapStyleWord(true);
    jPanel6.setLayout(boxLayout22);
    jLabel5.setText("3)    ");
    jPanel7.setLayout(boxLayout23);
    jTextArea4.setFont(new Font("Dialog", 0, 12));
    jTextArea4.setOpaque(false);
    jTextArea4.setEditable(false);
    jTextArea4.setText(
        "Enter the licensee name and the activation code.  The activation code will activate this installation of iPAS Student Manager on this computer only.  The information must be entered EXACTLY as it was given you by Examplesoft.");
    jTextArea4.setLineWrap(true);
    jTextArea4.setWrapStyleWord(true);
    jLabel6.setFont(new Font("Dialog", 0, 11));
    jLabel6.setPreferredSize(new Dimension(150, 15));
    jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel6.setText("Activation Code:  ");
    jLabel7.setFont(new Font("Dialog", 0, 11));
    jLabel7.setPreferredSize(new Dimension(150, 15));
    jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel7.setText("Licensee Name:  ");
    jPanel8.setLayout(boxLayout24);
    jPanel9.setLayout(boxLayout25);
    verticalFlowLayout2.setVgap(20);
    tbActivationCode.setText("");
    tbLicenseeName.setText("");
    addWindowListener(new Activator_this_windowAdapter(this));
    verticalFlowLayout3.setVgap(0);
    centerPanel.setBorder(border2);
    btnActivate.setPreferredSize(new Dimension(120, 23));
    btnActivate.setText("Activate");
    btnActivate.addActionListener(new Activator_btnActivate_actionAdapter(this));
    btnSkip.setPreferredSize(new Dimension(120, 23));
    btnSkip.setText("Skip For Now");
    btnSkip.addActionListener(new Activator_btnSkip_actionAdapter(this));
    btnRegister.setFocusPainted(false);
    btnRegister.setText("E-Mail Activation");
    btnRegister.addActionListener(new Activator_btnRegister_actionAdapter(this));
    jPanel10.setPreferredSize(new Dimension(150, 60));
    jPanel10.setLayout(verticalFlowLayout4);
    jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel8.setText("1-800-555-0199");
    jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel9.setText("or by phone");
    verticalFlowLayout4.setVgap(0);
    jPanel11.setLayout(verticalFlowLayout5);
    jPanel11.setBorder(border3);
    jPanel12.setLayout(borderLayout4);
    jPanel13.setLayout(borderLayout5);
    jPanel14.setLayout(borderLayout6);
    // The application name, status and introduction sit at the top, the three numbered steps fill
    // the center, and the Activate and Skip buttons share the panel at the bottom right.
    getContentPane().add(panel1);
    panel1.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(jPanel2, BorderLayout.EAST);
    jPanel2.add(btnActivate, null);
    panel1.add(topPanel, BorderLayout.NORTH);
    topPanel.add(lblApplicationName, null);
    topPanel.add(lblStatus, null);
    topPanel.add(jPanel4, null);
    jPanel4.add(jTextArea1, BorderLayout.CENTER);
    panel1.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(jPanel1, null);
    jPanel1.add(jPanel12, null);
    jPanel12.add(jLabel1, BorderLayout.NORTH);
    jPanel1.add(jTextArea2, null);
    jPanel1.add(jPanel3, null);
    jPanel3.add(jLabel2, null);
    jPanel3.add(jLabel3, null);
    jPanel3.add(tbCID, null);
    jPanel1.add(jPanel5, null);
    centerPanel.add(jPanel6, null);
    jPanel6.add(jPanel13, null);
    jPanel13.add(jLabel4, BorderLayout.NORTH);
    jPanel6.add(jTextArea3, null);
    jPanel6.add(jPanel10, null);
    jPanel10.add(btnRegister, null);
    jPanel10.add(jLabel9, null);
    jPanel10.add(jLabel8, null);
    centerPanel.add(jPanel7, null);
    jPanel7.add(jPanel14, null);
    jPanel14.add(jLabel5, BorderLayout.NORTH);
    jPanel7.add(jTextArea4, null);
    jPanel8.add(jLabel6, null);
    jPanel8.add(tbActivationCode, null);
    // Step three's two field rows sit in their own panel; jPanel9 is added before jPanel8, so the
    // name row appears above the code row.
    centerPanel.add(jPanel11, null);
    jPanel11.add(jPanel9, null);
    jPanel11.add(jPanel8, null);
    jPanel9.add(jLabel7, null);
    jPanel9.add(tbLicenseeName, null);
    jPanel2.add(btnSkip, null);
  }

  void this_windowOpened(WindowEvent e)
  {
    // Moves keyboard focus to the licensee name field, which is shown above the activation code
    // field.
    tbLicenseeName.requestFocus();
  }

  private void loadComputerID()
  {
    // The ID comes from KeyCodeFactory; validateActivation stores the value from
    // EncryptChecker.getActualComputerID, not this field's text.
    tbCID.setText(KeyCodeFactory.getRealComputerID());
  }

  private int validateActivation()
  {
    // Cleared first so that a failed attempt after an earlier one cannot leave a stale true.
    success = false;

    // The name is checked as typed, untrimmed, but stored trimmed below.
    EncryptChecker encryptChecker = new EncryptChecker(tbLicenseeName.getText(),
        tbActivationCode.getText(), Constants.STANDARD_INSTALLATION_SEED);

    if (encryptChecker.isValid())
    {
      // All entries go in the Licensing section; InstallDate is the current epoch milliseconds as
      // a decimal string.
      settings.setLine("Licensing", "Name",
          tbLicenseeName.getText().trim());
      settings.setLine("Licensing", "SN",
          encryptChecker.sanitizeSN());
      settings.setLine("Licensing", "InstallDate",
          new Long(System.currentTimeMillis()).toString());

      // If a universal ID was entered, the universal ID is stored; otherwise this computer's
      // actual ID is stored.
      if (encryptChecker.isUniversalIDEntered())
        settings.setLine("Licensing", "ComputerID",
            EncryptChecker.UNIVERSAL_ID);
      else
        settings.setLine("Licensing", "ComputerID",
            EncryptChecker.getActualComputerID());

      // An empty DDate marks an installation with no expiration and overwrites any earlier value.
      if (encryptChecker.hasInstallationExpiration())
        settings.setLine("Licensing", "DDate",
            encryptChecker.getInstallationDDate());
      else 
        settings.setLine("Licensing", "DDate", "");

      // The home account uses the same sanitized serial number and trimmed name as the Licensing
      // entries.
      settings.setHomeAccount(encryptChecker.sanitizeSN(), tbLicenseeName.getText().trim());
			settings.setServerID(encryptChecker.getServerID());
      settings.setRemoteFTPAccessEnabled(encryptChecker.isServerAccessEnabled());
      settings.setLicenseValid();

      // Without server access the installation is unblocked at once. With server access and the
      // FTP invalid-install check set, a block date is set to the online authorization deadline
      // instead. Otherwise neither happens.
      if (encryptChecker.isServerAccessEnabled() == false)
        settings.unblockInstallation();
      else if (settings.isSecuritySet(Settings.FTP_INVALID_INSTALL_CHECK))
        settings.setBlockDate( Constants.ONLINE_AUTHORIZATION_DEADLINE );

      // Persists the entries written above; success is set only after this call returns.
      settings.trySave();

      success = true;
      return ENCRYPTED;
    }

    // retry
    int rslt = JOptionPane.showConfirmDialog(this, encryptChecker.getValidationErrorMsg() + "   Do you want to try entering the information again?", "Incorrect Information", JOptionPane.YES_NO_OPTION);

    if (rslt == JOptionPane.YES_OPTION)
      return TRY_AGAIN;

    // no
    success = false;
    // Restrictions are set here and again in finishActivation, which the Activate handler calls
    // next.
    settings.setAllRestrictions(true);
    return MAKE_DEMO;
  }

  private void finishActivation()
  {
    // Activate (unless retrying), Skip and window closing each call this, so the user sees either
    // the success dialog or the restriction notice.
    if (success)
      new EncryptSuccess(this.frame, settings).show();
    else
    {
      JOptionPane.showMessageDialog(
        frame,
        "Until your installation is activated, the program will operate with restricted access."
      );
      settings.setAllRestrictions(true);
    }
  }

  void btnActivate_actionPerformed(ActionEvent e)
  {
    // On TRY_AGAIN the dialog stays open, with the typed name and code still in their fields for
    // correction.
    if (validateActivation() == TRY_AGAIN)
      return;

    finishActivation();
    hide();
  }

  void btnSkip_actionPerformed(ActionEvent e)
  {
    // Because show reset success and skipping never sets it, this takes the restricted branch.
    finishActivation();
    hide();
  }

  public void show()
  {
    // Each display starts out unsuccessful, so requestActivation reports only the outcome of this
    // display.
    success = false;
    super.show();
  }

  public boolean requestActivation()
  {
    // With the modal settings constructor, show blocks until the dialog is hidden, so didSucceed
    // is read after the user has finished. With a non-modal instance, show returns at once and
    // this reads false.
    show();
    return didSucceed();
  }

  public boolean didSucceed()
  {
    return success;
  }

  void btnRegister_actionPerformed(ActionEvent e)
  {
    // The registration dialog opens while this one stays open, so the code can be entered later.
    new Registrar(frame, settings).show();
  }

  void this_windowClosing(WindowEvent e)
  {
    // Only finishes the activation; JDialog's default close operation then hides the window.
    finishActivation();
  }
}
