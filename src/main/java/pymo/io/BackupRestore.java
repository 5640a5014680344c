/*
 * A modal dialog that either backs up the open databases or restores one data file from a backup
 * copy. A CardLayout on centerPanel switches between four named cards: the choice card, the backup
 * card, the restore list and the overwrite confirmation. initData scans the data-file directory
 * and the backup directory into BRFileInfo arrays, and two table models read those arrays. A
 * restore goes from the Restore button through prepareRestore, which works out the data file to
 * replace and asks for confirmation if it exists, to performRestore, which copies the backup over
 * that file behind a temporary rename. Small adapter classes at the end forward each button's
 * ActionEvent to a package-private handler on the dialog.
 */
package pymo.io;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import pymo.dataBases.BackupWriter;
import pymo.dataBases.DataBaseManager;
import pymo.security.Constants;
import pymo.security.FilePath;

import drasanor.toolkit.FileUtils;
import drasanor.toolkit.Utils;

///////////////////////////////////////////////////////////////////////////////////////////////
//  Dialog for backing up the open databases and restoring a database from one of its backups.
///////////////////////////////////////////////////////////////////////////////////////////////
public class BackupRestore extends JDialog
{
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel bottomPanel = new JPanel();
  JPanel centerPanel = new JPanel();
  JPanel backupPanel = new JPanel();
  JPanel restorePanel = new JPanel();
  /**
   * Switches centerPanel between the cards added in initComponents under the names "choosePanel",
   * "restorePanel", "backupPanel" and "okayToRestore"; every show call must use one of these exact
   * strings.
   */
  CardLayout cardLayout1 = new CardLayout();
  JPanel jPanel8 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  BorderLayout borderLayout4 = new BorderLayout();
  JRadioButton rbBackupFront = new JRadioButton();
  JLabel lblCurrentDB = new JLabel();
  JRadioButton rbBackupAll = new JRadioButton();
  JPanel jPanel1 = new JPanel();
  JScrollPane jScrollPane2 = new JScrollPane();
  BorderLayout borderLayout2 = new BorderLayout();
  JTable jTable2 = new JTable();

  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  Border border1;
  Border border2;
  JPanel jPanel3 = new JPanel();
  JButton btnRestore = new JButton();
  JPanel jPanel4 = new JPanel();
  JButton btnBackup = new JButton();
  JPanel jPanel5 = new JPanel();
  JButton btnCanel = new JButton();
  BorderLayout borderLayout5 = new BorderLayout();
  JPanel choosePanel = new JPanel();
  JPanel jPanel6 = new JPanel();
  JTextArea jTextArea1 = new JTextArea();
  Border border3;
  JPanel jPanel7 = new JPanel();
  JButton btnGoToBackup = new JButton();
  JPanel jPanel9 = new JPanel();
  JButton btnGoToRestore = new JButton();
  JPanel jPanel10 = new JPanel();
  BorderLayout borderLayout6 = new BorderLayout();
  JTextArea jTextArea2 = new JTextArea();
  Border border4;
  BorderLayout borderLayout7 = new BorderLayout();
  JPanel jPanel11 = new JPanel();
  BorderLayout borderLayout8 = new BorderLayout();
  JTextArea jTextArea3 = new JTextArea();
  Border border5;
  Border border6;
  Border border7;
  JPanel jPanel12 = new JPanel();
  JPanel jPanel13 = new JPanel();

  /**
   * Owner for message boxes and for AutoOpener; only the (Frame, DataBaseManager) constructor sets
   * it.
   */
  private java.awt.Frame parentFrame;
  /**
   * Source of the front database, the open database list and the settings; initData,
   * performBackup, performRestore and hideDialog all read it.
   */
  private DataBaseManager dataBaseManager;
  /**
   * Rows of jTable1, loaded once from the data-file directory by initData.
   */
  private BRFileInfo[] activeFileInfos;
  /**
   * Rows of jTable2 in the same order, so the selected row index in prepareRestore maps straight
   * to an entry here; loaded once from the backup directory.
   */
  private BRFileInfo[] backupFileInfos;
  JTable jTable1 = new JTable();

