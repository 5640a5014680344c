/*
 * Shows a manager for the data files folder with two lists: online files ending in .moj on the
 * left and offline archives ending in .moa on the right. Each list entry is a FileManagerFile
 * built by reading that file. Showing the dialog closes every database through dbManager. The
 * buttons then rename, delete, copy or create files, and each successful change rebuilds both
 * lists through refreshLists. Done, or closing the window, closes all databases again and reopens
 * the data files through AutoOpener. Selection listeners clear one list whenever the other gains a
 * selection, and they enable only the buttons that suit the list in use.
 */
package pymo.io;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.security.Constants;
import pymo.security.FilePath;

import drasanor.toolkit.FileUtils;
import drasanor.toolkit.Utils;

public class FileManagerDialog extends JDialog {
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel centerPanel = new JPanel();
  JPanel leftPanel = new JPanel();
  JButton btnArchive = new JButton();
  JButton btnRestore = new JButton();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JButton btnSendCopyTo = new JButton();
  JPanel rightPanel = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JList inactiveList = new JList();
  JScrollPane activeScrollPane = new JScrollPane();
  JList activeList = new JList();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel2 = new JLabel();
  BorderLayout borderLayout3 = new BorderLayout();
  JLabel jLabel3 = new JLabel();

  JButton btnDone = new JButton();
  JButton btnGetCopyFrom = new JButton();
  JButton btnDelete = new JButton();
  JPanel jPanel2 = new JPanel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  JPanel jPanel4 = new JPanel();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  Border border1;
  Border border2;
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  /**
   * Set while one list handler clears the other list, so the nested handler does not clear back in
   * turn.
   */
  boolean selectionChanging = false;

  Frame frame;
  /**
   * Stays null unless the two-argument constructor is used. show, refreshLists' callers and the
   * button handlers all call into it.
   */
  DataBaseManager dbManager;
  JPanel jPanel1 = new JPanel();

  /**
   * If building the components throws, the exception is only printed and the dialog is still
   * constructed, though it may be incomplete.
   */
  public FileManagerDialog(Frame frame, String title, boolean modal) {

    super(frame, title, modal);
    this.frame = frame;

    try {

      initComponents();
      pack();

        // pack must run first, because centering depends on the dialog's packed size.
        Utils.centerDialog(frame, this);
    }
    catch(Exception ex) {

        ex.printStackTrace();
    }
  }

  /**
   * Builds a non-modal dialog with no owner frame and no dbManager; the lists are never filled.
   */
  public FileManagerDialog() {
    this(null, "", false);
  }

  /**
   * Construct the file manager.
   *
   */
  public FileManagerDialog(Frame frame, DataBaseManager dbManager) {

    // The dialog is modal, so show blocks the caller until Done or the window close hides it.
    this(frame, "File Manager", true);
    this.dbManager = dbManager;

    // Fills both lists when the dialog is built; each later file change refills them.
    refreshLists();
  }

