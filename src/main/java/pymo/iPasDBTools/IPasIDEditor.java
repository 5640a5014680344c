/*
 * Builds an intro text, a grid with the ID, the check box and the password, and the Okay and
 * Cancel buttons. Three adapter classes send button and check-box events to the handlers here.
 * Call setValues before showing the dialog, because it records the ID that unticking restores.
 * Both buttons only hide the dialog, so the modal show returns and the fields can still be read.
 */
package pymo.iPasDBTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

import drasanor.toolkit.Utils;

/**
 * Modal editor for one student's iPAS ID and password. The ID stays locked until the check box is
 * ticked; callers read okayPressed, getStudentID and getPassword once it closes.
 */
public class IPasIDEditor extends JDialog {
  JPanel mainPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JTextArea introArea = new JTextArea();
  JPanel fieldsPanel = new JPanel();
  /**
   * Three rows of two cells with 5-pixel gaps. A blank label fills the left cell of the middle
   * row, so the check box sits under the ID field.
   */
  GridLayout fieldsLayout = new GridLayout(3, 2, 5, 5);
  JLabel lblID = new JLabel();
  JTextField tbID = new JTextField();
  JLabel lblPassword = new JLabel();
  JTextField tbPassword = new JTextField();
  JCheckBox jCheckBox1 = new JCheckBox();
  JPanel buttonPanel = new JPanel();
  JButton btnOkay = new JButton();
  JButton btnCancel = new JButton();
  Border border1;
  /**
   * Starts as "", so unticking the box before setValues has been called empties the ID field.
   */
  String studentID = "";
  /**
   * Stays false after Cancel or after the window is closed.
   */
  public boolean okayPressed = false;

  public IPasIDEditor(Frame frame) {
    super(frame, "iPAS Student ID & Password", true);
    try {
      initComponents();
      pack();
      // With a null frame the dialog is centred on the screen.
      Utils.centerDialog(frame, this);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    border1 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    mainPanel.setLayout(mainLayout);
    mainPanel.setBorder(border1);
    introArea.setFont(new java.awt.Font("Dialog", 0, 12));
    introArea.setOpaque(false);
    introArea.setEditable(false);
    introArea.setText("The student signs in to iPAS with this ID and password.  Results the student sends under an old ID no longer reach this record.");
    introArea.setLineWrap(true);
    introArea.setWrapStyleWord(true);
    // With line wrap on, pack keeps the intro 320 pixels wide, and the text wraps within that
    // width instead of widening the dialog.
    introArea.setPreferredSize(new Dimension(320, 50));
    fieldsPanel.setLayout(fieldsLayout);
    lblID.setText("iPAS Student ID:");
    // Only the check-box handler makes the ID field editable.
    tbID.setEditable(false);
    lblPassword.setText("Password:");
    jCheckBox1.setText("Change the ID");
    jCheckBox1.addActionListener(new IDandPasswordChangeDialog_jCheckBox1_actionAdapter(this));
    btnOkay.setText("Okay");
    btnOkay.addActionListener(new IDandPasswordChangeDialog_btnOkay_actionAdapter(this));
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new IDandPasswordChangeDialog_btnCancel_actionAdapter(this));
    getContentPane().add(mainPanel);
    mainPanel.add(introArea, BorderLayout.NORTH);
    mainPanel.add(fieldsPanel, BorderLayout.CENTER);
    fieldsPanel.add(lblID, null);
    fieldsPanel.add(tbID, null);
    fieldsPanel.add(new JLabel(), null);
    fieldsPanel.add(jCheckBox1, null);
    fieldsPanel.add(lblPassword, null);
    fieldsPanel.add(tbPassword, null);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(btnOkay, null);
    buttonPanel.add(btnCancel, null);
  }

  public void setValues(String id, String password) {
    studentID = id;
    // The field shows the ID, and studentID keeps a copy so unticking can restore it.
    tbID.setText(id);
    tbPassword.setText(password);
  }

  public String getStudentID() {
    // The result is trimmed, so a field holding " ab12 " returns "ab12".
    return tbID.getText().trim();
  }

  public String getPassword() {
    return tbPassword.getText().trim();
  }

  void btnOkay_actionPerformed(ActionEvent e) {
    okayPressed = true;
    // Hiding rather than disposing keeps the field values for the caller's getters.
    hide();
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    hide();
  }

  /**
   * Unticking locks the ID again and puts back the one given to setValues.
   */
  void jCheckBox1_actionPerformed(ActionEvent e) {
    tbID.setEditable(jCheckBox1.isSelected());
    // Restoring the ID discards anything typed, so the ID changes only if the box is still ticked
    // when Okay is pressed.
    if (!jCheckBox1.isSelected())
      tbID.setText(studentID);
  }
}