  JPanel panelOkayToRestore = new JPanel();
  BorderLayout borderLayout9 = new BorderLayout();
  JPanel jPanel14 = new JPanel();
  JTextArea jTextArea4 = new JTextArea();
  JPanel jPanel15 = new JPanel();
  BorderLayout borderLayout10 = new BorderLayout();
  Border border8;
  BorderLayout borderLayout11 = new BorderLayout();
  JPanel jPanel16 = new JPanel();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  BorderLayout borderLayout12 = new BorderLayout();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JTextArea jTextArea5 = new JTextArea();
  Border border9;
  BorderLayout borderLayout13 = new BorderLayout();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  Border border10;
  Border border11;
  /**
   * Medium date and short time, used by BRFileInfo to format a file's last-modified time.
   */
  private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
  JPanel jPanel17 = new JPanel();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  JLabel jLabel1 = new JLabel();
  JPanel jPanel18 = new JPanel();
  JTextArea currentDescription = new JTextArea();
  JPanel jPanel19 = new JPanel();
  JLabel jLabel2 = new JLabel();
  JPanel jPanel20 = new JPanel();
  JTextArea backupDescription = new JTextArea();
  BorderLayout borderLayout14 = new BorderLayout();
  BorderLayout borderLayout15 = new BorderLayout();
  Border border12;
  JPanel jPanel21 = new JPanel();
  JButton btnDoRestore = new JButton();
  JButton btnDontRestore = new JButton();
  VerticalFlowLayout verticalFlowLayout5 = new VerticalFlowLayout();
  Border border13;
  JPanel jPanel22 = new JPanel();

