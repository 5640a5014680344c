/*
 * Collects the file name, title and template for a new database and hands them to the caller
 * through public getters once the dialog closes. The constructor builds the widgets, sizes and
 * centres the dialog, then fills in defaults and scans the templates directory. The readers and
 * headers found there are kept in lists that run parallel to the combo entries. Key and item
 * events all re-run one check, which enables Okay only when all three inputs are present. Typing
 * in the title copies it into the file name until the file name itself is edited. After a modal
 * show returns, the caller reads okayClicked and then getFilePath, getFileTab and getTemplatePath.
 */
package pymo.io;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import pymo.security.Constants;
import pymo.security.FilePath;

import drasanor.toolkit.Utils;

/**
 * Dialog for entering the file name of a new database to create.
 * Also allows the user to select a template to build the database from.
 */
public class NewDataBaseDialog extends JDialog {
  /**
   * Only Okay sets this; it stays false after Cancel, so callers check it before trusting the
   * getters.
   */
  public boolean okayClicked = false;

  private JPanel mainPanel = new JPanel();
  private JLabel fileNameLabel = new JLabel();
  private JTextField fileNameField = new JTextField();
  private JButton okayButton = new JButton();
  private JButton cancelButton = new JButton();
  private JLabel titleLabel = new JLabel();
  private JTextField titleField = new JTextField();
  private JLabel templateLabel = new JLabel();
  private JComboBox templateCombo = new JComboBox();

  private Frame parentFrame;
  /**
   * headers and readers get one entry per combo item, added in the same order, so a combo index
   * also indexes both lists.
   */
  private Vector headers = new Vector();
  private Vector readers = new Vector();

  JPanel jPanel1 = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel6 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  BoxLayout2 boxLayout22 = new BoxLayout2();
  JPanel jPanel7 = new JPanel();
  JPanel jPanel8 = new JPanel();
  BoxLayout2 boxLayout23 = new BoxLayout2();
  JPanel jPanel9 = new JPanel();

