/*
 * Provides a modal dialog that edits the "Firewall" section of an IniFile. The two-argument
 * constructor builds the widgets through the three-argument constructor, fills the type list with
 * three choices, and then copies the stored values into the fields. Save checks the port and the
 * required fields. It then writes every field back under the same keys, saves the file and tells
 * the user a restart may be needed before the dialog hides. If any step fails, a message box shows
 * the error and the dialog stays open. Cancel only hides the dialog.
 */
package drasanor.iPasToolkit.interactive;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import drasanor.toolkit.IniFile;
import drasanor.toolkit.Utils;

public class Firewall extends JDialog
{
  /**
   * Owner used to center the dialog and to parent its message boxes.
   */
  Frame frame;
  /**
   * Store that is read when the dialog opens and written on Save; only the two-argument
   * constructor sets it.
   */
  IniFile settings;
  Border border1;
  Border border2;
  Border border3;
  Border border4;
  Border border5;
  /**
   * The root panel is created at declaration, unlike the other components, which the
   * three-argument constructor creates before initComponents uses them.
   */
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1;
  JPanel jPanel1;
  BorderLayout borderLayout2;
  JPanel jPanel3;
  JButton btnSave;
  JButton btnCancel;
  VerticalFlowLayout verticalFlowLayout1;
  JPanel jPanel2;
  JPanel hostPanel;
  JLabel jLabel1;
  JTextField tbHost;
  JPanel userPanel;
  BoxLayout2 boxLayout22;
  JPanel passwordPanel;
  BoxLayout2 boxLayout24;
  JPanel portPanel;
  BoxLayout2 boxLayout25;
  JPanel jPanel6;
  JPanel typePanel;
  BoxLayout2 boxLayout26;
  JLabel jLabel2;
  JPanel jPanel9;
  BoxLayout2 boxLayout23;
  JTextField tbUser;
  JLabel jLabel3;
  JLabel jLabel4;
  JTextField tbPort;
  JLabel jLabel5;
  JPanel jPanel7;
  JPanel jPanel11;
  /**
   * Lists the connection types; the stored "Type" string is matched against these items when the
   * dialog loads.
   */
  JComboBox cbType;
  JPanel jPanel13;
  /**
   * When cleared, areFieldsComplete accepts the form without checking any field.
   */
  JCheckBox cbEnable;
  JPasswordField tbPassword;
  JPanel jPanel4;
  JLabel jLabel6;
  JTextArea jTextArea1;
  BorderLayout borderLayout3;

  /**
   * Constructor with supporting information.
   *
   * @param frame Frame
   * @param settings IniFile
   */
  public Firewall(Frame frame, IniFile settings)
  {
    // Chains with modal true, so showing the dialog blocks the caller until Save or Cancel hides
    // it.
    this(frame, "Firewall Setup", true);
    this.settings = settings;
    this.frame = frame;

    // Load the type combobox with the supported types.
    cbType.addItem("Tunnel");
    // The items must exist before loadSettings runs, or the stored type has nothing to match.
    cbType.addItem("SOCKS4");
    cbType.addItem("SOCKS5");

    // Must run after settings is assigned and the type list is filled.
    loadSettings();
  }

  /**
   * Leaves settings null and the type list empty, so loadSettings does not run here and
   * saveSettings has no store to write to.
   */
  public Firewall()
  {
    this(null, "", false);
  }

  /**
   * Every component is created here before initComponents configures and nests them.
   */
  public Firewall(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    borderLayout1 = new BorderLayout();
    jPanel1 = new JPanel();
    jPanel2 = new JPanel();
    jPanel3 = new JPanel();
    btnSave = new JButton();
    btnCancel = new JButton();
    borderLayout2 = new BorderLayout();
    jPanel4 = new JPanel();
    jTextArea1 = new JTextArea();
    borderLayout3 = new BorderLayout();
    verticalFlowLayout1 = new VerticalFlowLayout();
    hostPanel = new JPanel();
    jLabel1 = new JLabel();
    tbHost = new JTextField();
    jPanel6 = new JPanel();
    boxLayout22 = new BoxLayout2();
    jPanel7 = new JPanel();
    boxLayout23 = new BoxLayout2();
    jLabel2 = new JLabel();
    tbUser = new JTextField();
    userPanel = new JPanel();
    jPanel9 = new JPanel();
    boxLayout24 = new BoxLayout2();
    jLabel3 = new JLabel();
    passwordPanel = new JPanel();
    jPanel11 = new JPanel();
    boxLayout25 = new BoxLayout2();
    jLabel4 = new JLabel();
    tbPort = new JTextField();
    portPanel = new JPanel();
    jPanel13 = new JPanel();
    boxLayout26 = new BoxLayout2();
    jLabel5 = new JLabel();
    typePanel = new JPanel();
    cbType = new JComboBox();
    cbEnable = new JCheckBox();
    tbPassword = new JPasswordField();
    jLabel6 = new JLabel();
    try
    {
      initComponents();
      pack();
      // Replaces the size chosen by pack with a fixed 425 by 375, then centers the dialog on the
      // owner.
      setSize(new Dimension(425, 375)); // Set the height correctly.
      Utils.centerDialog(frame, this);
    }
    catch (Exception ex)
    {
      // Layout errors are only printed; the dialog is still constructed.
      ex.printStackTrace();
    }
  }