  public BackupRestore(Frame frame, String str, boolean modal)
  {
    // Builds and packs the widgets but loads no data and sets no database manager; a failure in
    // initComponents is only printed, which can leave the dialog partly built.
    super(frame,str,modal);
    try
    {
      initComponents();
      pack();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public BackupRestore()
  {
    // Unowned, untitled, non-modal dialog with no database manager.
    this(null, "", false);
  }

  //-------------------------------------------------------------------------------------------
  public BackupRestore(Frame frame, DataBaseManager dbManager)
  {
    // Modal, titled dialog; both fields must be assigned before initData, because initData reads
    // dataBaseManager at once.
    this(frame, "Backup/Restore", true);

    parentFrame = frame;
    dataBaseManager = dbManager;

    initData();
    // Fixed size, which replaces the size that pack() computed in the delegated constructor.
    setSize(new Dimension(600, 500));
    Utils.centerDialog(frame,this);
  }
  //-------------------------------------------------------------------------------------------
  // An instance of this class holds information about a database or backup file
  class BRFileInfo
  {
    /**
     * Set to true only when the header was read without an IOException and the path ends with the
     * data-file suffix; loadFileInfos keeps only entries with this flag set.
     */
    boolean isMODataFile=false;
    String path;
    String fileName;
    String tab;
    String date;
    boolean exists = false;

    /**
     * Only regular files are opened; for a directory or a missing path, exists stays false and tab
     * and date stay null. The suffix check comes last, so if the header read throws, the file is
     * never marked as a data file.
     */
    public BRFileInfo(File file)
    {
      path = file.getPath();
      fileName = file.getName();

      if (file.isFile())
      try
      {
        // Set before the header is read, so a file that exists but has an unreadable header still
        // reports exists true, with null tab and date.
        exists = new File(path).exists();
        MOFileReader reader = new MOFileReader(path);
        MOFileHeader header = new MOFileHeader(reader);
        // The header's title is what the tables show in their "Database Tab" column.
        tab = header.getTitle();
        // Uses the shared dateFormat, so a backup's date here is its file modification time, not a
        // date stored inside the file.
        date = dateFormat.format(new Date(file.lastModified()));
        reader.close();
        isMODataFile = FilePath.hasSuffix(path,Constants.DATA_FILE_SUFFIX);
      }
      catch (IOException ex)
      {
        // probably not a MO data file
      }
    }

    public String getDescription()
    {
      // Multi-line text with padded labels, meant for the monospaced text areas on the
      // confirmation card; a field that was never read prints as "null".
      return "File Tab:          " + tab + "\n" +
             "File name:         " + fileName + "\n" +
             "Location:          " + path + "\n" +
             "Modification Date: " + date;
    }

    public boolean exists()
    {
      return exists;
    }
  }
  //-------------------------------------------------------------------------------------------
  class ActiveTableModel extends javax.swing.table.AbstractTableModel
  {
    /**
     * Column 0 is the header title and column 1 the full path; any other column gives null. The
     * array is read on every call, so the table follows whatever activeFileInfos holds.
     */
    public Object getValueAt(int rowIndex, int colIndex)
    {
      if (colIndex == 0)
        return activeFileInfos[rowIndex].tab;
      else if (colIndex == 1)
        return activeFileInfos[rowIndex].path;

      return null;
    }
    public int getRowCount()
    {
      // Throws if activeFileInfos is still null, so the model must not be installed before
      // initData loads the array, which is the order initData uses.
      return activeFileInfos.length;
    }
    public int getColumnCount()
    {
      return 2;
    }
    public String getColumnName(int colIndex)
    {
      if (colIndex == 0)
        return "Database Tab";
      else if (colIndex == 1)
        return "Location";

      return null;
    }
  }
  //-------------------------------------------------------------------------------------------
  class BackupTableModel extends javax.swing.table.AbstractTableModel
  {
    /**
     * Same layout as ActiveTableModel, with a third column for the formatted modification date.
     */
    public Object getValueAt(int rowIndex, int colIndex)
    {
      if (colIndex == 0)
        return backupFileInfos[rowIndex].tab;
      else if (colIndex == 1)
        return backupFileInfos[rowIndex].path;
      else if (colIndex == 2)
        return backupFileInfos[rowIndex].date;

      return null;
    }
    public int getRowCount()
    {
      // Row count of jTable2; prepareRestore indexes backupFileInfos with the selected row, so
      // both must come from the same array.
      return backupFileInfos.length;
    }
    public int getColumnCount()
    {
      return 3;
    }
    public String getColumnName(int colIndex)
    {
      if (colIndex == 0)
        return "Database Tab";
      else if (colIndex == 1)
        return "Location";
      else if (colIndex == 2)
        return "Date";

      return null;
    }
  }
  //-------------------------------------------------------------------------------------------
  //Component initialization
  private void initComponents() throws Exception
  {  //GEN-BEGIN:initComponents
    // Builds the borders first, then sets up each widget and its listener, then assembles the
    // component tree. The empty borders with a 20-pixel side indent the radio options and the
    // confirmation text.
    border1 = BorderFactory.createEmptyBorder(0,20,0,0);
    border2 = BorderFactory.createEmptyBorder(0,20,0,0);
    // Lowered bevel with a 5-pixel inner margin; the same kind of frame is used around each grey
    // instruction panel.
    border3 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)), BorderFactory.createEmptyBorder(5,5,5,5));
    border4 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)), BorderFactory.createEmptyBorder(5,5,5,5));
    border5 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(93, 93, 93), new Color(134, 134, 134)), BorderFactory.createEmptyBorder(5,5,5,5));
    border6 = BorderFactory.createEmptyBorder(5,5,5,5);
    border7 = BorderFactory.createEmptyBorder(60,0,0,0);
    border8 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)), BorderFactory.createEmptyBorder(5,5,5,5));
    border9 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)), BorderFactory.createEmptyBorder(5,5,5,5));
    border10 = BorderFactory.createEmptyBorder(0,0,20,0);
    border11 = BorderFactory.createEmptyBorder(20,0,0,0);
    border12 = BorderFactory.createEmptyBorder(0,20,0,0);
    border13 = BorderFactory.createEmptyBorder(20,0,0,0);
    panel1.setLayout(borderLayout1);
    // centerPanel holds the four cards, and only one is visible at a time.
    centerPanel.setLayout(cardLayout1);
    backupPanel.setLayout(borderLayout13);
    backupPanel.setOpaque(true);
    jPanel8.setLayout(borderLayout4);
    jScrollPane1.setPreferredSize(new Dimension(452, 120));
    rbBackupFront.setFocusPainted(false);
    // Starts with front-only backup, matching the branch performBackup takes when this button is
    // selected. The two radio buttons are in no ButtonGroup; only the handlers keep them
    // exclusive.
    rbBackupFront.setSelected(true);
    rbBackupFront.setText("Backup currently displayed database.");
    rbBackupFront.addActionListener(new BackupRestore_rbBackupFront_actionAdapter(this));
    lblCurrentDB.setFont(new Font("Dialog", 0, 12));
    lblCurrentDB.setBorder(border10);
    lblCurrentDB.setHorizontalAlignment(SwingConstants.LEFT);
    lblCurrentDB.setText("(database name)");
    rbBackupAll.setFocusPainted(false);
    rbBackupAll.setText("Backup all opened database files.");
    rbBackupAll.addActionListener(new BackupRestore_rbBackupAll_actionAdapter(this));
    restorePanel.setLayout(borderLayout12);
    jPanel1.setLayout(borderLayout2);
    jScrollPane2.setPreferredSize(new Dimension(452, 320));
    jPanel2.setLayout(borderLayout3);
    jPanel8.setBorder(border1);
    jPanel1.setBorder(null);
    // Stays disabled until onBackupSelectionChanged sees a selected row in jTable2, so
    // prepareRestore normally runs with a selection.
    btnRestore.setEnabled(false);
    btnRestore.setText("Restore");
    btnRestore.addActionListener(new BackupRestore_btnRestore_actionAdapter(this));
    btnBackup.setEnabled(true);
    btnBackup.setText("Backup");
    btnBackup.addActionListener(new BackupRestore_btnBackup_actionAdapter(this));
    btnCanel.setFocusPainted(false);
    btnCanel.setText("Cancel");
    btnCanel.addActionListener(new BackupRestore_btnCanel_actionAdapter(this));
    bottomPanel.setLayout(borderLayout5);
    choosePanel.setLayout(borderLayout11);
    jTextArea1.setFont(new Font("Dialog", 0, 12));
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1.setText("Which do you want to do?\n   Backup databases that are currently displayed on your main screen.\n   Restore a database to one of its existng backups.");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    jPanel6.setBackground(Color.lightGray);
    jPanel6.setBorder(border3);
    jPanel6.setLayout(borderLayout7);
    // Both navigation buttons get the same preferred width so they line up in the vertically
    // flowed choice card.
    btnGoToBackup.setPreferredSize(new Dimension(300, 23));
    btnGoToBackup.setText("Backup database files.");
    btnGoToBackup.addActionListener(new BackupRestore_btnGoToBackup_actionAdapter(this));
    btnGoToRestore.setPreferredSize(new Dimension(300, 23));
    btnGoToRestore.setText("Restore a database to one of its backups.");
    btnGoToRestore.addActionListener(new BackupRestore_btnGoToRestore_actionAdapter(this));
    jPanel10.setBackground(Color.lightGray);
    jPanel10.setBorder(border4);
    jPanel10.setDebugGraphicsOptions(0);
    jPanel10.setLayout(borderLayout6);
    jTextArea2.setFont(new Font("Dialog", 0, 12));
    jTextArea2.setOpaque(false);
    jTextArea2.setEditable(false);
    jTextArea2.setText("This function is used to restore a database to one of its backed up copies.  Click on a backup database and click Restore.");
    jTextArea2.setLineWrap(true);
    jTextArea2.setWrapStyleWord(true);
    jPanel11.setLayout(borderLayout8);
    jTextArea3.setFont(new Font("Dialog", 0, 12));
    jTextArea3.setOpaque(false);
    jTextArea3.setEditable(false);
    jTextArea3.setText("Choose the database or databases to be backed up and click [Backup].");
    jTextArea3.setLineWrap(true);
    jTextArea3.setWrapStyleWord(true);
    jPanel11.setBackground(Color.lightGray);
    jPanel11.setBorder(border5);
    centerPanel.setBorder(border6);
    jPanel12.setMinimumSize(new Dimension(10, 20));
    jPanel12.setPreferredSize(new Dimension(440, 20));
    jPanel12.setLayout(verticalFlowLayout1);
    jPanel13.setMinimumSize(new Dimension(10, 20));
    jPanel13.setPreferredSize(new Dimension(440, 20));
    jPanel13.setLayout(verticalFlowLayout2);
    panelOkayToRestore.setLayout(borderLayout9);
    jTextArea4.setFont(new Font("Dialog", 0, 12));
    jTextArea4.setOpaque(false);
    jTextArea4.setEditable(false);
    jTextArea4.setText("In order restore the selected backup file for use, you will need to overwrite database file you are currently using.  Please be sure you really want to do this.");
    jTextArea4.setLineWrap(true);
    jTextArea4.setWrapStyleWord(true);
    jPanel14.setLayout(borderLayout10);
    jPanel14.setBackground(Color.lightGray);
    jPanel14.setAlignmentY((float)0.5);
    jPanel14.setBorder(border8);
    jPanel16.setLayout(verticalFlowLayout3);
    jPanel7.setBorder(null);
    // Value 1 centres the rows in this vertical flow layout; the choice, restore and backup cards
    // use the same setting.
    verticalFlowLayout3.setAlignment(1);
    jTextArea5.setFont(new Font("Dialog", 0, 12));
    jTextArea5.setOpaque(false);
    jTextArea5.setEditable(false);
    jTextArea5.setText("Below is the list of backups that you have made.  Select a backup to restore from the list and click [Restore].");
    jTextArea5.setLineWrap(true);
    jTextArea5.setWrapStyleWord(true);
    jPanel2.setBackground(Color.lightGray);
    jPanel2.setBorder(border9);
    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout2.setAlignment(1);
    jPanel4.setBorder(border11);
    jPanel15.setLayout(verticalFlowLayout4);
    jLabel1.setFont(new Font("Dialog", 1, 12));
    jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel1.setText("You are about to overwrite this database:");
    // Monospaced font keeps the padded labels from getDescription in line.
    currentDescription.setFont(new Font("Monospaced", 0, 11));
    currentDescription.setOpaque(false);
    currentDescription.setEditable(false);
    currentDescription.setText("(description)");
    // No wrapping, so each label and value of a description stays on one line.
    currentDescription.setLineWrap(false);
    currentDescription.setWrapStyleWord(false);
    jLabel2.setFont(new Font("Dialog", 1, 12));
    jLabel2.setText("with this database:");
    backupDescription.setFont(new Font("Monospaced", 0, 11));
    backupDescription.setOpaque(false);
    backupDescription.setEditable(false);
    backupDescription.setText("{description)");
    backupDescription.setLineWrap(false);
    verticalFlowLayout4.setAlignment(1);
    jPanel17.setLayout(borderLayout14);
    jPanel19.setLayout(borderLayout15);
    jPanel15.setBorder(border12);
    btnDoRestore.setPreferredSize(new Dimension(150, 23));
    btnDoRestore.setText("Overwrite");
    btnDoRestore.addActionListener(new BackupRestore_btnDoRestore_actionAdapter(this));
    btnDontRestore.setPreferredSize(new Dimension(150, 23));
    btnDontRestore.setText("Don't Overwrite");
    btnDontRestore.addActionListener(new BackupRestore_btnDontRestore_actionAdapter(this));
    jPanel21.setLayout(verticalFlowLayout5);
    verticalFlowLayout5.setHorizontalFill(false);
    jPanel21.setBorder(border13);
    jPanel10.add(jTextArea2, BorderLayout.CENTER);
    restorePanel.add(jPanel12, BorderLayout.CENTER);
    jPanel12.add(jPanel1, null);
    jPanel1.add(jScrollPane2, BorderLayout.CENTER);
    // jTable2, the backup list, sits in the restore card with the Restore button below it.
    jScrollPane2.getViewport().add(jTable2, null);
    jPanel12.add(jPanel3, null);
    jPanel3.add(btnRestore, null);
    this.getContentPane().add(panel1);
    panel1.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(jPanel5, BorderLayout.EAST);
    jPanel5.add(btnCanel, null);
    panel1.add(centerPanel, BorderLayout.CENTER);
    // Card names given here are the strings every cardLayout1.show call uses.
    centerPanel.add(choosePanel, "choosePanel");
    choosePanel.add(jPanel6, BorderLayout.NORTH);
    jPanel6.add(jTextArea1, BorderLayout.CENTER);
    centerPanel.add(restorePanel, "restorePanel");
    restorePanel.add(jPanel2, BorderLayout.NORTH);
    jPanel2.add(jTextArea5, BorderLayout.CENTER);
    centerPanel.add(backupPanel, "backupPanel");
    backupPanel.add(jPanel11, BorderLayout.NORTH);
    jPanel11.add(jTextArea3, BorderLayout.CENTER);
    backupPanel.add(jPanel13, BorderLayout.CENTER);
    jPanel13.add(rbBackupFront, null);
    jPanel13.add(lblCurrentDB, null);
    jPanel13.add(rbBackupAll, null);
    jPanel13.add(jPanel8, null);
    jPanel13.add(jPanel4, null);
    jPanel4.add(btnBackup, null);
    jPanel8.add(jScrollPane1, BorderLayout.CENTER);
    // jTable1 lists the active data files in the backup card for display only; performBackup never
    // reads its selection.
    jScrollPane1.getViewport().add(jTable1, null);
    jPanel8.add(jScrollPane1, BorderLayout.CENTER);
    // Confirmation card, shown by prepareRestore only when the target data file already exists.
    centerPanel.add(panelOkayToRestore, "okayToRestore");
    panelOkayToRestore.add(jPanel14, BorderLayout.NORTH);
    jPanel14.add(jTextArea4, BorderLayout.CENTER);
    panelOkayToRestore.add(jPanel15, BorderLayout.CENTER);
    jPanel15.add(jPanel17, null);
    jPanel17.add(jLabel1, BorderLayout.CENTER);
    jPanel15.add(jPanel18, null);
    jPanel18.add(currentDescription, null);
    choosePanel.add(jPanel16, BorderLayout.CENTER);
    jPanel16.add(jPanel7, null);
    jPanel7.add(btnGoToBackup, null);
    jPanel16.add(jPanel9, null);
    jPanel9.add(btnGoToRestore, null);
    jPanel15.add(jPanel19, null);
    jPanel19.add(jLabel2, BorderLayout.CENTER);
    jPanel15.add(jPanel20, null);
    jPanel20.add(backupDescription, null);
    jPanel21.add(btnDoRestore, null);
    jPanel21.add(btnDontRestore, null);
    jPanel15.add(jPanel22, null);
    // Overwrite and Don't Overwrite buttons end the confirmation card, under the two descriptions.
    jPanel22.add(jPanel21, null);
  }  //GEN-END:initComponents
  //---------------------------------------------------------------------------------
  private BRFileInfo[] loadFileInfos(String path)
  {
    // Returns an empty array when the directory does not exist. Otherwise each entry from
    // listFiles is wrapped in a BRFileInfo, which opens it and reads its header, and only entries
    // flagged as data files are kept, in listFiles order. For example, a directory holding one
    // readable data file and one text file gives a one-element array.
    java.util.Vector list = new Vector();
    File file = new File(path);

    if (!file.exists())
      return new BRFileInfo[0];

    File[] fileList = file.listFiles();

    for (int ii=0; ii<fileList.length; ii++)
    {
      file = fileList[ii];
      BRFileInfo activeFileInfo = new BRFileInfo(file);
      if (activeFileInfo.isMODataFile)
        list.addElement(activeFileInfo);
    }

    // Copies the untyped Vector into a typed array for the table models.
    BRFileInfo[] infoArray = new BRFileInfo[list.size()];
    for (int ii=0; ii < list.size(); ii++)
      infoArray[ii] = (BRFileInfo) list.elementAt(ii);

    return infoArray;
  }
  //-------------------------------------------------------------------------------------------
  //the main data passed to this object is the DataBaseManager
  //and its parent Frame. this method initializes a few other
  //GUI objects.
  private void initData()
  {
    // Both directories are scanned only here, during construction, so a backup written while this
    // dialog object exists does not appear in its restore list.
    activeFileInfos = loadFileInfos(FilePath.toDataFiles());
    backupFileInfos = loadFileInfos(Constants.BACKUP_DIR);

    // A front database must be open when the dialog is built, because its header title is read for
    // the label.
    String curDbName =
      "        Current Database: "+
      dataBaseManager.getFrontDataBase().
      getHeader().getTitle();

    lblCurrentDB.setText(curDbName);

    // Models are installed only after both arrays are loaded, because getRowCount reads them
    // straight away.
    jTable1.setModel(new ActiveTableModel());
    jTable2.setModel(new BackupTableModel());
    // Enables or disables Restore whenever the selection in the backup list changes.
    jTable2.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        onBackupSelectionChanged(e);
      }
    });
  }
  //-------------------------------------------------------------------------------------------
  //Hides the dialog, first reopening the data files if no database
  //is open any more.
  private void hideDialog()
  {
    // performRestore closes every database, and AutoOpener then reopens the data files. The check
    // ensures this only happens when nothing is open, for example after a failed restore, and it
    // does not repeat the reopen that follows a successful one.
    if (dataBaseManager.getDataBaseCount() == 0)
      new AutoOpener(parentFrame, dataBaseManager).openDataFiles();

    // Hiding a modal dialog returns control to the code that showed it.
    hide();
  }
  //-------------------------------------------------------------------------------------------
  //When the backups are all listed in jTable2, the user will
  //select one for restoring to the current database.
  //We respond to this event here.
  private void onBackupSelectionChanged(ListSelectionEvent e)
  {
    // getSelectedRow gives -1 when no row is selected, so Restore is enabled only while a backup
    // row is chosen.
    btnRestore.setEnabled(jTable2.getSelectedRow() != -1);
  }
  //-------------------------------------------------------------------------------------------
  //called when the user presses "Backup" button.
  private void performBackup()
  {
    // Writes the front database, or every open database, through a BackupWriter built from the
    // manager's settings. On success it reports and hides the dialog; on any exception it reports
    // the message and leaves the dialog open so the user can try again.
    try
    {
      BackupWriter backupWriter = new BackupWriter(parentFrame, dataBaseManager.getSettings());

      // The radio button decides the scope: the front database alone or the whole list from
      // getDataBases.
      if (rbBackupFront.isSelected()){
        backupWriter.backup(dataBaseManager.getFrontDataBase());
      }else{
        backupWriter.backup(dataBaseManager.getDataBases());
      }
      
      JOptionPane.showMessageDialog(parentFrame, "Backup Complete");
      hideDialog();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(parentFrame,"Problem backing up file.\nError: "+ex.getMessage());
    }
  }
  //-------------------------------------------------------------------------------------------
  BRFileInfo backupFileInfo = null;
  /**
   * Both fields are set by prepareRestore and read by performRestore, so Overwrite depends on a
   * prior Restore click on the same selection.
   */
  BRFileInfo overwriteFileInfo = null;
  //called when the user presses "Restore" button.
  private void prepareRestore()
  {
    // Returns without doing anything when no backup row is selected.
    int index = jTable2.getSelectedRow();
    if (index == -1)
      return;

    backupFileInfo = backupFileInfos[index];
    String fileName = backupFileInfo.fileName;
    // Two trailing suffixes are removed from the backup's file name, then the data-file suffix is
    // added. The result is resolved in the data-file directory to give the file this backup would
    // replace.
    String removedDate = FileUtils.removeSuffix(fileName);
    String removedT = FileUtils.removeSuffix(removedDate);
    String origFileName = FileUtils.appendSuffix(removedT,Constants.DATA_FILE_SUFFIX);
    String origFilePath = FilePath.toDataFiles(origFileName);

    // Reading the target through BRFileInfo supplies both its existence flag and the description
    // shown on the confirmation card.
    overwriteFileInfo = new BRFileInfo(new File(origFilePath));

    // If a data file would be overwritten, the user confirms on the okayToRestore card first. If
    // none exists, nothing is lost, so the copy runs at once.
    if (overwriteFileInfo.exists())
    {
      backupDescription.setText(backupFileInfo.getDescription());
      currentDescription.setText(overwriteFileInfo.getDescription());
      cardLayout1.show(centerPanel, "okayToRestore");
    }
    else
    {
      performRestore();
    }
  }
  //-------------------------------------------------------------------------------------------
  //called when the user presses "Overwrite" button.
  private void performRestore()
  {
    // Closes every open database before touching any file, so none of them goes on using the file
    // being replaced. The target is then moved aside, the backup is copied in, and the target is
    // put back if the copy fails.
    try
    {
      dataBaseManager.closeAllDataBases();
      String fromFileName = backupFileInfo.path;
      String toFileName = overwriteFileInfo.path;

      // supply a fail-safe if something goes wrong.
      File toFile = new File(toFileName);
      // Keeps the current file under the same path plus ".tmp"; for example, a target at /data/a
      // is moved to /data/a.tmp until the copy result is known.
      File toFileBackup = new File(toFileName+".tmp");
      toFile.renameTo(toFileBackup);

      // copyFile() returns false if the copy failed.
      if (FileUtils.copyFile(fromFileName,toFileName) == false)
      {
        // Puts the original file back under its own name before reporting the failure. The
        // databases stay closed, and a later Cancel reopens them through hideDialog because the
        // count is then zero.
        toFileBackup.renameTo(new File(toFileName));
        throw new IOException("Unable to copy file.");
      }
      else
      {
        JOptionPane.showMessageDialog(parentFrame,"The database was successfully restored to its backup.");
        // The saved original is deleted only after the copy has succeeded.
        toFileBackup.delete();
        // Reopens the data files, including the restored one, before hideDialog runs; hideDialog
        // then finds open databases and does not open them again.
        new AutoOpener(parentFrame, dataBaseManager).openDataFiles();
        hideDialog();
      }
    }
    catch (IOException ex)
    {
      // Catches both the copy failure thrown above and I/O errors from the manager; the dialog
      // stays open on the current card.
      JOptionPane.showMessageDialog(parentFrame,"There was a problem restoring the file.\nError: "+ex.getMessage());
    }
  }
  //-------------------------------------------------------------------------------------------
  void btnGoToBackup_actionPerformed(ActionEvent e)
  {
    // Shows the backup card, where the radio buttons and the Backup button are.
    cardLayout1.show(centerPanel,"backupPanel");
  }
  //-------------------------------------------------------------------------------------------
  void btnGoToRestore_actionPerformed(ActionEvent e)
  {
    // Shows the list of backups found by initData.
    cardLayout1.show(centerPanel,"restorePanel");
  }
  //-------------------------------------------------------------------------------------------
  void btnBackup_actionPerformed(ActionEvent e)
  {
    performBackup();
  }
  //-------------------------------------------------------------------------------------------
  void rbBackupFront_actionPerformed(ActionEvent e)
  {
    // Keeps the radio pair exclusive by hand and greys the active-file list, since only the front
    // database will be written.
    rbBackupFront.setSelected(true);
    rbBackupAll.setSelected(false);
    jTable1.setForeground(Color.lightGray);
  }
  //-------------------------------------------------------------------------------------------
  void rbBackupAll_actionPerformed(ActionEvent e)
  {
    // Selects all-databases backup and shows the list in black, because every open database will
    // now be written.
    rbBackupFront.setSelected(false);
    rbBackupAll.setSelected(true);
    jTable1.setForeground(Color.black);
  }