  //Component initialization
  private void initComponents() throws Exception  {

    border1 = BorderFactory.createEmptyBorder(5,10,10,5);
    border2 = BorderFactory.createEmptyBorder(5,5,0,10);
    panel1.setLayout(borderLayout1);
    // These buttons start disabled and are enabled only by the selection handlers once a matching
    // item is selected.
    btnArchive.setEnabled(false);
    btnArchive.setToolTipText("");
    btnArchive.setText(">>> Take Offline >>>");
    btnArchive.addActionListener(new FileManager_btnArchive_actionAdapter(this));
    btnRestore.setEnabled(false);
    btnRestore.setText("<<< Put Online <<<");
    btnRestore.addActionListener(new FileManager_btnRestore_actionAdapter(this));
    centerPanel.setLayout(verticalFlowLayout1);
    btnSendCopyTo.setEnabled(false);
    btnSendCopyTo.setText("Send Copy To");
    btnSendCopyTo.addActionListener(new FileManager_btnSendCopyTo_actionAdapter(this));
    leftPanel.setLayout(borderLayout2);
    jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel2.setText("ONLINE");
    rightPanel.setLayout(borderLayout3);
    jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel3.setText("OFFLINE ARCHIVES");
    btnDone.setText("Done");
    btnDone.addActionListener(new FileManager_btnDone_actionAdapter(this));
    btnGetCopyFrom.setText("Get Copy From");
    btnGetCopyFrom.addActionListener(new FileManager_btnGetCopyFrom_actionAdapter(this));
    btnDelete.setEnabled(false);
    btnDelete.setText("Delete a Database");
    btnDelete.addActionListener(new FileManager_btnDelete_actionAdapter(this));
    jPanel2.setLayout(verticalFlowLayout2);
    jPanel2.setBackground(Color.lightGray);
    jPanel2.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanel4.setLayout(verticalFlowLayout4);
    jPanel4.setBackground(Color.lightGray);
    jPanel4.setBorder(BorderFactory.createLoweredBevelBorder());

    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout1.setVgap(20);
    leftPanel.setBorder(border1);
    rightPanel.setBorder(border2);
    jPanel5.setLayout(borderLayout4);
    // Both lists report through adapters to activeList_valueChanged and inactiveList_valueChanged,
    // which keep the two selections exclusive.
    activeList.addListSelectionListener(new FileManager_activeList_listSelectionAdapter(this));
    inactiveList.addListSelectionListener(new FileManager_inactiveList_listSelectionAdapter(this));
    jPanel1.setBackground(Color.lightGray);
    jPanel1.setBorder(BorderFactory.createLoweredBevelBorder());
    activeList.setBackground(new Color(166, 255, 111));
    activeList.setFixedCellWidth(250);
    inactiveList.setBackground(new Color(255, 145, 131));
    inactiveList.setFixedCellWidth(250);
    panel1.setPreferredSize(new Dimension(750, 400));
    // btnNew is declared further down, but field initializers run before the constructor body, so
    // it already exists here.
    btnNew.setText("Create a New Database");
    btnNew.addActionListener(new FileManagerDialog_btnNew_actionAdapter(this));
    this.getContentPane().add(panel1);
    panel1.add(centerPanel, BorderLayout.CENTER);
    panel1.add(leftPanel,  BorderLayout.WEST);
    panel1.add(rightPanel, BorderLayout.EAST);
    rightPanel.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(inactiveList, null);
    leftPanel.add(activeScrollPane, BorderLayout.CENTER);
    leftPanel.add(jLabel2, BorderLayout.NORTH);
    leftPanel.add(jPanel1,  BorderLayout.SOUTH);
    jPanel1.add(btnGetCopyFrom, null);
    jPanel1.add(btnSendCopyTo, null);
    activeScrollPane.getViewport().add(activeList, null);
    rightPanel.add(jLabel3,  BorderLayout.NORTH);
    rightPanel.add(jPanel5, BorderLayout.SOUTH);
    jPanel5.add(jPanel6,  BorderLayout.EAST);
    jPanel6.add(btnDone, null);
    centerPanel.add(jPanel4, null);
    centerPanel.add(jPanel2, null);
    jPanel2.add(btnNew, null);
    jPanel2.add(btnDelete, null);
    jPanel4.add(btnRestore, null);
    jPanel4.add(btnArchive, null);
  }

  /**
   * Rebuilds both lists from disk. Clearing the selections afterwards fires the handlers, which
   * disable the selection-dependent buttons again.
   */
  private void refreshLists() {

    populateList(".moj", activeList);
    populateList(".moa", inactiveList);
    activeList.clearSelection();
    inactiveList.clearSelection();
  }

  /**
   * Lists every name in the data files folder whose lower-cased form ends with sfx; for example,
   * "LIB.MOJ" matches ".moj". If the folder is missing, the method returns early and the list
   * keeps its old contents.
   */
  private void populateList(String sfx, JList jList) {

    // ensure database folder exists:
    File directory = new File(FilePath.toDataFiles());
    if (!directory.exists())
       return;

    // use the default data files directory:
    Vector list = new Vector();
    String[] fileNames = directory.list();

    for (int i = 0; i < fileNames.length; i++) {

      if (fileNames[i].toLowerCase().endsWith(sfx)) {

        // Each FileManagerFile reads its file's header and descriptors; its toString title is what
        // the JList displays.
        list.addElement(new FileManagerFile(FilePath.toDataFiles(fileNames[i])));
      }
    }

    jList.setListData(list);
  }

  /**
   * A failure while closing is only printed, and the reopen still runs. AutoOpener then opens each
   * file in the folder that has the data file suffix.
   */
  private void reopenDataBases() {

    // close all created data bases:
    try {

      dbManager.closeAllDataBases();
    }
    catch(IOException ex) {

      ex.printStackTrace();
    }

    // re-open all data files:
    new AutoOpener(frame, dbManager).openDataFiles();
  }

