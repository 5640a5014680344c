/*
 * Shows a modal menu of four student reports, each a row with a button beside a wrapped
 * description, plus a Done button. Each button's adapter calls one handler here, and every report
 * handler hides this selector before opening the matching dialog. The setup instructions, progress
 * report and ID master list handlers first call isPrintAllowed, which reads the print restriction
 * from the database manager's settings and leaves the selector open when printing is barred. The
 * use log handler skips that check and passes only the frame.
 */
package pymo.iPasDBTools.reports;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import pymo.dataBases.DataBaseManager;
import pymo.security.Constants;
import pymo.security.FilePath;
import pymo.security.Settings;

import drasanor.toolkit.Utils;

public class IPasReportSelectorDialog extends JDialog {
  
  /**
   * Source of settings for isPrintAllowed and passed to three report dialogs; it and frame are set
   * only by the two-argument constructor, so the handlers depend on that constructor.
   */
  DataBaseManager dbManager;
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel topPanel = new JPanel();
  JPanel bottomPanel = new JPanel();
  JPanel centerPanel = new JPanel();
  JLabel lblIcon = new JLabel();
  BorderLayout borderLayout2 = new BorderLayout();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel pnlStudentInstructions = new JPanel();
  JButton btnProfile = new JButton();
  JTextArea jTextArea1 = new JTextArea();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  Border border1;
  Border border2;
  Border border3;
  JPanel jPanel1 = new JPanel();
  JButton btnDone = new JButton();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel pnlReportCard = new JPanel();
  JButton btnReport = new JButton();
  JTextArea jTextArea3 = new JTextArea();
  BoxLayout2 boxLayout22 = new BoxLayout2();
  Frame frame;
  JPanel pnlStudentHistory = new JPanel();
  JButton btnHistory = new JButton();
  JTextArea jTextArea4 = new JTextArea();
  BoxLayout2 boxLayout23 = new BoxLayout2();
  JPanel pnlPasswordList = new JPanel();
  JButton btnProfileList = new JButton();
  JTextArea jTextArea5 = new JTextArea();
  BoxLayout2 boxLayout24 = new BoxLayout2();
  JLabel jLabel1 = new JLabel();
  Border border4;

  /**
   * Packs and then forces a 500 by 450 size, so the packed size is replaced; centering comes after
   * setSize so it uses the final size. Exceptions are printed and the dialog may be left partly
   * built.
   */
  public IPasReportSelectorDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      initComponents();
      pack();
      setSize(new Dimension(500, 450));
      Utils.centerDialog(frame, this);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public IPasReportSelectorDialog() {
    this(null, "", false);
  }
  
  /**
   * Sets the icon and background after the base constructor has laid out and sized the dialog;
   * topPanel, bottomPanel and jPanel1 are made non-opaque in initComponents so the page color
   * shows through them.
   */
  public IPasReportSelectorDialog(Frame frame, DataBaseManager dbManager) {
    this(frame, "IPas Reports", true);
    this.dbManager = dbManager;
    this.frame = frame;
    lblIcon.setIcon(new ImageIcon(FilePath.toImages("logo.gray.animated.gif")));
    panel1.setBackground(Constants.DEFAULT_PAGE_BACKGROUND);
  }
  
