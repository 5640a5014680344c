/*
 * Builds a printable student setup sheet: a header with a logo, two title lines, the student name
 * and the database title, above an editor pane that shows an HTML page. The full constructor first
 * runs the layout setup through the no-argument constructor. It then stores the settings and
 * credentials, and only then calls generateReport, which fills a template and writes a temporary
 * file per student, followed by displayReport, which loads that file. Both steps need userID and
 * settings to be set before they run. An IOException from either step shows one message dialog
 * instead of the report.
 */
package pymo.iPasDBTools.reports;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SystemColor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import pymo.security.Settings;

public class ProfileReportPanel extends JPanel {
  Settings settings;
  
  String userID;
  String userPassword;
  boolean includePassword;
  
  BorderLayout mainLayout = new BorderLayout();
  JPanel headerPanel = new JPanel();
  BorderLayout headerLayout = new BorderLayout();
  JLabel lblName = new JLabel();
  
  Border lineBorder;
  Border paddedLineBorder;
  Border emptyBorder;
  Border headerBorder;
  
  JEditorPane textPane = new JEditorPane();
  Frame frame;
  JPanel rightPanel = new JPanel();
  JLabel lblDataBase = new JLabel();
  VerticalFlowLayout rightLayout = new VerticalFlowLayout();
  JPanel titlePanel = new JPanel();
  JPanel logoPanel = new JPanel();
  JLabel lblLogo = new JLabel();
  /**
   * The icon path is relative to the working directory, like the template and the temporary files.
   */
  ImageIcon icon = new ImageIcon("lib/reports/Student Setup/logo.png");
  JLabel titleLabel1 = new JLabel();
  JLabel titleLabel2 = new JLabel();
  VerticalFlowLayout titleLayout = new VerticalFlowLayout();
  
  public ProfileReportPanel() {
    try {
      jbInit();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public ProfileReportPanel(Frame frame, Settings settings, String dataBaseTitle, String userName, String userID, String userPassword, boolean includePassword) {
    // jbInit runs here, so the placeholder texts it sets ("Student Name", "Group") are replaced by
    // the setText calls below.
    this();
    
    this.frame = frame;
    this.settings = settings;
    
    this.userID = userID;
    this.userPassword = userPassword;
    this.includePassword = includePassword;
    
    lblName.setText(userName);
    lblDataBase.setText(dataBaseTitle);
    
    // generateReport must finish first because displayReport loads the file it writes; if the
    // template read fails, displayReport is skipped and the pane keeps its "..." text.
    try {
      generateReport();
      displayReport();
      
    } catch(IOException ex) {
      JOptionPane.showMessageDialog(frame, "Unable to find Student Report template.");
    }
  }
  
  void jbInit() throws Exception {
    lineBorder = BorderFactory.createLineBorder(SystemColor.controlText, 1);
    paddedLineBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1), BorderFactory.createEmptyBorder(10,10,10,10));
    emptyBorder = BorderFactory.createEmptyBorder(4,4,4,4);
    headerBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 2), BorderFactory.createEmptyBorder(4,4,4,4));
    
    this.setLayout(mainLayout);
    headerPanel.setLayout(headerLayout);
    lblName.setFont(new java.awt.Font("Dialog", 1, 16));
    lblName.setOpaque(false);
    lblName.setPreferredSize(new Dimension(200, 21));
    lblName.setHorizontalAlignment(SwingConstants.RIGHT);
    lblName.setText("Student Name");
    headerPanel.setBorder(headerBorder);
    headerPanel.setOpaque(false);
    this.setBackground(Color.white);
    this.setBorder(emptyBorder);
    this.setOpaque(true);
    this.setPreferredSize(new Dimension(585, 770));
    lblDataBase.setFont(new java.awt.Font("Dialog", 1, 16));
    lblDataBase.setHorizontalAlignment(SwingConstants.RIGHT);
    lblDataBase.setText("Group");
    rightPanel.setLayout(rightLayout);
    rightPanel.setOpaque(false);
    textPane.setText("...");
    lblLogo.setIcon(icon);
    lblLogo.setText("");
    titlePanel.setOpaque(false);
    titlePanel.setPreferredSize(new Dimension(250, 42));
    titlePanel.setLayout(titleLayout);
    logoPanel.setOpaque(false);
    titleLabel1.setFont(new java.awt.Font("Dialog", 1, 16));
    titleLabel1.setText("Student iPAS Interactive");
    titleLabel2.setFont(new java.awt.Font("Dialog", 1, 16));
    titleLabel2.setText("Setup Instructions");
    rightLayout.setAlignment(1);
    rightLayout.setVgap(0);
    titleLayout.setAlignment(1);
    titleLayout.setVgap(0);
    
    this.add(headerPanel, BorderLayout.NORTH);
    headerPanel.add(rightPanel, BorderLayout.EAST);
    rightPanel.add(lblName, null);
    rightPanel.add(lblDataBase, null);
    headerPanel.add(titlePanel, BorderLayout.CENTER);
    titlePanel.add(titleLabel1, null);
    titlePanel.add(titleLabel2, null);
    headerPanel.add(logoPanel, BorderLayout.WEST);
    logoPanel.add(lblLogo, null);
    this.add(textPane,  BorderLayout.CENTER);
  }
  
  // Fills the HTML template with account and student details and writes it to a temporary file
  private void generateReport() throws IOException {
    File file = new File("lib/reports/Student Setup/Report.html");
    String html;
    FileInputStream input;
    byte[] bytes;
    // The template's byte length sizes the buffer; a missing file gives length 0, but the
    // FileInputStream below then throws FileNotFoundException, which the constructor catches.
    int len = new Long(file.length()).intValue();
    
    input = new FileInputStream(file);
    bytes = new byte[len];
    input.read(bytes);
    // Decodes with the platform default charset, the same one getBytes uses when the result is
    // written back.
    html = new String(bytes);
    
    // replace substitutes values literally, so a '$' or '\' in a value is kept as written.
    html = html.replace("SchoolAccountName", settings.getHomeAccountName());
    
    // An empty server ID leaves the account ID alone; otherwise it is prefixed, e.g. server "S1"
    // and account "42" give "S1-42".
    if (settings.getServerID().length() == 0) {
      html = html.replace("SchoolAccountID", settings.getHomeAccountID());
    } else {
      html = html.replace("SchoolAccountID", settings.getServerID() + '-' + settings.getHomeAccountID());
    }
    html = html.replace("StudentID", userID);
    
    // When includePassword is false the real password never reaches the file; every
    // "StudentPassword" occurrence becomes "(not printed)".
    if (includePassword) {
      html = html.replace("StudentPassword", userPassword);
      
    } else {
      html = html.replaceAll("StudentPassword", "(not printed)");
    }
    
    // userID in the name keeps each student's output separate, e.g. "1234" gives temp.1234.html;
    // deleteOnExit removes it when the JVM exits normally.
    file = new File("lib/reports/Student Setup/temp." + userID + ".html");
    file.deleteOnExit();
    
    FileOutputStream output = new FileOutputStream(file);
    output.write(html.getBytes());
    output.close();
  }
  
  private void displayReport() throws IOException {
    // This URL must name the same file generateReport writes, resolved against the working
    // directory.
    textPane.setPage("file:lib/reports/Student Setup/temp." + userID + ".html");
  }
}
