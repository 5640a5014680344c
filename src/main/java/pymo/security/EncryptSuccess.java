/*
 * Shows a dialog confirming the installation, with the account name, account ID and expiration
 * date taken from a Settings object. The constructor builds the layout once through
 * initComponents, then packs and centers it. The three text fields are filled from Settings only
 * when show() runs, so they reflect the settings at display time. Pressing Done shows a reminder
 * about the installer CD when a security flag in Settings is set, then hides the dialog.
 */
package pymo.security;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import drasanor.toolkit.Utils;

/**
 * Used to display the success of the encryption key.
 */
public class EncryptSuccess extends JDialog
{
  /**
   * Must be non-null. initComponents reads the application name from it and show() reads the
   * account values. With null, initComponents throws at the success label, the constructor prints
   * the trace, and no components are added.
   */
  private Settings settings;

  JPanel centerPanel = new JPanel();
  JLabel lblSuccess = new JLabel();
  JLabel lblAccountName = new JLabel();
  JTextField tbAccountName = new JTextField();
  JButton btnDone = new JButton();
  JLabel lblExpiration = new JLabel();
  JTextField tbExpiration = new JTextField();
  JLabel lblAccountID = new JLabel();
  JTextField tbAccountID = new JTextField();
  Border border1;
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  BoxLayout2 boxLayout22 = new BoxLayout2();
  BoxLayout2 boxLayout23 = new BoxLayout2();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  JPanel jPanel7 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JPanel jPanel8 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout1 = new BorderLayout();
  JTextArea jTextArea1 = new JTextArea();
  Border border2;

  /**
   * Any exception from building the layout is caught and printed, so construction itself never
   * throws. pack() runs before centering so the dialog already has its final size.
   */
  public EncryptSuccess(Frame frame, String title, boolean modal, Settings settings)
  {
    super(frame, title, modal);
    this.settings = settings;
    try
    {
      initComponents();
      pack();
      Utils.centerDialog(frame, this);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public EncryptSuccess()
  {
    this(null, "", false, null);
  }

  /**
   * The dialog is modal, so show() blocks the caller until Done hides it.
   */
  public EncryptSuccess(Frame frame, Settings settings)
  {
    this(frame, "Installation Complete", true, settings);
  }

  private void initComponents() throws Exception
  {
    border1 = BorderFactory.createEmptyBorder(10,10,10,10);
    // border2 gives centerPanel 10-pixel padding on the left and right only.
    border2 = BorderFactory.createEmptyBorder(0,10,0,10);
    centerPanel.setLayout(verticalFlowLayout1);
    // Style 1 is Font.BOLD. The hint label further down uses style 0, which is Font.PLAIN.
    lblSuccess.setFont(new java.awt.Font("Dialog", 1, 11));
    lblSuccess.setForeground(Color.red);
    lblSuccess.setHorizontalAlignment(SwingConstants.CENTER);
    lblSuccess.setText(settings.getApplicationName()+ " has been successfully installed.");
    lblAccountName.setPreferredSize(new Dimension(100, 15));
    lblAccountName.setToolTipText("");
    lblAccountName.setHorizontalAlignment(SwingConstants.RIGHT);
    lblAccountName.setText("Account Name:  ");
    btnDone.setText("Done");
    btnDone.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnDone_actionPerformed(e);
      }
    });
    lblExpiration.setPreferredSize(new Dimension(100, 15));
    lblExpiration.setHorizontalAlignment(SwingConstants.RIGHT);
    lblExpiration.setText("Expiration Date:  ");
    lblAccountID.setPreferredSize(new Dimension(100, 15));
    lblAccountID.setHorizontalAlignment(SwingConstants.RIGHT);
    lblAccountID.setText("Account ID:  ");
    // Fixed maximum sizes keep the ID and expiration fields from stretching in their box rows. The
    // name field has no maximum, so it may grow wider.
    tbAccountID.setMaximumSize(new Dimension(120, 20));
    tbAccountID.setPreferredSize(new Dimension(120, 20));
    tbAccountID.setEditable(false);
    tbAccountName.setEditable(false);
    tbExpiration.setMaximumSize(new Dimension(200, 20));
    tbExpiration.setPreferredSize(new Dimension(200, 20));
    tbExpiration.setEditable(false);
    getContentPane().setLayout(borderLayout2);
    jPanel1.setLayout(boxLayout21);
    jPanel2.setLayout(boxLayout22);
    jPanel3.setLayout(boxLayout23);
    jLabel1.setFont(new java.awt.Font("Dialog", 0, 10));
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText("This installation will expire on the above date.");
    jPanel8.setLayout(borderLayout1);
    setResizable(true);
    jTextArea1.setFont(new java.awt.Font("Dialog", 0, 11));
    // Non-opaque and read-only, the text area acts as a wrapped label on the dialog background.
    // Word wrap breaks lines at word boundaries.
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1.setMargin(new Insets(20, 0, 20, 0));
    jTextArea1.setText("Below is your online school account access information.  You will need to give this information to your students if you want them to be able to access the online features on their student edition.");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    centerPanel.setBorder(border2);
    // This preferred size largely sets the packed size of the dialog's centre.
    centerPanel.setPreferredSize(new Dimension(400, 225));
    jPanel1.add(lblAccountName, null);
    jPanel1.add(tbAccountName, null);
    jPanel2.add(lblAccountID, null);
    jPanel2.add(tbAccountID, null);
    // The empty panels after the ID and expiration fields sit at the end of their rows, beside the
    // fields.
    jPanel2.add(jPanel5, null);
    jPanel3.add(lblExpiration, null);
    jPanel3.add(tbExpiration, null);
    jPanel3.add(jPanel6, null);
    // Nesting jPanel7 at EAST inside the SOUTH panel places Done at the bottom right.
    getContentPane().add(jPanel8, BorderLayout.SOUTH);
    jPanel8.add(jPanel7, BorderLayout.EAST);
    jPanel7.add(btnDone, null);
    centerPanel.add(lblSuccess, null);
    centerPanel.add(jTextArea1, null);
    centerPanel.add(jPanel1, null);
    centerPanel.add(jPanel2, null);
    centerPanel.add(jPanel3, null);
    centerPanel.add(jLabel1, null);
    getContentPane().add(centerPanel, BorderLayout.CENTER);
  }

  /**
   * The fields must be filled before super.show(), because for this modal dialog that call does
   * not return until the dialog is hidden.
   */
  public void show()
  {
    tbAccountName.setText(settings.getHomeAccountName());
    tbAccountID.setText(settings.getHomeAccountID());
    String exp = settings.getExpirationDate();
    // An empty expiration from Settings is shown as "no expiration" instead of a blank field.
    if (exp.length() == 0) exp = "no expiration";
    tbExpiration.setText(exp);

    super.show();
  }

  void btnDone_actionPerformed(ActionEvent e)
  {
    // The reminder is modal and parented to this dialog, so it is dismissed before the dialog
    // hides. hide() then releases the caller blocked in show().
    if (settings.isSecuritySet(Settings.REQUIRED_CD_TO_INSTALL))
    {
      JOptionPane.showMessageDialog(this, "KEEP YOUR ORIGINAL INSTALLER CD!  You will need it should you ever need to re-install.");
    }
    hide();
  }

}
