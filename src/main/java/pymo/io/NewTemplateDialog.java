/*
 * Asks for a description for a new template built from the front database, and refuses one that
 * matches an existing template title. The constructor that takes the manager builds and centres
 * the widgets, then stores the manager and the parent frame. It reads every template header title
 * in the templates directory into a list and shows the front database's title in a read-only
 * field. On Okay, the typed description is compared case-insensitively with that list, and the
 * user's answer decides whether the dialog closes with okayClicked set, stays open, or closes as a
 * cancel. Callers check okayClicked and then read getDescription.
 */
package pymo.io;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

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

import pymo.dataBases.DataBaseManager;
import pymo.security.Constants;
import pymo.security.FilePath;

import drasanor.toolkit.Utils;

/**
 * Dialog for entering the description of a new template to create.
 */
public class NewTemplateDialog extends JDialog {
  /**
   * True only when Okay closed the dialog with a description that matched no existing template
   * title.
   */
  public boolean okayClicked = false;

  private JPanel mainPanel = new JPanel();
  private JTextField descriptionField = new JTextField();
  private JButton okayButton = new JButton();
  private JButton cancelButton = new JButton();
  private DataBaseManager dbManager;
  /**
   * Titles read from each template file's header; loadDescriptions refills it and isDuplicate
   * consults it.
   */
  private Vector descriptions = new Vector();
  /**
   * Assigned after the base constructor runs but before loadDescriptions, so error and confirm
   * boxes get this frame as their parent. With the three-argument constructor it stays null.
   */
  private Frame parentFrame;
  JPanel bottomPanel = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JLabel jLabel1 = new JLabel();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  JPanel jPanel1 = new JPanel();
  JTextArea jTextArea1 = new JTextArea();
  BorderLayout borderLayout2 = new BorderLayout();
  Border border1;
  Border border2;
  JPanel jPanel4 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  FlowLayout flowLayout1 = new FlowLayout();
  Border border3;
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  JLabel jLabel2 = new JLabel();
  JTextField tbDataBase = new JTextField();
  JPanel jPanel7 = new JPanel();
  BoxLayout2 boxLayout22 = new BoxLayout2();
  JPanel jPanel8 = new JPanel();
  JPanel jPanel9 = new JPanel();
  BoxLayout2 boxLayout23 = new BoxLayout2();
  JTextArea jTextArea2 = new JTextArea();