//-------------------------------------------------------------------------------------------
  void btnRestore_actionPerformed(ActionEvent e)
  {
    // Runs only with Restore enabled, which requires a selected row, though prepareRestore also
    // checks the selection itself.
    prepareRestore();
  }
//-------------------------------------------------------------------------------------------
  void btnDontRestore_actionPerformed(ActionEvent e)
  {
    // Goes back to the backup list without copying; the saved file infos are replaced at the next
    // Restore.
    cardLayout1.show(centerPanel,"restorePanel");
  }
//-------------------------------------------------------------------------------------------
  void btnDoRestore_actionPerformed(ActionEvent e)
  {
    // The user confirmed overwriting the existing data file shown on this card.
    performRestore();
  }
//-------------------------------------------------------------------------------------------
  void btnCanel_actionPerformed(ActionEvent e)
  {
    // Cancel goes through hideDialog so a session with no databases open is reopened before the
    // dialog closes.
    hideDialog();
  }
//-------------------------------------------------------------------------------------------
  //Brings up the backup/restore dialog, starting on the panel where the
  //user chooses between backup and restore.
  public void show()
  {
    // CardLayout keeps whichever card was last shown, so each showing is reset to the
    // backup-or-restore choice first.
    cardLayout1.show(centerPanel,"choosePanel");
    super.show();
  }
}
//-------------------------------------------------------------------------------------------
class BackupRestore_btnGoToRestore_actionAdapter implements java.awt.event.ActionListener{
  /**
   * Registered on btnGoToRestore in initComponents; each adapter below keeps the dialog and calls
   * one package-private handler on it, which is why the handlers are not private.
   */
  BackupRestore adaptee;