  private void initComponents() throws Exception {
    border1 = BorderFactory.createEmptyBorder(0,15,0,15);
    // A lowered bevel around 10-pixel top and bottom and 20-pixel side padding frames the column
    // of report rows.
    border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(10,20,10,20));
    border3 = BorderFactory.createEmptyBorder(10,10,10,10);
    border4 = BorderFactory.createEmptyBorder(10,0,0,0);
    panel1.setLayout(borderLayout1);
    topPanel.setLayout(borderLayout2);
    lblIcon.setText("");
    centerPanel.setLayout(verticalFlowLayout1);
    btnProfile.setPreferredSize(new Dimension(200, 23));
    btnProfile.setFocusPainted(false);
    btnProfile.setText("Student Setup Instructions");
    btnProfile.addActionListener(new IPasReportSelectorDialog_btnProfile_actionAdapter(this));
    // Style 0 is plain; the description areas are non-editable and transparent so they read as
    // labels beside their buttons.
    jTextArea1.setFont(new Font("Dialog", 0, 11));
    jTextArea1.setOpaque(false);
    jTextArea1.setRequestFocusEnabled(true);
    jTextArea1.setEditable(false);
    jTextArea1.setMargin(new Insets(0, 15, 0, 0));
    jTextArea1.setSelectedTextColor(Color.black);
    jTextArea1.setText("Prints individual student instructions for setting up their iPAS to work with the online school account.");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    pnlStudentInstructions.setLayout(boxLayout21);
    centerPanel.setBorder(border2);
    verticalFlowLayout1.setAlignment(1);
    // Puts 15 pixels of vertical space between report rows.
    verticalFlowLayout1.setVgap(15);
    bottomPanel.setBorder(border4);
    bottomPanel.setOpaque(false);
    bottomPanel.setLayout(borderLayout3);
    pnlStudentInstructions.setOpaque(false);
    panel1.setBorder(border3);
    topPanel.setBorder(null);
    topPanel.setOpaque(false);
    btnDone.setText("Done");
    btnDone.addActionListener(new IPasReportSelectorDialog_btnDone_actionAdapter(this));
    jPanel1.setOpaque(false);
    btnReport.setPreferredSize(new Dimension(200, 23));
    btnReport.setFocusPainted(false);
    btnReport.setText("Student Progress Report");
    btnReport.addActionListener(new IPasReportSelectorDialog_btnReport_actionAdapter(this));
    jTextArea3.setFont(new Font("Dialog", 0, 11));
    jTextArea3.setOpaque(false);
    jTextArea3.setEditable(false);
    jTextArea3.setMargin(new Insets(0, 15, 0, 0));
    jTextArea3.setText("Prints a report card showing the results of assigned iPAS lessons.");
    jTextArea3.setLineWrap(true);
    jTextArea3.setWrapStyleWord(true);
    pnlReportCard.setLayout(boxLayout22);
    btnHistory.setPreferredSize(new Dimension(200, 23));
    btnHistory.setFocusPainted(false);
    btnHistory.setText("Student Use Log");
    btnHistory.addActionListener(new IPasReportSelectorDialog_btnHistory_actionAdapter(this));
    jTextArea4.setFont(new Font("Dialog", 0, 11));
    jTextArea4.setOpaque(false);
    jTextArea4.setEditable(false);
    jTextArea4.setMargin(new Insets(0, 15, 0, 0));
    jTextArea4.setText("Displays log of student assessment and the computers on which they were performed.  Useful to insure a student is performing their own lessons.");
    jTextArea4.setLineWrap(true);
    jTextArea4.setWrapStyleWord(true);
    pnlStudentHistory.setLayout(boxLayout23);
    btnProfileList.setPreferredSize(new Dimension(200, 23));
    // The action command differs from the label, but the adapter calls its handler directly and
    // never reads the command.
    btnProfileList.setActionCommand("Student Master List");
    btnProfileList.setFocusPainted(false);
    btnProfileList.setText("Student iPAS ID Master List");
    btnProfileList.addActionListener(new IPasReportSelectorDialog_btnProfileList_actionAdapter(this));
    jTextArea5.setFont(new Font("Dialog", 0, 11));
    jTextArea5.setOpaque(false);
    jTextArea5.setEditable(false);
    jTextArea5.setMargin(new Insets(0, 15, 0, 0));
    jTextArea5.setText("Displays and prints a master list of students with their Student ID's and Password's.");
    jTextArea5.setLineWrap(true);
    jTextArea5.setWrapStyleWord(true);
    pnlPasswordList.setLayout(boxLayout24);
    // Style 1 is bold, for the heading beside the logo.
    jLabel1.setFont(new Font("Dialog", 1, 12));
    jLabel1.setText("    Special iPAS Reports");
    pnlStudentHistory.add(btnHistory, null);
    pnlStudentHistory.add(jTextArea4, null);
    pnlPasswordList.add(btnProfileList, null);
    pnlPasswordList.add(jTextArea5, null);
    getContentPane().add(panel1);
    panel1.add(topPanel, BorderLayout.NORTH);
    topPanel.add(lblIcon, BorderLayout.WEST);
    topPanel.add(jLabel1, BorderLayout.CENTER);
    panel1.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(jPanel1, BorderLayout.EAST);
    jPanel1.add(btnDone, null);
    panel1.add(centerPanel, BorderLayout.CENTER);
    pnlStudentInstructions.add(btnProfile, null);
    pnlStudentInstructions.add(jTextArea1, null);
    pnlReportCard.add(btnReport, null);
    pnlReportCard.add(jTextArea3, null);
    // Rows stack top to bottom in the order added here: setup instructions, progress report, use
    // log, master list.
    centerPanel.add(pnlStudentInstructions, null);
    centerPanel.add(pnlReportCard, null);
    centerPanel.add(pnlStudentHistory, null);
    centerPanel.add(pnlPasswordList, null);
  }

  /**
   * Returns false after telling the user, in a message box naming the application, that printing
   * is restricted; the calling handler then returns without hiding the selector, so another report
   * can be picked. Calling it with a null dbManager throws.
   */
  private boolean isPrintAllowed(){
    Settings settings = dbManager.getSettings();
    if(settings.isRestrictionSet(Settings.PRINT_RESTRICTION)){
      JOptionPane.showMessageDialog(frame, new StringBuffer().
          append("This installation of ").
          append(settings.getApplicationName()).
          append(" is restricted from printing.").toString());
      return false;
    }
    return true;
  }

  /**
   * Hides without disposing, which ends a modal show() that opened this selector.
   */
  void btnDone_actionPerformed(ActionEvent e) {
    hide();
  }

  /**
   * The check runs before hide, so a refused print leaves the selector visible; the report dialog
   * is created only after hiding.
   */
  void btnProfile_actionPerformed(ActionEvent e) {
    if(!isPrintAllowed()) return;
    hide();
    new StudentSetupReport(frame, dbManager).show();
  }

  void btnReport_actionPerformed(ActionEvent e) {
    if(!isPrintAllowed()) return;
    hide();
    new IPasStudentReportCard(frame, dbManager).show();
  }

  /**
   * The use log isn't gated by the print restriction and is opened with the frame alone.
   */
  void btnHistory_actionPerformed(ActionEvent e) {
    hide();
    new StudentHistoryDialog(frame).show();
  }

  void btnProfileList_actionPerformed(ActionEvent e) {
    if(!isPrintAllowed()) return;
    hide();
    new StudentListDialog(frame, dbManager).show();
  }
}