  public NewTemplateDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    try {
      // The dialog is never packed; initComponents gives it a fixed size instead. Exceptions are
      // printed and swallowed.
      initComponents();
      Utils.centerDialog(parent, this);
    }
    catch (Exception e) {e.printStackTrace();}
  }

  public NewTemplateDialog() {this(null, "", false);}

  public NewTemplateDialog (Frame parent, DataBaseManager dbManager) {
    this(parent, "Create a Template", true);
    // dbManager and parentFrame must be assigned before loadDescriptions and the title lookup
    // below, because those steps use them.
    this.dbManager = dbManager;
    parentFrame = parent;
    loadDescriptions();
    // Assumes the manager has a front database. This field is read-only and only shows which
    // database the template comes from.
    tbDataBase.setText(dbManager.getFrontDataBase().getHeader().getTitle());
  }

  private void initComponents() throws Exception {
    border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(1,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(10,10,10,10));
    border2 = BorderFactory.createEmptyBorder(10,10,10,10);
    // The size is fixed at 541 by 301 because pack is never called for this dialog.
    this.setSize(new Dimension(541, 301));
    mainPanel.setLayout(borderLayout1);
    okayButton.setPreferredSize(new Dimension(80, 23));
    okayButton.setText("Okay");
    okayButton.addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          btnOkay_actionPerformed(e);
        }
      }
    );
    cancelButton.setPreferredSize(new Dimension(80, 23));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          btnCancel_actionPerformed(e);
        }
      }
    );
    jPanel3.setLayout(verticalFlowLayout1);
    jLabel1.setMinimumSize(new Dimension(100, 15));
    jLabel1.setPreferredSize(new Dimension(100, 15));
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel1.setText("Template Title: ");
    // The width is held at 150 while the maximum height is Integer.MAX_VALUE, so the box layout
    // can stretch the field only vertically.
    descriptionField.setMaximumSize(new Dimension(150, 2147483647));
    descriptionField.setMinimumSize(new Dimension(150, 20));
    descriptionField.setPreferredSize(new Dimension(150, 20));
    jPanel2.setLayout(boxLayout21);
    jTextArea1.setFont(new java.awt.Font("Dialog", 0, 12));
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1.setText("This creates a template of the currently displayed database.  Templates are useful for saving the field layout of a database.  You can then use the template to create a new database with the same field layout. ");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    jPanel1.setLayout(borderLayout2);
    jPanel1.setBorder(border1);
    mainPanel.setBorder(border2);
    verticalFlowLayout1.setAlignment(FlowLayout.CENTER);
    bottomPanel.setLayout(borderLayout3);
    jPanel4.setLayout(flowLayout1);
    jLabel2.setMinimumSize(new Dimension(100, 15));
    jLabel2.setPreferredSize(new Dimension(100, 15));
    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText("Database: ");
    tbDataBase.setMaximumSize(new Dimension(150, 2147483647));
    tbDataBase.setPreferredSize(new Dimension(150, 20));
    tbDataBase.setEditable(false);
    jPanel6.setLayout(boxLayout22);
    jPanel8.setLayout(boxLayout23);
    jTextArea2.setWrapStyleWord(true);
    jTextArea2.setLineWrap(true);
    jTextArea2.setText("This is the template's description that appears in the list of templates to select from when making a new database.");
    jTextArea2.setEditable(false);
    jTextArea2.setOpaque(false);
    jTextArea2.setFont(new java.awt.Font("SansSerif", 0, 10));
    jPanel9.setMinimumSize(new Dimension(250, 10));
    jPanel9.setPreferredSize(new Dimension(100, 10));
    jPanel2.add(jLabel1, null);
    this.getContentPane().add(mainPanel);
    bottomPanel.add(jPanel4, BorderLayout.EAST);
    jPanel4.add(okayButton, null);
    jPanel4.add(cancelButton, null);
    jPanel2.add(descriptionField, null);
    jPanel2.add(jPanel5, null);
    jPanel8.add(jPanel9, null);
    jPanel8.add(jTextArea2, null);
    mainPanel.add(jPanel3, BorderLayout.CENTER);
    jPanel3.add(jPanel6, null);
    jPanel6.add(jLabel2, null);
    jPanel6.add(tbDataBase, null);
    jPanel6.add(jPanel7, null);
    jPanel3.add(jPanel2, null);
    jPanel3.add(jPanel8, null);
    mainPanel.add(jPanel1, BorderLayout.NORTH);
    jPanel1.add(jTextArea1, BorderLayout.CENTER);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);
  }

  private void loadDescriptions() {
    // Cleared first so that a repeat call does not list the same titles twice.
    descriptions.removeAllElements();
    try {
      File directory = new File(FilePath.toTemplates());
      // A missing directory leaves the list empty, so no description counts as a duplicate.
      if (!directory.exists()) return;
      File[] fileList = directory.listFiles();

      for (int i = 0; i < fileList.length; i++) {
        File aFile = fileList[i];
        if (aFile.isFile()) {
          String fileName = aFile.getPath();
          if (FilePath.hasSuffix(fileName, Constants.TEMPLATE_SUFFIX)) {
            // Only the header is parsed for each file, and the reader is closed as soon as its
            // title is taken.
            MOFileReader reader = new MOFileReader(fileName);
            MOFileHeader header = new MOFileHeader(reader);
            descriptions.add(header.getTitle());
            reader.close();
          }
        }
      }
    }
    catch (IOException e) {
      // An IOException ends the scan; titles already read stay in the list.
      Utils.showErrorMessage(parentFrame, e, "Error building template list");
    }
  }

  /**
   * Looks for an exact match that ignores letter case: "Recipes" matches "recipes" but not
   * "Recipes 2". An empty description matches only an empty stored title.
   */
  private boolean isDuplicate(String description) {
    for (int i = 0; i < descriptions.size(); i++) {
      String test = (String)descriptions.elementAt(i);
      if (test.compareToIgnoreCase(description) == 0) return true;
    }
    return false;
  }

  void btnOkay_actionPerformed(ActionEvent e) {
    if (isDuplicate(descriptionField.getText())) {
      // YES means the user wants to try again, so the dialog stays open for a new description. NO
      // closes it with okayClicked still false, which gives the same result as Cancel.
      int rslt = JOptionPane.showConfirmDialog(parentFrame,
        "Template description [" +
        descriptionField.getText() + "] already exists. Try a different one?",
        "Duplicate Description",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE
      );
      // Closing the confirm box returns neither answer, so that also keeps the dialog open.
      if (rslt == JOptionPane.NO_OPTION) this.hide();
      return;
    }
    // Reached only for a description not found in the list.
    okayClicked = true;
    this.hide();
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    this.hide();
  }

  /**
   * Returns the field text exactly as typed, with no trimming.
   */
  public String getDescription() {return descriptionField.getText();}
}
