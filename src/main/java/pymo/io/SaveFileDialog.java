/*
 * Wraps an embedded file chooser in a dialog that returns the file to save to, or null. The
 * constructor with a file name labels the dialog with the given title, limits the chooser to one
 * save filter and preselects the suggested name. Chooser button presses reach
 * chooser_actionPerformed through the adapter class. choose shows the dialog and then returns
 * selectedFile.
 */
package pymo.io;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import drasanor.toolkit.Utils;

/**
 * A dialog that gets the location to save a file at
 */
public class SaveFileDialog extends JDialog {
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JLabel lblTitle = new JLabel();
  JFileChooser chooser = new JFileChooser();
  /**
   * Stays null until an approved choice passes the checks, and is reset to null on cancel.
   */
  File selectedFile = null;
  Frame frame;

  public SaveFileDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      initComponents();
      pack();
      Utils.centerDialog(frame, this);
    }
    catch (Exception e) {e.printStackTrace();}
  }

  public SaveFileDialog() {this(null, "", false);}
  public SaveFileDialog (Frame frame, String fileName, String title) {
    this(frame, "File Manager", true);
    this.frame = frame;

    // Here title is only the label text; the dialog's own title is File Manager.
    lblTitle.setText("Select a directory to save file \"" + title + "\".");
    chooser.setFileFilter(new MySaveFileFilter());
    chooser.setDialogType(JFileChooser.SAVE_DIALOG);
    // Turning off the accept-all filter leaves MySaveFileFilter as the only filter offered.
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setSelectedFile(new File(fileName));
  }

  private void initComponents() throws Exception {
    panel1.setLayout(borderLayout1);
    chooser.addActionListener(new SaveLocationDialog_chooser_actionAdapter(this));
    lblTitle.setToolTipText("");
    lblTitle.setText("title");
    this.getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.NORTH);
    jPanel1.add(lblTitle, null);
    panel1.add(chooser, BorderLayout.CENTER);
  }

  void chooser_actionPerformed(ActionEvent e) {
    // JFileChooser sends the commands CancelSelection and ApproveSelection, so lower-casing and
    // prefix matching tell them apart.
    if (e.getActionCommand().toLowerCase().startsWith("cancel")) {
      selectedFile = null;
      hide();
    }

    if (e.getActionCommand().toLowerCase().startsWith("approve")) {
      File file = chooser.getSelectedFile();
      File parent = file.getParentFile();

      // check if the directory exists
      if (!parent.isDirectory()) {
        // A missing parent directory shows a message and keeps the chooser open for another try.
        JOptionPane.showMessageDialog(
          frame,
          "The location \"" + file.getPath() + "\" does not exist."
        );
        return;
      }

      // check if the file already exists
      if (file.exists()) {
        int rslt = JOptionPane.showConfirmDialog(
          frame,
          "The file \"" + file.getName() +
          "\" already exists at that location.\n" +
          "Do you want to overwrite it?\n\n" +
          "Location: " + file.getParent(),
          "File Manager",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE
        );
        // Only an explicit Yes overwrites; No or closing the confirm box keeps the dialog open.
        if (rslt != JOptionPane.YES_OPTION) return;
      }
      selectedFile = file;
      hide();
    }
  }

  public File getSelectedFile() {return selectedFile;}

  public File choose() {
    // Because this dialog is modal, show blocks until a chooser action calls hide, so the result
    // is ready when it returns.
    show();
    return getSelectedFile();
  }
}