  public NewDataBaseDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    parentFrame = parent;
    try {
      // Defaults and templates are loaded after pack and centring, so the size comes from the
      // widgets' fixed preferred sizes. Any exception here is printed and swallowed, which can
      // leave the dialog partly built.
      initComponents();
      pack();
      Utils.centerDialog(parent, this);
      initDefaults();
    }
    catch (Exception e) {e.printStackTrace();}
  }

  public NewDataBaseDialog() {this(null, "", false);}
  public NewDataBaseDialog (Frame parent) {
    this(parent, "New Database", true);
  }

  private void initComponents() throws Exception {
    mainPanel.setLayout(borderLayout1);
    // Starts disabled, and only updateOkayButton turns it on. That check runs on key releases in
    // either text field and on combo item changes.
    okayButton.setEnabled(false);
    okayButton.setText("Okay");
    okayButton.addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          btnOkay_actionPerformed(e);
        }
      }
    );

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          btnCancel_actionPerformed(e);
        }
      }
    );

    fileNameLabel.setPreferredSize(new Dimension(125, 15));
    fileNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    fileNameLabel.setText("Database file name:  ");
    fileNameField.addFocusListener(
      new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          tbFileName_focusLost(e);
        }

        public void focusGained(FocusEvent e) {
          tbFileName_focusGained(e);
        }
      }
    );
    titleLabel.setPreferredSize(new Dimension(125, 15));
    titleLabel.setToolTipText("");
    titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    titleLabel.setText("Database title:  ");
    titleField.addFocusListener(
      new java.awt.event.FocusAdapter() {
        public void focusGained(FocusEvent e) {
          tbFileTab_focusGained(e);
        }
      }
    );
    templateLabel.setPreferredSize(new Dimension(125, 15));
    templateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    templateLabel.setText("Database template:  ");
    jPanel1.setLayout(verticalFlowLayout1);
    jPanel5.setLayout(borderLayout2);
    jPanel2.setLayout(boxLayout21);
    fileNameField.setMinimumSize(new Dimension(200, 20));
    fileNameField.setMaximumSize(new Dimension(200, 20));
    fileNameField.setPreferredSize(new Dimension(200, 20));
    fileNameField.addKeyListener(
      new java.awt.event.KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          tbFileName_keyReleased(e);
        }
      }
    );
    jPanel3.setLayout(boxLayout22);
    titleField.setMinimumSize(new Dimension(200, 20));
    titleField.setMaximumSize(new Dimension(200, 20));
    titleField.setPreferredSize(new Dimension(200, 20));
    titleField.addKeyListener(
      new java.awt.event.KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          tbFileTab_keyReleased(e);
        }
      }
    );

    jPanel4.setLayout(boxLayout23);
    templateCombo.setMinimumSize(new Dimension(200, 21));
    templateCombo.setMaximumSize(new Dimension(200, 21));
    templateCombo.setPreferredSize(new Dimension(200, 21));
    templateCombo.addItemListener(
      new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          comboTemplate_itemStateChanged(e);
        }
      }
    );
    this.getContentPane().add(mainPanel);
    mainPanel.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jPanel3, null);
    jPanel1.add(jPanel2, null);
    jPanel2.add(fileNameLabel, null);
    jPanel2.add(fileNameField, null);
    jPanel2.add(jPanel7, null);
    jPanel3.add(titleLabel, null);
    jPanel3.add(titleField, null);
    jPanel3.add(jPanel8, null);
    jPanel1.add(jPanel4, null);
    jPanel4.add(templateLabel, null);
    jPanel4.add(templateCombo, null);
    jPanel4.add(jPanel9, null);
    mainPanel.add(jPanel5, BorderLayout.SOUTH);
    jPanel5.add(jPanel6, BorderLayout.EAST);
    jPanel6.add(okayButton, null);
    jPanel6.add(cancelButton, null);
  }

  private void initDefaults() {
    // The file name starts as Untitled and the title starts empty, so Okay stays disabled until a
    // title is typed.
    fileNameField.setText("Untitled");
    titleField.setText("");
    loadTemplates();
  }

  private void loadTemplates() {
    try {
      File directory = new File(FilePath.toTemplates());
      // With no templates directory the combo stays empty and its selected index stays -1, so Okay
      // can never be enabled.
      if (!directory.exists()) return;
      File[] fileList = directory.listFiles();

      for (int i = 0; i < fileList.length; i++) {
        File aFile = fileList[i];
        if (aFile.isFile()) {
          String fileName = aFile.getPath();
          if (FilePath.hasSuffix(fileName, Constants.TEMPLATE_SUFFIX)) {
            // Each template file is opened only to read its header title. The reader is closed but
            // kept, so getTemplatePath can still return its path later.
            MOFileReader reader = new MOFileReader(fileName);
            MOFileHeader header = new MOFileHeader(reader);
            // The combo entry and both list entries are added only after the header has been read,
            // so the three stay aligned.
            templateCombo.addItem(header.getTitle());
            readers.add(reader);
            headers.add(header);
            reader.close();
          }
        }
      }
    }
    catch (IOException e) {
      // An IOException stops the scan; templates already listed stay selectable.
      Utils.showErrorMessage(parentFrame, e, "Error building template list");
    }
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    this.hide();
  }

  void btnOkay_actionPerformed(ActionEvent e) {
    // The flag is set before hide because hiding a modal dialog lets the caller's show call return
    // and read it.
    okayClicked = true;
    this.hide();
  }

  void tbFileName_focusLost(FocusEvent e) {
    // Only a title that is exactly Untitled, in any letter case, is replaced by the file name when
    // focus leaves the file name field.
    if (titleField.getText().compareToIgnoreCase("Untitled") == 0)
      titleField.setText(fileNameField.getText());
  }
  void tbFileName_focusGained(FocusEvent e) {
    // Selecting from 0 to 32 highlights the text, all of it when it is shorter than that, so
    // typing on entry replaces it instead of appending.
    fileNameField.setSelectionStart(0);
    fileNameField.setSelectionEnd(32);
  }
  void tbFileTab_focusGained(FocusEvent e) {
    titleField.setSelectionStart(0);
    titleField.setSelectionEnd(32);
  }

  private void updateOkayButton() {
    // Example: file name "Untitled", title "" and a template selected gives false, because the
    // title length is 0.
    okayButton.setEnabled(
      (fileNameField.getText().length() > 0) &&
      (titleField.getText().length() > 0) &&
      (templateCombo.getSelectedIndex() != -1)
    );
  }

  public String getTemplatePath() {
    // Relies on Okay having been enabled, which needs an index other than -1; with -1, elementAt
    // would throw.
    int index = templateCombo.getSelectedIndex();
    MOFileReader reader = (MOFileReader)readers.elementAt(index);
    return reader.getFilePath();
  }

  public String getFilePath() {
    // FilePath places the typed name under the data files location and gives it the data file
    // suffix.
    String filePath = FilePath.toDataFiles(fileNameField.getText());
    filePath = FilePath.appendSuffix(filePath, Constants.DATA_FILE_SUFFIX);
    return filePath;
  }

  public String getFileTab() {return titleField.getText();}

  /**
   * Becomes true on the first key released in the file name field, even a key that changes
   * nothing, and it never resets.
   */
  boolean fileNameEdited = false;
  /**
   * Runs on each key release in the title field. For example, typing Recipes while the file name
   * is untouched makes the file name Recipes too, and then Okay is re-checked.
   */
  void tbFileTab_keyReleased(KeyEvent e) {
    // the title is copied to the file name until the file name is edited directly
    if (!fileNameEdited) fileNameField.setText(titleField.getText());
    updateOkayButton();
  }

  void tbFileName_keyReleased(KeyEvent e) {
    fileNameEdited = true;

    updateOkayButton();
  }

  void comboTemplate_itemStateChanged(ItemEvent e) {
    // A change of template selection also re-checks Okay, so picking a template can complete the
    // three conditions.
    updateOkayButton();
  }
}
