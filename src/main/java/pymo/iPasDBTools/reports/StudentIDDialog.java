/*
 * Shows a modal notice with a student's generated ID and password, a note on where to find them
 * later, and a check box the caller can query. The base constructor stacks three text areas with
 * 20-pixel gaps over a footer holding the check box and an Exit button, then fixes the size at 400
 * by 250 and centers the dialog. The three-argument constructor fills in the credentials through
 * setInformation. Exit only hides the dialog, so isDontShowAgainSet still reads the check box
 * state after a modal show returns.
 */
package pymo.iPasDBTools.reports;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import drasanor.toolkit.Utils;

public class StudentIDDialog extends JDialog {
  JPanel mainPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JPanel footerPanel = new JPanel();
  JPanel bodyPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JButton btnExit = new JButton();
  JPanel checkBoxPanel = new JPanel();
  JCheckBox cbDontShowAgain = new JCheckBox();
  BorderLayout footerLayout = new BorderLayout();
  VerticalFlowLayout bodyLayout = new VerticalFlowLayout();
  JPanel introPanel = new JPanel();
  JTextArea introArea = new JTextArea();
  JPanel credentialsPanel = new JPanel();
  JTextArea credentialsArea = new JTextArea();
  JPanel notePanel = new JPanel();
  JTextArea noteArea = new JTextArea();
  BorderLayout introLayout = new BorderLayout();
  BorderLayout noteLayout = new BorderLayout();
  BorderLayout credentialsLayout = new BorderLayout();
  
  Border bodyBorder;
  
  public StudentIDDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      initComponents();
      pack();
      // The fixed 400 by 250 size replaces the size pack computed.
      setSize(new Dimension(400, 250));
      Utils.centerDialog(frame, this);
      
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public StudentIDDialog() {
    this(null, "", false);
  }
  
  public StudentIDDialog(Frame frame, String id, String pwd) {
    // The components are built in the delegated constructor, so credentialsArea exists before
    // setInformation replaces its text.
    this(frame, "iPAS Librarian", true);
    
    setInformation(id, pwd);
  }
  
  private void initComponents() throws Exception {
    bodyBorder = BorderFactory.createEmptyBorder(0,10,0,10);
    
    mainPanel.setLayout(mainLayout);
    btnExit.setText("Exit");
    // Exit clicks go through a separate adapter class that calls btnExit_actionPerformed.
    btnExit.addActionListener(new StudentIDDialog_btnExit_actionAdapter(this));
    cbDontShowAgain.setBorderPainted(false);
    cbDontShowAgain.setFocusPainted(false);
    cbDontShowAgain.setText("Don't show this again  today.");
    footerPanel.setLayout(footerLayout);
    bodyPanel.setLayout(bodyLayout);
    introArea.setFont(new java.awt.Font("Dialog", 0, 12));
    introArea.setOpaque(false);
    introArea.setEditable(false);
    introArea.setText("This student has been automatically assigned a unique iPAS Student ID and password.");
    introArea.setLineWrap(true);
    introArea.setWrapStyleWord(true);
    credentialsArea.setFont(new java.awt.Font("Dialog", 1, 12));
    credentialsArea.setOpaque(false);
    credentialsArea.setEditable(false);
    // Placeholder only; setInformation overwrites the whole text.
    credentialsArea.setText("ID\npassword\n");
    credentialsArea.setLineWrap(true);
    credentialsArea.setWrapStyleWord(true);
    noteArea.setFont(new java.awt.Font("Dialog", 0, 12));
    noteArea.setOpaque(false);
    noteArea.setEditable(false);
    noteArea.setText("This and other iPAS information for each student is found under the iPAS tab of the student record.  For convenience, a master list of IDs and passwords can be printed through iPAS reports.");
    noteArea.setLineWrap(true);
    noteArea.setWrapStyleWord(true);
    introPanel.setLayout(introLayout);
    notePanel.setLayout(noteLayout);
    credentialsPanel.setLayout(credentialsLayout);
    
    // The 20-pixel vertical gap separates the intro, credentials and note blocks.
    bodyLayout.setVgap(20);
    bodyPanel.setBorder(bodyBorder);
    
    this.getContentPane().add(mainPanel);
    mainPanel.add(footerPanel,  BorderLayout.SOUTH);
    footerPanel.add(checkBoxPanel,  BorderLayout.WEST);
    checkBoxPanel.add(cbDontShowAgain, null);
    footerPanel.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(btnExit, null);
    mainPanel.add(bodyPanel,  BorderLayout.CENTER);
    bodyPanel.add(introPanel, null);
    introPanel.add(introArea,  BorderLayout.CENTER);
    bodyPanel.add(credentialsPanel, null);
    credentialsPanel.add(credentialsArea,  BorderLayout.CENTER);
    bodyPanel.add(notePanel, null);
    notePanel.add(noteArea,  BorderLayout.CENTER);
  }
  
  /**
   * Builds two indented lines, e.g. id "A7" and pwd "x9" give "        iPAS Student ID:  A7" then
   * "        Password:  x9"; a null argument is appended as the text "null".
   */
  public void setInformation(String id, String pwd) {
    StringBuffer buf = new StringBuffer();
    
    buf.append("        iPAS Student ID:  ");
    buf.append(id);
    buf.append('\n');
    
    buf.append("        Password:  ");
    buf.append(pwd);
    
    credentialsArea.setText(buf.toString());
  }
  
  /**
   * Reads the check box directly, so the value reflects the user's choice even after the dialog
   * has been hidden.
   */
  public boolean isDontShowAgainSet() {
    return cbDontShowAgain.isSelected();
  }
  
  void btnExit_actionPerformed(ActionEvent e) {
    // Hiding the modal dialog returns control to the code that showed it.
    hide();
  }
}