  /**
   * Returns true at once for files without an IPas descriptor. Otherwise it asks the user and
   * returns true only on Yes, so closing the prompt counts as No.
   */
  private boolean confirmRemoval(FileManagerFile file) {

    if (!file.hasIPasDescriptor())
      return true;

    int rslt = JOptionPane.showConfirmDialog(frame,
                  "Use caution when removing a file containing iPAS student information.\n\n"
                + "All students in this file will be removed from the online student roster.\n"
                + "Therefore, they will no longer have access to the iPAS Online School Account\nfor downloading assignments and uploading results.\n\n"
                + "Are you sure you want to remove this file from the active list?",
                "IPas Librarian",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

    return rslt == JOptionPane.YES_OPTION;
  }

  /**
   * Databases are reopened before the default closing behavior runs; only closing events are
   * handed to the superclass here.
   */
  protected void processWindowEvent(WindowEvent e) {

    if (e.getID() == WindowEvent.WINDOW_CLOSING) {

      reopenDataBases();

      super.processWindowEvent(e);
    }
  }

  /**
   * Reopens the files left in the folder before hiding; hiding ends the blocking show call of this
   * modal dialog.
   */
  void btnDone_actionPerformed(ActionEvent e) {

    reopenDataBases();

    this.hide();
  }

  /**
   * Skips intermediate events while the user is still dragging the selection, so buttons update
   * once per final selection.
   */
  void activeList_valueChanged(ListSelectionEvent e) {

    if (e.getValueIsAdjusting())
        return;

    // Example: selecting an active item clears the inactive list. That fires
    // inactiveList_valueChanged with the flag set, which disables Send Copy To and Delete. This
    // handler then re-enables them below, so this clear must come before the button updates.
    if (!selectionChanging) {

        selectionChanging = true;
        inactiveList.clearSelection();
        selectionChanging = false;
    }

    boolean selectionMade = activeList.getSelectedIndex() != -1;

    btnArchive.setEnabled(selectionMade);
    btnSendCopyTo.setEnabled(selectionMade);
    btnDelete.setEnabled(selectionMade);

    // The Delete label changes only when there is a selection; with none it keeps its last label
    // but is disabled.
    if (selectionMade) {

        btnDelete.setText("Delete Database");
    }
  }

  void inactiveList_valueChanged(ListSelectionEvent e) {

    if (e.getValueIsAdjusting())
        return;

    if (!selectionChanging) {

        selectionChanging = true;
        activeList.clearSelection();
        selectionChanging = false;
    }

    boolean selectionMade = inactiveList.getSelectedIndex() != -1;

    btnRestore.setEnabled(selectionMade);
    // Send Copy To works only on online files, so it stays disabled whenever an archive is
    // selected.
    btnSendCopyTo.setEnabled(false);
    btnDelete.setEnabled(selectionMade);

    if (selectionMade) {

        btnDelete.setText("Delete Archive");
    }

  }

  /**
   * The Archive button is enabled only while an active item is selected, so file is non-null here.
   */
  void btnArchive_actionPerformed(ActionEvent e) {

    FileManagerFile file = (FileManagerFile)activeList.getSelectedValue();

    if (!confirmRemoval(file))
        return;

    // get the paths:
    String sourceStr = file.getPath();
    // The file keeps its name but gets the .moa suffix, which moves it from the online list to the
    // archive list on the next refresh.
    String destStr = FileUtils.appendSuffix(FileUtils.removeSuffix(sourceStr), ".moa");

    // attempt renaming (moving) the file:
    if (!file.renameTo(destStr)) {

        JOptionPane.showMessageDialog(
            frame,
            "Unable to create an archive file.",
            "File Manager",
            JOptionPane.ERROR_MESSAGE);

        return;
    }

    // Runs only after a successful rename. On failure the lists keep their old contents, and the
    // entry's path is unchanged because FileManagerFile updates it only on success.
    refreshLists();
  }

  /**
   * Reverses btnArchive: it swaps the suffix back to .moj without asking for confirmation, since
   * confirmRemoval applies only to taking files offline.
   */
  void btnRestore_actionPerformed(ActionEvent e) {

    FileManagerFile file = (FileManagerFile)inactiveList.getSelectedValue();

    // get the paths:
    String sourceStr = file.getPath();
    String destStr = FileUtils.appendSuffix(FileUtils.removeSuffix(sourceStr), ".moj");

    // attempt renaming (moving) the file:
    if (!file.renameTo(destStr)) {

        JOptionPane.showMessageDialog(
            frame,
            "Unable to restore the archive file.",
            "File Manager",
            JOptionPane.ERROR_MESSAGE);

        return;
    }

    refreshLists();
  }

  /**
   * Only one list can hold a selection at a time, so checking the active list first decides which
   * kind of file is deleted.
   */
  void btnDelete_actionPerformed(ActionEvent e) {

    // get selections:
    int activeIndex = activeList.getSelectedIndex();
    int inactiveIndex = inactiveList.getSelectedIndex();

    FileManagerFile file;

    // determine which list has an item selected:
    if (activeIndex != -1) {

        file = (FileManagerFile)activeList.getSelectedValue();

        // An active file with an IPas descriptor gets two prompts: the iPAS warning, then the
        // general delete confirmation. Archives get only the second.
        if (!confirmRemoval(file))
            return;
    }
    else if (inactiveIndex != -1)
        file = (FileManagerFile)inactiveList.getSelectedValue();
    else
        return;  // nothing was selected, do nothing

    // confirm user's desire to delete a data base:
    int rslt = JOptionPane.showConfirmDialog(
        frame,
        "Are you sure you want to delete this file.\nFile: " + file.toString(),
        "File Manager",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);

    // if yes, then do it:
    if (rslt == JOptionPane.YES_OPTION) {

        // erase's result is ignored; the refresh shows whether the file is really gone.
        file.erase();
        refreshLists();
    }
  }

    /**
     * Databases are closed every time the dialog is shown. If closing throws, the error is printed
     * and the dialog does not appear.
     */
    public void show() {

       try {

            dbManager.closeAllDataBases();

            super.show();
       }
       catch(IOException ex) {

          ex.printStackTrace();
       }
    }

  void btnGetCopyFrom_actionPerformed(ActionEvent e) {

    // choose returning null means the user cancelled, which the check below treats as doing
    // nothing.
    File file = new LoadFileDialog(frame, FilePath.toDataFiles()).choose();

    if(file != null) {

        // The copy keeps the chosen file's name inside the data files folder, so it shows up in a
        // list only if that name ends in .moj or .moa.
        String dest = FilePath.toDataFiles(file.getName());
        FileUtils.copyFile(file.getPath(), dest);

        // Success is judged only by whether the destination file exists after the copy.
        if (new File(dest).exists()) {

          JOptionPane.showMessageDialog(
            frame,
            "The file was successfully copied.\nFile: " + file.getName(),
            "File Manager",
            JOptionPane.INFORMATION_MESSAGE);

          refreshLists();
        }
        else {

            JOptionPane.showMessageDialog(
                frame,
                "File did not copy.\nFile: " + file.getName(),
                "File Manager",
                JOptionPane.ERROR_MESSAGE);
        }
    }
  }

  /**
   * Send Copy To is enabled only while an active item is selected, so sourceFile is non-null here.
   */
  void btnSendCopyTo_actionPerformed(ActionEvent e) {

    // get the source file:
    FileManagerFile sourceFile = (FileManagerFile)activeList.getSelectedValue();

    // get the destination file:
    File destFile = new SaveFileDialog(
        frame,
        sourceFile.getFileName(),
        sourceFile.toString()).choose();

    // if user performed a cancel, then do nothing:
    if (destFile == null)
        return;

    // As in btnGetCopyFrom_actionPerformed, the result is checked afterwards by whether the
    // destination file exists.
    FileUtils.copyFile(sourceFile.getPath(), destFile.getPath());

    // display information for successful or failed copy operation:
    if (destFile.exists()) {

        JOptionPane.showMessageDialog(
            frame,
            "The file was successfully copied.\nFile: " + destFile.getName(),
            "File Manager",
            JOptionPane.INFORMATION_MESSAGE);

        refreshLists();
    }
    else {

        JOptionPane.showMessageDialog(
            frame,
            "File did not copy.\nFile: " + destFile.getName(),
            "File Manager",
            JOptionPane.ERROR_MESSAGE);
    }
  }

  JButton btnNew = new JButton();

  /**
   * Creates a database by opening a template, saving it under the path chosen in the dialog, then
   * setting its title and file ID and saving again.
   */
  void btnNew_actionPerformed(ActionEvent e) {

    try {

      // get location from NewDataBaseDialog:
      NewDataBaseDialog dialog = new NewDataBaseDialog(frame);
      // The okayClicked flag is read right after show returns; a Cancel leaves the method before
      // the lists are refreshed.
      dialog.show();

      // if user selects Cancel, then do nothing:
      if (!dialog.okayClicked)
          return;

      // open new data base from template:
      String filePath = FileUtils.appendSuffix(dialog.getTemplatePath(), Constants.TEMPLATE_SUFFIX);
      // Opening goes through dbManager even though show closed all databases; the later reopen in
      // Done or window close closes everything again.
      DataBase db = dbManager.openDataBase(filePath);

      // save the new data base under the chosen path:
      db.saveAs(dialog.getFilePath());

      // assign a name to the new library:
      db.setTitle(dialog.getFileTab());
      // Uses the current time in milliseconds since the epoch as the new file's ID.
      db.setFileID(System.currentTimeMillis());

      db.save();
    }
    catch(IOException ex) {

      Utils.showErrorMessage(frame,
        ex,
        "New File Error");
    }

    // Reached after success and also after an IOException, so any file that was partly written
    // still appears in the lists.
    refreshLists();
  }
}