  void btnCancel_actionPerformed(ActionEvent e)
  {
    // Nothing is written; hiding keeps the instance so it can be shown again.
    hide();
  }

  void btnSave_actionPerformed(ActionEvent e)
  {
    try
    {
      // saveSettings throws before writing anything if the port or required fields are bad, and
      // hide runs only on success so the user can correct the form.
      saveSettings();
      hide();
    }
    catch (Exception ex)
    {
      // For a non-numeric port, this shows the message of the NumberFormatException thrown in
      // saveSettings.
      JOptionPane.showMessageDialog(frame,
          "Unable to save changes.\n" + ex.getMessage());
    }
  }

  /**
   * Places the explanation text at the top and the field rows in a vertical flow in the center.
   * The Save and Cancel buttons go on the right side of the bottom panel.
   */
  private void initComponents() throws Exception
  {
    // Lowered bevel with 5 pixels of inner padding around the explanation text.
    border1 = BorderFactory.createCompoundBorder(BorderFactory.
        createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,
                          new Color(109, 109, 110),
                          new Color(156, 156, 158)),
                          BorderFactory.createEmptyBorder(5, 5, 5, 5));
    border2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    // Adds space above the type row; border5 adds space below the port row.
    border3 = BorderFactory.createEmptyBorder(10, 0, 0, 0);
    border5 = BorderFactory.createEmptyBorder(0, 0, 10, 0);
    panel1.setLayout(borderLayout1);
    btnSave.setMinimumSize(new Dimension(80, 23));
    btnSave.setPreferredSize(new Dimension(80, 23));
    btnSave.setText("Save");
    btnSave.addActionListener(new Firewall_btnSave_actionAdapter(this));
    btnCancel.setMinimumSize(new Dimension(80, 23));
    btnCancel.setPreferredSize(new Dimension(80, 23));
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new Firewall_btnCancel_actionAdapter(this));
    jPanel1.setLayout(borderLayout2);
    jTextArea1.setFont(new Font("Dialog", 0, 12));
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1.setText(
        "Some local area networks (LAN's) use firewalls to protect " +
        "against unauthorized access.  If your LAN implements a firewall " +
        "you will need to enter the information below in order for your " +
        "firewall to allow this program to send and receive data.  Your " +
        "Network Administrator will be able to provide you with the " +
        "necessary values.");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    jPanel4.setLayout(borderLayout3);
    jPanel4.setBackground(Color.lightGray);
    jPanel4.setBorder(border1);
    panel1.setBorder(border2);
    jPanel2.setLayout(verticalFlowLayout1);
    // Every label is 100 pixels wide and right-aligned, so the fields line up in one column.
    jLabel1.setPreferredSize(new Dimension(100, 15));
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel1.setText("Host:  ");
    // Caps the width so the box layout does not stretch the field across the row.
    tbHost.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
    tbHost.setPreferredSize(new Dimension(200, 20));
    hostPanel.setLayout(boxLayout22);
    jLabel2.setText("User:  ");
    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setPreferredSize(new Dimension(100, 15));
    tbUser.setPreferredSize(new Dimension(200, 20));
    tbUser.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
    userPanel.setLayout(boxLayout23);
    jLabel3.setText("Password:  ");
    jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel3.setPreferredSize(new Dimension(100, 15));
    passwordPanel.setLayout(boxLayout24);
    jLabel4.setText("Port:  ");
    jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel4.setPreferredSize(new Dimension(100, 15));
    tbPort.setPreferredSize(new Dimension(75, 20));
    tbPort.setMaximumSize(new Dimension(75, Integer.MAX_VALUE));
    portPanel.setLayout(boxLayout25);
    jLabel5.setText("Type:  ");
    jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel5.setPreferredSize(new Dimension(100, 15));
    typePanel.setLayout(boxLayout26);
    verticalFlowLayout1.setAlignment(1);
    jPanel3.setDebugGraphicsOptions(0);
    cbEnable.setFocusPainted(false);
    cbEnable.setHorizontalAlignment(SwingConstants.CENTER);
    cbEnable.setSelected(true);
    cbEnable.setText("Enable firewall settings.");
    tbPassword.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
    tbPassword.setPreferredSize(new Dimension(200, 22));
    // Placeholder text that loadSettings replaces with the stored password.
    tbPassword.setText("jPasswordField1");
    jLabel6.setText("  (0=Use the firewall types default.)");
    typePanel.setBorder(border3);
    portPanel.setBorder(border5);
    getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jPanel3, BorderLayout.EAST);
    jPanel3.add(btnSave, null);
    jPanel3.add(btnCancel, null);
    panel1.add(jPanel2, BorderLayout.CENTER);
    panel1.add(jPanel4, BorderLayout.NORTH);
    jPanel4.add(jTextArea1, BorderLayout.CENTER);
    userPanel.add(jLabel2, null);
    userPanel.add(tbUser, null);
    // An empty panel follows the capped-width field in each row.
    userPanel.add(jPanel7, null);
    passwordPanel.add(jLabel3, null);
    passwordPanel.add(tbPassword, null);
    passwordPanel.add(jPanel9, null);
    portPanel.add(jLabel4, null);
    portPanel.add(tbPort, null);
    portPanel.add(jLabel6, null);
    portPanel.add(jPanel11, null);
    typePanel.add(jLabel5, null);
    hostPanel.add(jLabel1, null);
    hostPanel.add(tbHost, null);
    hostPanel.add(jPanel6, null);
    // Rows appear top to bottom as host, user, password, type and port, followed by the enable
    // checkbox.
    jPanel2.add(hostPanel, null);
    jPanel2.add(userPanel, null);
    jPanel2.add(passwordPanel, null);
    jPanel2.add(typePanel, null);
    jPanel2.add(portPanel, null);
    typePanel.add(cbType, null);
    typePanel.add(jPanel13, null);
    jPanel2.add(cbEnable, null);
  }

  /**
   * Missing keys fall back to enabled, port "80", type "Tunnel" and empty host, user and password.
   */
  private void loadSettings()
  {
    cbEnable.setSelected(settings.getBoolLine("Firewall", "Enable", true));
    tbHost.setText(settings.getEncodedLine("Firewall", "Host", ""));
    tbUser.setText(settings.getEncodedLine("Firewall", "User", ""));
    tbPassword.setText(settings.getEncodedLine("Firewall", "Password", ""));
    tbPort.setText(settings.getEncodedLine("Firewall", "Port", "80"));
    // On a non-editable JComboBox, a stored type that is not among the items leaves the current
    // selection unchanged.
    cbType.setSelectedItem(settings.getEncodedLine("Firewall", "Type", "Tunnel"));
  }

  /**
   * The port is parsed first, so even with the settings disabled it must be a plain integer. "080"
   * is saved as "80", while an empty port or " 80" throws NumberFormatException before any check
   * or write.
   */
  private void saveSettings() throws Exception
  {
    String port = (new Integer(tbPort.getText())).toString();

    // An incomplete form throws here, before any setting is changed.
    if (!areFieldsComplete())
      throw new Exception("Not all fields have been completed.");

    // Fill the ini file with the form information.
    settings.setBoolLine("Firewall", "Enable", cbEnable.isSelected());
    settings.setEncodedLine("Firewall", "Host", tbHost.getText());
    settings.setEncodedLine("Firewall", "User", tbUser.getText());
    // getPassword returns a char array, which is converted to a String for storage.
    settings.setEncodedLine("Firewall", "Password", new String(tbPassword.getPassword()));
    settings.setEncodedLine("Firewall", "Port", port);
    settings.setEncodedLine("Firewall", "Type", (String) cbType.getSelectedItem());

    // Save the file.
    settings.save();

    // Reached only after settings.save succeeds; if the save throws, the exception goes to the
    // Save handler.
    JOptionPane.showMessageDialog(frame, "Changes may not take effect until you restart the program.", "iPAS Librarian", JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Checks the various fields for completeness if the option is selected.
   *
   * @return boolean True = fields are complete;
   *                 False = required fields are missing.
   */
  private boolean areFieldsComplete()
  {
    // If we are disabled, then this is all moot.
    if (!cbEnable.isSelected())
      return true;

    // Only emptiness is checked, so whitespace-only values pass; the type is not checked.
    if (tbHost.getText().length() == 0)
      return false;

    if (tbUser.getText().length() == 0)
      return false;

    if (new String(tbPassword.getPassword()).length() == 0)
      return false;

    if (tbPort.getText().length() == 0)
      return false;

    // All is well!
    return true;
  }
}
