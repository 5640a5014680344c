/*
 * A modal registration dialog collects owner details, checks the typed serial number against the
 * product code, the VAR and a trailing check key, and emails the form through a Mailer. Its three
 * tabs (form, transmit, finish) are disabled for clicking, so code moves between them by index.
 * The Settings constructor fills the computer ID and a serial prefix, restores saved fields from
 * the "Registration" section, and registers one MailerListener. That listener drives the progress
 * label and chooses the success or failure card on the finish tab. The listener is dropped when
 * the window closes or Cancel is pressed.
 */
package pymo.security;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import pymo.mailer.Mail;
import pymo.mailer.Mailer;
import pymo.mailer.MailerEvent;
import pymo.mailer.MailerListener;

import drasanor.toolkit.KeyCodeFactory;
import drasanor.toolkit.Utils;

public class Registrar extends JDialog
{
  /**
   * Parent for the invalid-serial message box; only the Settings constructor assigns it.
   */
  Frame frame;
  /**
   * Settings and mailer stay null unless the Settings constructor is used, and every method that
   * reads or saves fields or sends mail needs them.
   */
  Settings settings;
  Mailer mailer;

  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel panelBottom = new JPanel();
  JPanel panelDescription = new JPanel();
  JPanel panelRegister = new JPanel();
  JTextArea jTextArea1 = new JTextArea();
  BorderLayout borderLayout2 = new BorderLayout();
  Border border1;
  JPanel jPanel1 = new JPanel();
  JButton btnRegister = new JButton();
  JButton btnCancel = new JButton();
  BorderLayout borderLayout3 = new BorderLayout();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel ownerPanel = new JPanel();
  JLabel jLabel1 = new JLabel();
  JTextField tbOwnerName = new JTextField();
  JPanel contactPanel = new JPanel();
  JLabel jLabel2 = new JLabel();
  JTextField tbContact = new JTextField();
  JPanel cityStateZipPanel = new JPanel();
  JLabel jLabel3 = new JLabel();
  JTextField tbCity = new JTextField();
  JTextField tbState = new JTextField();
  JTextField tbZIP = new JTextField();
  JLabel jLabel4 = new JLabel();
  JTextField tbCID = new JTextField();
  JPanel snPanel = new JPanel();
  JLabel jLabel5 = new JLabel();
  JTextField tbSN = new JTextField();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  BoxLayout2 boxLayout22 = new BoxLayout2();
  BoxLayout2 boxLayout23 = new BoxLayout2();
  BoxLayout2 boxLayout25 = new BoxLayout2();
  JPanel phonePanel = new JPanel();
  JLabel jLabel6 = new JLabel();
  JTextField tbPhoneNumber = new JTextField();
  BoxLayout2 boxLayout26 = new BoxLayout2();
  JPanel emailPanel = new JPanel();
  JLabel jLabel7 = new JLabel();
  JTextField tbEMail = new JTextField();
  BoxLayout2 boxLayout27 = new BoxLayout2();
  JPanel panelSchoolDesc = new JPanel();
  JPanel jPanel3 = new JPanel();
  JLabel jLabel8 = new JLabel();
  BoxLayout2 boxLayout28 = new BoxLayout2();
  JPanel jPanel2 = new JPanel();
  JPanel panelEMailDesc = new JPanel();
  JPanel jPanel5 = new JPanel();
  JLabel jLabel9 = new JLabel();
  JPanel jPanel6 = new JPanel();
  BoxLayout2 boxLayout29 = new BoxLayout2();
  Border border2;
  Border border3;
  Border border4;
  Border border5;
  Border border6;
  Border border7;
  Border border8;
  JPanel addressPanel = new JPanel();
  JLabel jLabel10 = new JLabel();
  JTextField tbAddress = new JTextField();
  BoxLayout2 boxLayout24 = new BoxLayout2();
  Border border9;
  JPanel emailApprovePanel = new JPanel();
  JPanel jPanel7 = new JPanel();
  JCheckBox cbEMail = new JCheckBox();
  BoxLayout2 boxLayout210 = new BoxLayout2();
  Border border10;
  JLabel jLabel11 = new JLabel();
  JTextField tbCountry = new JTextField();
  JTabbedPane tab = new JTabbedPane();
  Border border11;
  JPanel panelEMail = new JPanel();
  JPanel panelVerify = new JPanel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  JLabel lblProgress = new JLabel();
  JProgressBar progressBar = new JProgressBar();
  Border border12;
  Border border13;