  BackupRestore_btnGoToRestore_actionAdapter(BackupRestore adaptee)
  {
    this.adaptee = adaptee;
  }
  //-------------------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnGoToRestore_actionPerformed(e);
  }
}
//-------------------------------------------------------------------------------------------
class BackupRestore_btnGoToBackup_actionAdapter implements java.awt.event.ActionListener{
  /**
   * Registered on btnGoToBackup.
   */
  BackupRestore adaptee;

  BackupRestore_btnGoToBackup_actionAdapter(BackupRestore adaptee)
  {
    this.adaptee = adaptee;
  }
  //-------------------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnGoToBackup_actionPerformed(e);
  }
}
//-------------------------------------------------------------------------------------------
class BackupRestore_btnBackup_actionAdapter implements java.awt.event.ActionListener
{
  /**
   * Registered on btnBackup, which starts performBackup.
   */
  BackupRestore adaptee;

  BackupRestore_btnBackup_actionAdapter(BackupRestore adaptee)
  {
    this.adaptee = adaptee;
  }
  //-------------------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnBackup_actionPerformed(e);
  }
}
//-------------------------------------------------------------------------------------------
class BackupRestore_rbBackupFront_actionAdapter implements java.awt.event.ActionListener
{
  /**
   * Registered on rbBackupFront.
   */
  BackupRestore adaptee;