  /**
   * Kept so that the same instance can later be passed to removeListener; it is reset to null
   * after removal.
   */
  MailerListener listener = null;
  JPanel panelRegButton = new JPanel();
  /**
   * Switches panelVerify between the "success" and "failure" cards; the names must match the
   * strings given to show().
   */
  CardLayout cardLayout1 = new CardLayout();
  JPanel panelSuccess = new JPanel();
  JPanel panelFailure = new JPanel();
  JLabel jLabel12 = new JLabel();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  JPanel jPanel4 = new JPanel();
  JTextArea tbErrorMsg = new JTextArea();
  BorderLayout borderLayout4 = new BorderLayout();
  Border border14;
  Border border15;
  JPanel jPanel8 = new JPanel();
  JTextArea jTextArea2 = new JTextArea();
  Border border16;
  BorderLayout borderLayout6 = new BorderLayout();
  Border border17;
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  JPanel jPanel9 = new JPanel();
  JButton btnTryAgain = new JButton();
  BorderLayout borderLayout5 = new BorderLayout();
  Border border18;

  /**
   * Builds the widget tree, then forces 650x500 after pack(), so the fixed size wins over the
   * packed size. An exception from initComponents is only printed, and the dialog is still
   * returned.
   */
  public Registrar(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      initComponents();
      pack();
      this.setSize(new Dimension(650,500));
      Utils.centerDialog(frame, this);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * No owner, empty title, non-modal, and no Settings or Mailer, so registration actions cannot
   * run on this instance.
   */
  public Registrar()
  {
    this(null, "", false);
  }

  public Registrar(Frame frame, Settings settings)
  {
    // The title is the application name plus " Registration", and the dialog is always modal here.
    this(frame, settings.getApplicationName()+" Registration", true);
    this.settings = settings;
    this.frame = frame;
    mailer = new Mailer(settings);
    // Turns on window events so processWindowEvent sees WINDOW_CLOSING and can drop the mailer
    // listener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    // The computer ID field was made read-only in initComponents, so this value is what gets
    // mailed.
    tbCID.setText(KeyCodeFactory.getRealComputerID());
    // Replaces the placeholder serial with the product code, a dash, the VAR and a dash, leaving
    // the user to type the rest; isValidSerialNumber later expects exactly this prefix shape.
    tbSN.setText(settings.getProdCode()+'-'+settings.getVAR()+'-');

    // Saved fields are restored before the listener exists, so nothing here triggers mail events.
    loadRegistration();
    installMailerListener();
  }

  /**
   * Builds the layout: the form panel, the transmit panel with label and progress bar, and the
   * finish panel holding the two cards. Style constants used here are the standard Swing ones:
   * horizontal alignment 4 is RIGHT and 0 is CENTER, and font style 1 is BOLD, 2 is ITALIC and 0
   * is PLAIN.
   */
  private void initComponents() throws Exception
  {
    border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(5,5,5,5));
    border2 = BorderFactory.createEmptyBorder(0,0,5,0);
    border3 = BorderFactory.createEmptyBorder(5,0,0,0);
    border4 = BorderFactory.createEmptyBorder();
    border5 = BorderFactory.createEmptyBorder();
    border6 = BorderFactory.createEmptyBorder(0,0,5,0);
    border7 = BorderFactory.createEmptyBorder(10,10,10,10);
    border8 = BorderFactory.createEmptyBorder(5,5,5,5);
    border9 = BorderFactory.createEmptyBorder();
    border10 = BorderFactory.createEmptyBorder(30,0,5,0);
    border11 = BorderFactory.createEmptyBorder(10,0,0,0);
    border12 = BorderFactory.createEmptyBorder(10,30,10,30);
    border13 = BorderFactory.createEmptyBorder(0,0,20,0);
    border14 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(10,10,10,10));
    border15 = BorderFactory.createEmptyBorder(20,20,20,20);
    border16 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(10,10,10,10));
    border17 = BorderFactory.createEmptyBorder(10,10,10,10);
    border18 = BorderFactory.createEmptyBorder(5,0,0,0);
    panel1.setLayout(borderLayout1);
    jTextArea1.setFont(new Font("Dialog", 1, 12));
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1.setText("Fill in this form to register online and receive your Activation Code by email.  Your registration will be processed by the next working day.");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    panelDescription.setLayout(borderLayout2);
    panelDescription.setBackground(Color.lightGray);
    panelDescription.setBorder(border1);
    btnRegister.setText("Send This Registration to Brightleaf Software");
    btnRegister.addActionListener(new Registrar_btnRegister_actionAdapter(this));
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new Registrar_btnCancel_actionAdapter(this));
    panelBottom.setLayout(borderLayout3);
    panelRegister.setLayout(verticalFlowLayout1);
    jLabel1.setPreferredSize(new Dimension(100, 15));
    jLabel1.setHorizontalAlignment(4);
    jLabel1.setText("School Name:  ");
    jLabel2.setPreferredSize(new Dimension(100, 15));
    jLabel2.setHorizontalAlignment(4);
    jLabel2.setText("Contact:  ");
    jLabel3.setPreferredSize(new Dimension(100, 15));
    jLabel3.setHorizontalAlignment(4);
    jLabel3.setText("City/State/ZIP:  ");
    jLabel4.setPreferredSize(new Dimension(100, 15));
    jLabel4.setHorizontalAlignment(4);
    jLabel4.setText("Computer ID:  ");
    jLabel5.setPreferredSize(new Dimension(100, 15));
    jLabel5.setHorizontalAlignment(4);
    jLabel5.setText("Serial Number:  ");
    ownerPanel.setLayout(boxLayout21);
    contactPanel.setLayout(boxLayout22);
    cityStateZipPanel.setLayout(boxLayout23);
    snPanel.setLayout(boxLayout25);
    jLabel6.setPreferredSize(new Dimension(100, 15));
    jLabel6.setHorizontalAlignment(4);
    jLabel6.setText("Phone Number:  ");
    phonePanel.setLayout(boxLayout26);
    // Placeholder only; the Settings constructor overwrites it with the real prefix.
    tbSN.setText("ipsm-demo-00000-xov");
    // Width is capped at 50 while the height may grow to Integer.MAX_VALUE, so the box layout
    // gives the spare width to the serial field instead.
    tbCID.setMaximumSize(new Dimension(50, 2147483647));
    tbCID.setPreferredSize(new Dimension(50, 20));
    tbCID.setEditable(false);
    tbCID.setText("");
    tbState.setMaximumSize(new Dimension(100, 2147483647));
    tbState.setPreferredSize(new Dimension(100, 20));
    tbZIP.setMaximumSize(new Dimension(80, 2147483647));
    tbZIP.setPreferredSize(new Dimension(80, 20));
    jLabel7.setPreferredSize(new Dimension(100, 15));
    jLabel7.setHorizontalAlignment(4);
    jLabel7.setText("E-mail Address:  ");
    emailPanel.setLayout(boxLayout27);
    jLabel8.setFont(new Font("Dialog", 2, 11));
    jLabel8.setText("School information is important for setting up an online school account properly.");
    panelSchoolDesc.setLayout(boxLayout28);
    jPanel3.setMaximumSize(new Dimension(100, 32767));
    jPanel3.setPreferredSize(new Dimension(100, 10));
    jLabel9.setFont(new Font("Dialog", 2, 11));
    jLabel9.setText("E-Mail is important for sending you the activation code.");
    panelEMailDesc.setLayout(boxLayout29);
    jPanel5.setMaximumSize(new Dimension(100, 32767));
    jPanel5.setPreferredSize(new Dimension(100, 10));
    panelSchoolDesc.setBorder(border2);
    contactPanel.setBorder(border3);
    panelEMailDesc.setBorder(border6);
    panelRegister.setBorder(border7);
    panel1.setBorder(border8);
    jLabel10.setPreferredSize(new Dimension(100, 15));
    jLabel10.setHorizontalAlignment(4);
    jLabel10.setText("Address:  ");
    addressPanel.setLayout(boxLayout24);
    cbEMail.setFont(new Font("Dialog", 0, 11));
    cbEMail.setSelected(true);
    cbEMail.setText("e-Mail me with notices for updates and special enhancements.");
    emailApprovePanel.setLayout(boxLayout210);
    jPanel7.setMaximumSize(new Dimension(100, 32767));
    jPanel7.setPreferredSize(new Dimension(100, 10));
    snPanel.setBorder(border10);
    jLabel11.setPreferredSize(new Dimension(100, 15));
    jLabel11.setHorizontalAlignment(4);
    jLabel11.setText("Country:  ");
    tbCountry.setMaximumSize(new Dimension(125, 2147483647));
    tbCountry.setPreferredSize(new Dimension(125, 20));
    ownerPanel.setBorder(border11);
    // Placement 2 is JTabbedPane.LEFT. The pane is disabled on the next line so the user cannot
    // jump between tabs.
    tab.setTabPlacement(2);
    tab.setEnabled(false);
    panelEMail.setLayout(verticalFlowLayout2);
    lblProgress.setHorizontalAlignment(0);
    lblProgress.setText("...");
    verticalFlowLayout2.setAlignment(1);
    verticalFlowLayout2.setVgap(20);
    panelEMail.setBorder(border12);
    emailApprovePanel.setBorder(border13);
    phonePanel.setBorder(null);
    cityStateZipPanel.setBorder(null);
    addressPanel.setBorder(null);
    panelVerify.setLayout(cardLayout1);
    jLabel12.setHorizontalAlignment(0);
    jLabel12.setText("Your registration was not sent.");
    panelFailure.setLayout(verticalFlowLayout3);
    verticalFlowLayout3.setAlignment(1);
    verticalFlowLayout3.setVgap(20);
    tbErrorMsg.setFont(new Font("Dialog", 1, 12));
    tbErrorMsg.setOpaque(false);
    tbErrorMsg.setEditable(false);
    tbErrorMsg.setText("");
    tbErrorMsg.setLineWrap(true);
    tbErrorMsg.setWrapStyleWord(true);
    jPanel4.setLayout(borderLayout4);
    jPanel4.setBorder(border14);
    panelFailure.setBorder(border15);
    verticalFlowLayout1.setVgap(1);
    panelSuccess.setLayout(verticalFlowLayout4);
    jTextArea2.setFont(new Font("Dialog", 1, 12));
    jTextArea2.setOpaque(false);
    jTextArea2.setEditable(false);
    jTextArea2.setLineWrap(true);
    jTextArea2.setWrapStyleWord(true);
    jPanel8.setBackground(Color.lightGray);
    jPanel8.setBorder(border16);
    jPanel8.setLayout(borderLayout6);
    panelSuccess.setBorder(border17);
    verticalFlowLayout4.setAlignment(1);
    btnTryAgain.setText("Try Again");
    btnTryAgain.addActionListener(new Registrar_btnTryAgain_actionAdapter(this));
    jPanel1.setLayout(borderLayout5);
    panelBottom.setBorder(border18);
    this.addWindowListener(new Registrar_this_windowAdapter(this));
    this.getContentPane().add(panel1);
    panel1.add(panelBottom, BorderLayout.SOUTH);
    panelBottom.add(jPanel1, BorderLayout.EAST);
    jPanel1.add(btnCancel, BorderLayout.CENTER);
    ownerPanel.add(jLabel1, null);
    ownerPanel.add(tbOwnerName, null);
    contactPanel.add(jLabel2, null);
    contactPanel.add(tbContact, null);
    cityStateZipPanel.add(jLabel3, null);
    cityStateZipPanel.add(tbCity, null);
    cityStateZipPanel.add(tbState, null);
    cityStateZipPanel.add(tbZIP, null);
    snPanel.add(jLabel5, null);
    snPanel.add(tbSN, null);
    snPanel.add(jLabel4, null);
    snPanel.add(tbCID, null);
    emailApprovePanel.add(jPanel7, null);
    emailApprovePanel.add(cbEMail, null);
    addressPanel.add(jLabel10, null);
    addressPanel.add(tbAddress, null);
    // This row carries the country field as well as the phone number.
    phonePanel.add(jLabel11, null);
    phonePanel.add(tbCountry, null);
    phonePanel.add(jLabel6, null);
    phonePanel.add(tbPhoneNumber, null);
    emailPanel.add(jLabel7, null);
    emailPanel.add(tbEMail, null);
    panelSchoolDesc.add(jPanel3, null);
    panelSchoolDesc.add(jLabel8, null);
    panelSchoolDesc.add(jPanel2, null);
    panelEMailDesc.add(jPanel5, null);
    panelEMailDesc.add(jLabel9, null);
    panelEMailDesc.add(jPanel6, null);
    panelDescription.add(jTextArea1, BorderLayout.CENTER);
    panel1.add(tab, BorderLayout.CENTER);
    // The tab order gives indices 0, 1 and 2, and every "index + 1" step elsewhere relies on it.
    tab.add(panelRegister, "Registration Form");
    tab.add(panelEMail, "Transmit");
    tab.add(panelVerify, "Finish");
    // Being the first card added, "success" shows by default until a mail result picks a card.
    panelVerify.add(panelSuccess, "success");
    panelSuccess.add(jPanel8, null);
    jPanel8.add(jTextArea2, BorderLayout.CENTER);
    panelEMail.add(lblProgress, null);
    panelEMail.add(progressBar, null);
    // The register button sits inside the form, while the bottom strip holds only Cancel, which
    // also serves as Done.
    panelRegButton.add(btnRegister, null);
    panelRegister.add(panelDescription, null);
    panelRegister.add(snPanel, null);
    panelRegister.add(ownerPanel, null);
    panelRegister.add(addressPanel, null);
    panelRegister.add(cityStateZipPanel, null);
    panelRegister.add(phonePanel, null);
    panelRegister.add(panelSchoolDesc, null);
    panelRegister.add(contactPanel, null);
    panelRegister.add(emailPanel, null);
    panelRegister.add(panelEMailDesc, null);
    panelRegister.add(emailApprovePanel, null);
    panelRegister.add(panelRegButton, null);
    panelVerify.add(panelFailure, "failure");
    panelFailure.add(jLabel12, null);
    panelFailure.add(jPanel4, null);
    jPanel4.add(tbErrorMsg, BorderLayout.CENTER);
    panelFailure.add(jPanel9, null);
    jPanel9.add(btnTryAgain, null);
  }

  /**
   * Creates the anonymous listener that maps Mailer events onto the dialog and registers it with
   * the mailer.
   */
  private void installMailerListener()
  {
    listener = new MailerListener()
    {
      public void mailAction(MailerEvent e)
      {
        // The event type is checked against each constant in turn, and only SENT changes the tab
        // or the saved settings.
        if (e.getType() == MailerEvent.ACTION_CONNECTING)
        {
          lblProgress.setText("Connecting to Brightleaf Software...");
        }
        if (e.getType() == MailerEvent.ACTION_CONNECTED)
        {
          lblProgress.setText("Connected...");
        }
        // Sending has no label of its own; mailProgress supplies the text while data is sent.
        if (e.getType() == MailerEvent.ACTION_SENDING)
        {
        }
        if (e.getType() == MailerEvent.ACTION_SENT)
        {
          lblProgress.setText("Your registration has been sent.");
          // The card is chosen before the tab changes, so the finish tab opens already showing the
          // success text.
          cardLayout1.show(panelVerify, "success");
          // Moves from transmit (1) to finish (2), since btnRegister already advanced from 0 to 1.
          tab.setSelectedIndex(tab.getSelectedIndex() + 1);
          btnCancel.setText("Done");
          // The message repeats the address from the email field, as it stands at send time, so
          // the user can see where the activation code will go.
          jTextArea2.setText(
              "Your email has been successfully transmitted to Brightleaf Software.\n\n"
              +"A Brightleaf Software technician will verify your registration and create an online school account for you.  Your activation code will be e-mailed to you at ("
              +tbEMail.getText()+") within one working day.  Until you receive your "
              +"activation code, your program will operate fully except for the online school account connection and printing.  "
              +"Your program will ask for an Activation Code each time it is started and you should click [Skip] until you receive the code.\n\n"
              +"Click [Done] to continue."
          );
          // Only a confirmed send sets the Sent flag and saves the settings. Field values stored
          // earlier by saveRegistration are written out by this same trySave call.
          settings.setBoolLine("Registration", "Sent", true);
          settings.trySave();
        }
      }

      // Upper-casing makes the match case-insensitive. For example, "Please specify a sender
      // address" gets the short email hint, while any other text is shown after "Error sending
      // email.".
      public void mailError(MailerEvent e)
      {
        if (e.getErrorMessage().toUpperCase().startsWith("PLEASE SPECIFY A SENDER"))
          tbErrorMsg.setText("You must enter a valid email address.");
        else
          tbErrorMsg.setText("Error sending email.\n"+e.getErrorMessage());
        cardLayout1.show(panelVerify, "failure");
        // Also moves forward from transmit (1) to finish (2), showing the failure card with Try
        // Again.
        tab.setSelectedIndex(tab.getSelectedIndex() + 1);
      }

      public void mailProgress(MailerEvent e)
      {
        // The maximum is set to 100 on each call, so getProgress() values are read as a
        // percentage, 0 to 100.
        lblProgress.setText("Sending your registration...");
        progressBar.setMaximum(100);
        progressBar.setValue(e.getProgress());
      }
    };
    mailer.addListener(listener);
  }

  /**
   * Detaches the listener so that later Mailer events no longer touch this dialog's widgets.
   */
  private void removeMailerListener()
  {
    mailer.removeListener(listener);
    listener = null;
  }

  /**
   * On WINDOW_CLOSING the listener is removed before default handling, which covers closing with
   * the title-bar button rather than Cancel.
   */
  protected void processWindowEvent(WindowEvent e)
  {
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      removeMailerListener();
    }
    super.processWindowEvent(e);
  }

  /**
   * Reads the same nine keys that saveRegistration writes, using "" when a key is absent.
   */
  private void loadRegistration()
  {
    tbOwnerName.setText(settings.getLine("Registration", "Owner", ""));
    tbAddress.setText(settings.getLine("Registration", "Address", ""));
    tbCity.setText(settings.getLine("Registration", "City", ""));
    tbState.setText(settings.getLine("Registration", "State", ""));
    tbZIP.setText(settings.getLine("Registration", "ZIP", ""));
    tbCountry.setText(settings.getLine("Registration", "Country", ""));
    tbPhoneNumber.setText(settings.getLine("Registration", "Phone", ""));
    tbContact.setText(settings.getLine("Registration", "Contact", ""));
    tbEMail.setText(settings.getLine("Registration", "EMail", ""));
  }

  /**
   * Writes the form into settings without calling trySave itself; the success handler saves them
   * to storage.
   */
  private void saveRegistration()
  {
    settings.setLine("Registration", "Owner", tbOwnerName.getText());
    settings.setLine("Registration", "Address", tbAddress.getText());
    settings.setLine("Registration", "City", tbCity.getText());
    settings.setLine("Registration", "State", tbState.getText());
    settings.setLine("Registration", "ZIP", tbZIP.getText());
    settings.setLine("Registration", "Country", tbCountry.getText());
    settings.setLine("Registration", "Phone", tbPhoneNumber.getText());
    settings.setLine("Registration", "Contact", tbContact.getText());
    settings.setLine("Registration", "EMail", tbEMail.getText());
  }

  /**
   * Splits the serial into a body and a four-character key, checks the body's prefixes, and
   * compares the key with KeyCodeFactory.makeKey of the body's character sum. The sum covers the
   * whole body, prefixes included, and is taken before any prefix is stripped.
   */
  private boolean isValidSerialNumber(String sn)
  {
    int chrSum;
    String testKey, testVar;
    int len = sn.length();
    // Overall length must be at least 14. With a VAR, the later checks raise the minimum to 18: a
    // body of 5 + 5 + 4 characters plus the 4-character key.
    if (len < 14)
      return false;
    // For a 20-character serial, keyStr is characters 16 to 19 and snStr is characters 0 to 15.
    String keyStr = sn.substring(len-4);
    String snStr = sn.substring(0, len-4);
    chrSum = KeyCodeFactory.charSum(snStr);
    // The serial arrives upper-cased and startsWith is case-sensitive, so the product code and VAR
    // stored in settings must be upper case to match.
    if (!snStr.startsWith(settings.getProdCode()))
      return false;
    // Drops exactly five characters, meant as the product code and its dash, whatever the product
    // code's real length is.
    snStr = snStr.substring(5);
    testVar = settings.getVAR();
    // With an empty VAR, no VAR segment is expected, and the body goes straight to the length
    // check.
    if (testVar.length() > 0)
    {
      if (!snStr.startsWith(testVar))
      {
        return false;
      }
      snStr = snStr.substring(5);
    }
    // Whatever follows the prefixes must be at least four characters.
    if (snStr.length() < 4)
      return false;
    // Zeros in the typed key are read as the letter O before the case-insensitive comparison, so
    // both spellings are accepted.
    keyStr = keyStr.replace('0','O');
    testKey = KeyCodeFactory.makeKey(chrSum);
    if (testKey.equalsIgnoreCase(keyStr))
      return true;
    return false;
  }

  /**
   * Upper-cased and trimmed once here, so validation, the subject and the mail body all use the
   * same form of the serial.
   */
  private String getSerialNumber()
  {
    return tbSN.getText().toUpperCase().trim();
  }

  /**
   * Builds a plain-text body of "key: value" lines joined by CRLF. A header line carries the
   * sender's address and the current time, formatted as a LONG date and a MEDIUM time in the
   * default locale.
   */
  private String buildMailMessage(String subject)
  {
    DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
    String mailUse = "yes";
    String lineFeed = "\r\n"; // CR:LF
    // email_use is "yes" unless the notice checkbox is cleared.
    if (!cbEMail.isSelected())
      mailUse = "no";

    String msg = "Auto-generated email from "+settings.getApplicationName()
       +" submitted by ("+tbEMail.getText()+") on ("+formatter.format(new Date(System.currentTimeMillis()))+")"+lineFeed
       +lineFeed+"form: IPSM.REG.01"+lineFeed+"subject: "+subject
       +lineFeed+"owner_name: "+tbOwnerName.getText()
       +lineFeed+"serial_number: "+getSerialNumber()
       +lineFeed+"computer_id: "+tbCID.getText()
       +lineFeed+"contact_name: "+tbContact.getText()
       +lineFeed+"address: "+tbAddress.getText()
       +lineFeed+"city: "+tbCity.getText()
       +lineFeed+"st: "+tbState.getText()
       +lineFeed+"zip: "+tbZIP.getText()
       +lineFeed+"country: "+tbCountry.getText()
       +lineFeed+"phone: "+tbPhoneNumber.getText()
       +lineFeed+"email: "+tbEMail.getText()
       +lineFeed+"email_use: "+mailUse;
    return msg;
  }

  /**
   * Fields are saved before validation, so the entries are kept in settings even when the serial
   * is rejected.
   */
  void btnRegister_actionPerformed(ActionEvent e)
  {
    saveRegistration();
    // A rejected serial leaves the dialog on the form tab with only an error box.
    if (!isValidSerialNumber(getSerialNumber()))
    {
      JOptionPane.showMessageDialog(frame, "The serial number is not valid.  Please try again.", "Registration", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Moves from the form (0) to transmit (1) before sending, so that progress events land on a
    // visible panel.
    tab.setSelectedIndex(tab.getSelectedIndex() + 1);
    // For an application named "X" and serial "ABC-1", the subject is "X Registration (SN:ABC-1)",
    // and the same text heads the body.
    String subject = settings.getApplicationName()+" Registration (SN:"+getSerialNumber()+")";
    Mail mail = new Mail();
    // The user's own address is the sender; an empty or bad one reaches mailError, where it is
    // turned into the email hint.
    mail.setFrom(tbEMail.getText());
    mail.setMessage(buildMailMessage(subject));
    mail.setSendTo(Constants.IPSM_REGISTER_ADDRESS);
    mail.setSubject(subject);
    mailer.send(mail);
  }

  /**
   * Handles both Cancel and, after a successful send, Done. It stops any send in progress,
   * detaches the listener and hides the dialog.
   */
  void btnCancel_actionPerformed(ActionEvent e)
  {
    mailer.cancel();
    removeMailerListener();
    this.hide();
  }

  /**
   * Returns to the form with the earlier entries still in place; the finish card is chosen again
   * by the next mail result.
   */
  void btnTryAgain_actionPerformed(ActionEvent e)
  {
    tab.setSelectedIndex(0);
  }

  /**
   * Focus goes to the serial field, whose prefix the constructor has already filled in.
   */
  void this_windowOpened(WindowEvent e)
  {
    tbSN.requestFocus();
  }
}