  BackupRestore_rbBackupFront_actionAdapter(BackupRestore adaptee)
  {
    this.adaptee = adaptee;
  }
  //-------------------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    adaptee.rbBackupFront_actionPerformed(e);
  }
}
//-------------------------------------------------------------------------------------------
class BackupRestore_rbBackupAll_actionAdapter implements java.awt.event.ActionListener
{
  /**
   * Registered on rbBackupAll.
   */
  BackupRestore adaptee;

  BackupRestore_rbBackupAll_actionAdapter(BackupRestore adaptee)
  {
    this.adaptee = adaptee;
  }
  //-------------------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    adaptee.rbBackupAll_actionPerformed(e);
  }
}
//-------------------------------------------------------------------------------------------
class BackupRestore_btnRestore_actionAdapter implements java.awt.event.ActionListener
{
  /**
   * Registered on btnRestore, which starts prepareRestore.
   */
  BackupRestore adaptee;

  BackupRestore_btnRestore_actionAdapter(BackupRestore adaptee)
  {
    this.adaptee = adaptee;
  }
  //-------------------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnRestore_actionPerformed(e);
  }
}
//-------------------------------------------------------------------------------------------
class BackupRestore_btnCanel_actionAdapter implements java.awt.event.ActionListener
{
  /**
   * Registered on the Cancel button.
   */
  BackupRestore adaptee;

  BackupRestore_btnCanel_actionAdapter(BackupRestore adaptee)
  {
    this.adaptee = adaptee;
  }
  //-------------------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnCanel_actionPerformed(e);
  }
}
//-------------------------------------------------------------------------------------------
class BackupRestore_btnDontRestore_actionAdapter implements java.awt.event.ActionListener
{
  /**
   * Registered on the Don't Overwrite button of the confirmation card.
   */
  BackupRestore adaptee;

  BackupRestore_btnDontRestore_actionAdapter(BackupRestore adaptee)
  {
    this.adaptee = adaptee;
  }
  //-------------------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnDontRestore_actionPerformed(e);
  }
}
//-------------------------------------------------------------------------------------------
class BackupRestore_btnDoRestore_actionAdapter implements java.awt.event.ActionListener
{
  /**
   * Registered on the Overwrite button, which runs performRestore with the file infos set by
   * prepareRestore.
   */
  BackupRestore adaptee;

  BackupRestore_btnDoRestore_actionAdapter(BackupRestore adaptee)
  {
    this.adaptee = adaptee;
  }
  //-------------------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnDoRestore_actionPerformed(e);
  }
}
//-------------------------------------------------------------------------------------------
