/*
 * Shows which online databases students can reach, then runs a transfer through the librarian when
 * START is clicked. btnStart_actionPerformed builds a task list that opens the online account and
 * downloads logs, and ends in a pause task. When the librarian reports that the pause task has
 * started, the listener merges the downloaded student logs into matching records, queues the
 * roster, lesson, assignment and announcement uploads, and resumes the list. When the list
 * finishes or aborts, a result dialog is shown. Closing the window or clicking Exit saves the Top
 * 10 preference, removes the listener and refreshes each database's main table.
 */
package pymo.iPasDBTools;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.descriptors.IPasDescriptor;
import pymo.fields.Field;
import pymo.records.RecordList;
import pymo.searcher.SearchItem;
import pymo.searcher.SearchModel;
import pymo.searcher.Searcher;
import pymo.security.Constants;
import pymo.security.FilePath;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasLibrarianEvent;
import drasanor.iPasToolkit.interactive.IPasLibrarianException;
import drasanor.iPasToolkit.interactive.IPasLibrarianListener;
import drasanor.iPasToolkit.interactive.IPasLibrarianTask;
import drasanor.iPasToolkit.interactive.IPasStudentTable;
import drasanor.iPasToolkit.interactive.StudentRosterItem;
import drasanor.toolkit.Utils;

public class IPasTeacherManager extends JDialog {
    /**
     * Static, so every dialog instance uses task list ID 1; the listener filters all librarian
     * events by this value.
     */
    private static int taskListID = 1;
    /**
     * Holds the ID returned when btnStart queues the pause task, and stays 0 until then; the
     * listener compares each started task against it to know when to do the local work.
     */
    private long pauseTaskID = 0;
    private static Color BACKGROUND_COLOR =
      new Color(172, 172, 172);
    private JPanel mainPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private JTextArea statusArea = new JTextArea();
    private BorderLayout centerLayout = new BorderLayout();
    private JPanel southPanel = new JPanel();
    private Border panelBorder;
    private BorderLayout southLayout = new BorderLayout();
    private JButton startButton = new JButton();
    private JPanel northPanel = new JPanel();
    private JLabel logoLabel = new JLabel();
    private BorderLayout northLayout = new BorderLayout();
    private Border logoBorder;
    private Border statusBorder;
    private JTextArea introArea = new JTextArea();
    private Border introBorder;
    /**
     * Holds every status line written so far; appendStatus rewrites the whole text area from this
     * buffer.
     */
    private StringBuffer statusText = new StringBuffer();
    /**
     * Filled once by showOnlineDatabases in the constructor; findStudentRecord and queueUploads
     * both walk this same array in order.
     */
    private DataBase[] onlineDatabases;
    private DataBaseManager databaseManager;
    private IPasLibrarian librarian;
    private Frame parentFrame;

    private ImageIcon logoIcon = new ImageIcon( FilePath.toImages( "logo.gray.animated.gif" ) );
    private IPasDBOrganizer dbOrganizer;

  //*** CONSTRUCTORS ***************************************************
  public IPasTeacherManager( Frame frame, String title, boolean modal ) {
    // Any exception from building or sizing the layout is printed and swallowed, so the dialog is
    // still created even if the layout fails.
    super( frame, title, modal );
    // Enabling window events lets processWindowEvent see WINDOW_CLOSING, so closing the window
    // runs the same cleanup as Exit.
    enableEvents( AWTEvent.WINDOW_EVENT_MASK );
    try {
      initComponents();
      pack();
      setSize( new Dimension( 500, 600 ));
      Utils.centerDialog( frame, this );
    }
    catch( Exception ex ) { ex.printStackTrace(); }
  }
  /**
   * Builds only the UI; databaseManager, librarian and dbOrganizer stay unset, and the listener is
   * never added.
   */
  public IPasTeacherManager() {
    this( null, "", false );
  }
  public IPasTeacherManager( Frame frame, DataBaseManager dbm )
    throws Exception
  {
    // Modal, so the chained constructor's centering and sizing are done before the database fields
    // below are set.
    this( frame, "Assignment Transporter", true );
    //*** DataBases **********
    this.parentFrame = frame;
    databaseManager = dbm;
    librarian = dbm.getIPasLibrarian();
    dbOrganizer = dbm.getIPasDBOrganizer();
    // Saves every database before the online list is read and the roster is rebuilt from them.
    dbm.saveAllDataBases();

    //*** Databases **********
    this.showOnlineDatabases();

    //*** Rebuild roster ***********
    this.dbOrganizer.rebuildRoster();

    //*** Background color ***********
    this.mainPanel.setBackground( BACKGROUND_COLOR );

    //*** Add the listener ***********
    this.librarian.addListener( this.librarianListener );

    // When the integrity check fails, START is disabled and no transfer can begin from this
    // dialog; Exit still works.
    if ( !this.dbOrganizer.checkIntegrity() ) {
      this.startButton.setEnabled( false );
    }

    //*** Top 10 list ***********
    this.cbTop10.setSelected(
      dbm.getSettings().getBoolLine(
        "Preferences",
        "UseTop10",
        true
      )
    );
  }
  //*** INTERNAL DESIGN-TIME ROUTINES **********************************
  private void initComponents() throws Exception {
    this.panelBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    logoBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    statusBorder = BorderFactory.createCompoundBorder(BorderFactory.
        createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,
                          new Color(124, 124, 124), new Color(178, 178, 178)),
                          BorderFactory.createEmptyBorder(10, 10, 10, 10));
    introBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    this.mainPanel.setLayout(mainLayout);
    // Style 1 is Font.BOLD.
    this.statusArea.setFont(new Font(
      "Dialog",
      1,
      12
    ));
    this.statusArea.setBorder( this.statusBorder);
    // The fixed preferred size lets the scroll pane set up in initComponents provide scrolling
    // once the text grows past it.
    this.statusArea.setPreferredSize( new Dimension( 300, 300 ) );
    this.statusArea.setEditable( false );
    this.statusArea.setLineWrap( true );
    this.statusArea.setWrapStyleWord( true );
    this.centerPanel.setLayout(centerLayout);
    this.exitButton.setPreferredSize(new Dimension( 80, 23 ) );
    this.exitButton.setFocusPainted( false );
    this.exitButton.setText("Exit");
    this.exitButton.addActionListener(new AssignmentUploader_btnFinished_actionAdapter(this));
    this.centerPanel.setBorder(panelBorder);
    this.centerPanel.setOpaque(false);
    this.southPanel.setLayout(southLayout);
    this.startButton.setForeground(Color.red);
    this.startButton.setPreferredSize(new Dimension( 80, 23 ) );
    this.startButton.setFocusPainted( false );
    this.startButton.setText("START");
    this.startButton.addActionListener(new IPasTeacherManager_btnStart_actionAdapter(this));
    this.northPanel.setLayout(northLayout);
    this.logoLabel.setBorder(logoBorder);
    this.logoLabel.setText("");
    this.introArea.setBackground(Color.white);
    this.introArea.setFont(new Font("Dialog", 1, 12));
    this.introArea.setBorder(introBorder);
    this.introArea.setOpaque(false);
    this.introArea.setEditable(false);
    this.introArea.setText("Transmit information bewteen the iPAS Student Manager and all lab and home instllations of iPAS.  Students receive their assignments, announcements, top 10 lists.  The teacher receives the student's scores, graphs and performance recordings.");
    this.introArea.setLineWrap(true);
    this.introArea.setWrapStyleWord(true);
    this.southPanel.setOpaque(false);
    this.northPanel.setOpaque(false);
    this.jPanel5.setOpaque(false);
    this.cbTop10.setOpaque(false);
    this.cbTop10.setText("Transmit Top 10 List");
    this.cbTop10.addActionListener(new IPasTeacherManager_cbTop10_actionAdapter(this));
    // The south panel holds the Top 10 checkbox on the west and the START and Exit buttons,
    // grouped in jPanel5, on the east.
    this.southPanel.add(jPanel5, BorderLayout.EAST);
    this.jPanel5.add(startButton, null);
    this.jPanel5.add(exitButton, null);
    this.southPanel.add(cbTop10, BorderLayout.WEST);
    this.getContentPane().add(mainPanel);
    this.mainPanel.add(centerPanel, BorderLayout.CENTER);
    this.centerPanel.add(jScrollPane1, BorderLayout.CENTER);
    // The status area sits inside the scroll pane's viewport, so long status output scrolls
    // instead of stretching the dialog.
    jScrollPane1.getViewport().add(statusArea, null);
    this.mainPanel.add(southPanel, BorderLayout.SOUTH);
    this.mainPanel.add(northPanel, BorderLayout.NORTH);
    this.northPanel.add( this.logoLabel, BorderLayout.WEST );
    this.northPanel.add(this.introArea, BorderLayout.CENTER);
    this.logoLabel.setIcon( this.logoIcon );
  }
  //*** HELPER ROUTINES ************************************************
  private void saveSettingsAndDetach() {
    // Stores the checkbox under Preferences/UseTop10, the same key the constructor reads with a
    // default of true.
    this.databaseManager.getSettings().setBoolLine(
      "Preferences",
      "UseTop10",
      this.cbTop10.isSelected());

    // After removal, later task events from the shared librarian no longer reach this dialog.
    this.librarian.removeListener( this.librarianListener );

    // Refreshes the main table of every database the manager holds, not only the online ones,
    // because records may have changed during the transfer.
    for (
      int i = 0;
      i < this.databaseManager.getDataBaseCount();
      i++
    ) {
      this.databaseManager.dataBaseAt( i ).getPanelManager().getMainTablePanel().fireModelChanged();
    }
  }
  /**
   * Only WINDOW_CLOSING is passed to the superclass; every other window event stops here and is
   * not processed further.
   */
  protected void processWindowEvent( WindowEvent e ) {
    if ( e.getID() == WindowEvent.WINDOW_CLOSING ) {
      this.saveSettingsAndDetach();
      super.processWindowEvent( e );
    }
  }
  /**
   * On success it shows a confirmation and then clicks Exit programmatically, which fires the exit
   * button's action listener. On failure it shows the event's error message. It also offers a
   * switch to local-only mode, but only when the error ID is ACCOUNT_EXPIRED.
   */
  private void showTransferResult(
    boolean succeeded,
    IPasLibrarianEvent event
  ) {
    if ( succeeded ) {
      JOptionPane.showMessageDialog(
        this.parentFrame,
        "Online iPAS Student information has been successfully transferred.",
        "iPAS Online Librarian",
        JOptionPane.INFORMATION_MESSAGE
      );
      this.exitButton.doClick();
    }
    else {
      String msg = new StringBuffer()
        .append( "The iPAS Student information was not successfully transferred." )
        .append( "\n\nReason:  " )
        .append( event.getErrorMessage() )
        .toString();
      JOptionPane.showMessageDialog(
        this.parentFrame,
        msg,
        "iPAS Online Librarian",
        JOptionPane.ERROR_MESSAGE
      );

      if ( event.getErrorID() ==
        IPasLibrarianException.ACCOUNT_EXPIRED
      ) {
        this.databaseManager.getSettings().askSwitchProgramToLocalOnly(
          this.parentFrame
        );
      }
    }
  }
  /**
   * Returns false without saving when the local path has no .log files, and true after all
   * databases are saved. A log is applied and erased only when its iPAS ID matches exactly one
   * record. Unmatched logs stay on disk, so a later run picks them up again. Any exception ends
   * the loop, skips the final save and returns false; the listener ignores the return value.
   */
  private boolean updateStudentRecords()
  {
    try {
      String dirPath;
      String[] logFileNames;
      int i;

      dirPath = this.librarian.getLocalPath();
      logFileNames = this.listLogFiles( dirPath );

      // Nothing to merge, so the status area is left unchanged.
      if ( logFileNames.length == 0 ) return( false );

      this.appendStatus( "" );
      this.appendStatus( "Updating Student Records" );

      for ( i = 0; i < logFileNames.length; i++ ) {
        IPasStudentTable data;
        RecordList students;

        data = IPasStudentTable.readStudentLog( logFileNames[ i ] );
        students = this.findStudentRecord( data.getIPasID() );

        // findStudentRecord already returns only single-record lists; this check guards against a
        // null or differently sized result.
        if (
          students != null &&
          students.size() == 1
        ) {
          this.appendStatus( new StringBuffer()
            .append( "    iPAS ID#" ).append( data.getIPasID() )
            .append( " in " )
            .append( students.getDataBase().getHeader().getTitle() )
            .toString()
          );

          // The log is erased only after the use log is written and the record updated. If
          // updateStudentRecord throws, the file survives for a later run.
          this.logStudentUse( logFileNames[ i ] );
          this.updateStudentRecord( students, data );

          FilePath.eraseFile( logFileNames[ i ] );
        }
      }

      this.databaseManager.saveAllDataBases();
      return( true );
    }
    catch( Exception ex ) {
      JOptionPane.showMessageDialog(
        this.parentFrame,
        "There was a problem updating the database for the student assessments."
      );
    }

    return( false );
  }
  /**
   * Expects a file name shaped like id.sn.rest: for example, "1234.567.log" gives id "1234" and sn
   * "567". With fewer than two dots, or when the roster has no such student, nothing is written.
   * Every I/O failure is swallowed.
   */
  private void logStudentUse( String fullFileName )
  {
    String fileName = new File( fullFileName ).getName();
    int pos1 = fileName.indexOf( '.' );

    if ( pos1 == -1 ) return;

    int pos2 = fileName.indexOf( '.', pos1 + 1 );

    if ( pos2 == -1 ) return;

    String id = fileName.substring( 0, pos1 );
    String sn = fileName.substring( pos1 + 1, pos2 );
    StudentRosterItem student = this.librarian.findStudent( id );

    if ( student == null ) return;

    try {
      // The check must come before the FileWriter is opened, because opening in append mode
      // creates the file. The header would otherwise never be written.
      boolean exists = new File( "student.use.log" ).exists();
      // Uses the short date style of the default locale, so the date text depends on the machine's
      // locale.
      DateFormat formatter = DateFormat.getDateInstance( DateFormat.SHORT );
      BufferedWriter writer = new BufferedWriter(
        new FileWriter(
          "student.use.log",
          true
        )
      );
      StringBuffer buf = new StringBuffer();

      if ( !exists ) {
        writer.write( "Student Use Log" ); writer.newLine();
        writer.write( "Date\tName\tiPAS SN\t" ); writer.newLine();
      }

      // Each row is date, full name and serial number, each followed by a tab, so the row ends
      // with a trailing tab.
      buf.append( formatter.format( new Date( System.currentTimeMillis() ) ) );
      buf.append( '\t' );
      buf.append( student.getFullName() );
      buf.append( '\t' );
      buf.append( sn );
      buf.append( '\t' );

      writer.write( buf.toString() );
      writer.newLine();
      writer.close();
    }
    catch( Exception ex ) {}
  }
  /**
   * Each call rebuilds the full text from statusText, so every line shown earlier stays visible.
   */
  private void appendStatus( String line ) {
    this.statusText.append(
      new StringBuffer()
        .append( line )
        .append( '\n' )
        .toString()
    );
    this.statusArea.setText( this.statusText.toString() );
  }
  /**
   * With zero online databases no count line is written, only the intro and the closing
   * instruction. One database gets a singular line, and several get a count. Entries are numbered
   * from 1 in array order.
   */
  private void showOnlineDatabases() {
    this.onlineDatabases = dbOrganizer.getIPasDBList();

    int len = this.onlineDatabases.length;

    this.appendStatus( "Student access will only be allowed for the following online databases.  To change the list of online databases, use the File Manager." );
    this.appendStatus( "" );

    if ( len == 1 ) {
      this.appendStatus( "One database is currently online:" );
    }

    if ( len > 1 ) {
      this.appendStatus( new StringBuffer()
        .append( "There are " ).append( len )
        .append( " databases are online:" )
        .toString()
      );
    }

    for ( int i = 0; i < len; i++ ) {
      this.appendStatus( new StringBuffer()
        .append( "    " ).append( i + 1 )
        .append( ": " ).append( this.onlineDatabases[ i ].getHeader().getTitle() )
        .toString()
      );
    }

    this.appendStatus( "" );
    this.appendStatus( "Click the Start button to begin.  If you are disconnected during this transmission, click the Start button again and the transmission will continue where it stopped." );
  }
  /**
   * Saves the roster to students.lst.tmp in the librarian's local path and compares it with the
   * stored students.lst. If it changed, the temp file is uploaded and then renamed over the stored
   * copy. If not, the stored copy is uploaded with the fourth flag false and the temp file is
   * erased at once. Paths are joined by plain concatenation, so the local path must end with a
   * separator.
   */
  private void queueRosterUpload()
    throws Exception
  {
    try {
      String filePath, fileName, tempFileName,
        existingFilePath, newTempFilePath
      ;

      filePath = this.librarian.getLocalPath();
      fileName = "students.lst";
      tempFileName = new StringBuffer()
        .append( fileName )
        .append( ".tmp" )
        .toString()
      ;
      existingFilePath = new StringBuffer()
        .append( filePath )
        .append( fileName )
        .toString()
      ;
      newTempFilePath = new StringBuffer()
        .append( filePath )
        .append( tempFileName )
        .toString()
      ;

      // The catch below replaces any failure, including this one, with a generic message after
      // printing the stack trace.
      this.librarian.saveRoster( newTempFilePath );

      if ( !FilePath.compareFiles(
        newTempFilePath,
        existingFilePath
      ) ) {
        this.librarian.addTask( IPasLibrarianTask.createUploadTask(
          newTempFilePath,
          fileName,
          true,
          true,
          "Uploading student roster."
        ) );

        // The rename is queued after the upload, so the temp file still exists under its name when
        // the upload task runs.
        this.librarian.addTask( IPasLibrarianTask.createLocalRenameTask(
          newTempFilePath,
          existingFilePath,
          "Saving a copy."
        ) );
      }
      else {
        this.librarian.addTask( IPasLibrarianTask.createUploadTask(
          existingFilePath,
          fileName,
          true,
          false,
          "Uploading student roster."
        ) );

        FilePath.eraseFile( newTempFilePath );
      }
    }
    catch( Exception ex ) {
      System.out.println( ex.getMessage() );
      ex.printStackTrace();
      throw new Exception( "Problem creating student roster file." );
    }
  }
  /**
   * The source package is lessons.pkg in the lesson wizard path, and the copy in the local path
   * holds what was last uploaded. When the wizard file does not exist, nothing is queued. A copy
   * is used rather than a rename so the wizard's own file stays in place.
   */
  private void queueLessonsUpload()
    throws Exception
  {
    try {
      String oldFilePath, newFilePath;
      String fileName, newFile, oldFile;

      oldFilePath = this.librarian.getLocalPath();
      newFilePath = Constants.LESSON_WIZARD_PATH;
      fileName = "lessons.pkg";
      newFile = new StringBuffer()
        .append( newFilePath )
        .append( fileName )
        .toString()
      ;
      oldFile = new StringBuffer()
        .append( oldFilePath )
        .append( fileName )
        .toString()
      ;

      if ( new File( newFile ).exists() ) {
        if ( !FilePath.compareFiles( newFile, oldFile ) ) {
          this.librarian.addTask( IPasLibrarianTask.createUploadTask(
            newFile,
            fileName,
            true,
            true,
            "Uploading custom lessons."
          ) );

          this.librarian.addTask( IPasLibrarianTask.createLocalCopyTask(
            newFile,
            oldFile,
            "Saving a copy."
          ) );
        }
        else {
          this.librarian.addTask( IPasLibrarianTask.createUploadTask(
            newFile,
            fileName,
            true,
            false,
            "Uploading custom lessons."
          ) );
        }
      }
    }
    catch( Exception ex ) {
      System.out.println( ex.getMessage() );
      ex.printStackTrace();
      throw new Exception( "Problem creating online lessons file." );
    }
  }
  /**
   * Builds a file named from the database ID, for example ID 42 gives "42.asn" and the temp file
   * "42.asn.tmp". It then uses the same compare, upload and rename pattern as the roster.
   */
  private void queueAssignmentUpload( DataBase db )
    throws Exception
  {
    try {
      IPasDescriptor iPasDescriptor;
      String filePath, fileName, tempFileName,
        existingFilePath, newTempFilePath
      ;

      filePath = this.librarian.getLocalPath();
      fileName = new StringBuffer()
        .append( db.getHeader().getDataBaseID() )
        .append( ".asn" )
        .toString()
      ;
      tempFileName = new StringBuffer()
        .append( fileName )
        .append( ".tmp" )
        .toString()
      ;
      existingFilePath = new StringBuffer()
        .append( filePath )
        .append( fileName )
        .toString()
      ;
      newTempFilePath = new StringBuffer()
        .append( filePath )
        .append( tempFileName )
        .toString()
      ;
      iPasDescriptor = (IPasDescriptor) db.getDescriptors().getDescriptor(
        IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE
      );
      // The Top 10 checkbox state is passed into the file, so toggling the checkbox changes its
      // content and counts as a change in the comparison below.
      iPasDescriptor.createAsnFile(
        newTempFilePath,
        this.cbTop10.isSelected()
      );

      if ( !FilePath.compareFiles(
        newTempFilePath,
        existingFilePath
      ) ) {
        this.librarian.addTask( IPasLibrarianTask.createUploadTask(
          newTempFilePath,
          fileName,
          true,
          true,
          new StringBuffer()
            .append( "Uploading " )
            .append( db.getHeader().getTitle() )
            .append( " assignments." )
            .toString()
        ) );

        this.librarian.addTask( IPasLibrarianTask.createLocalRenameTask(
          newTempFilePath,
          existingFilePath,
          "Saving a copy."
        ) );
      }
      else {
        this.librarian.addTask( IPasLibrarianTask.createUploadTask(
          existingFilePath,
          fileName,
          true,
          false,
          new StringBuffer()
            .append( "Uploading " )
            .append( db.getHeader().getTitle() )
            .append( " assignments." )
            .toString()
        ) );

        FilePath.eraseFile( newTempFilePath );
      }
    }
    catch( Exception ex ) {
      System.out.println( ex.getMessage() );
      ex.printStackTrace();
      throw new Exception( "Problem creating online assignment list file." );
    }
  }
  /**
   * Writes the announcement text to a temp .anc file with the platform's default encoding and
   * compares it with the stored copy. A change to an empty announcement deletes the file on the
   * server, and any other change uploads it. An unchanged file is re-uploaded only when it is
   * non-empty.
   */
  private void queueAnnouncementUpload( DataBase db )
    throws Exception
  {
    try {
      IPasDescriptor descriptor;
      String filePath, fileName, tempFileName,
        existingFilePath, newTempFilePath
      ;
      BufferedWriter writer;

      descriptor = (IPasDescriptor) db.getDescriptors().getDescriptor(
        IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE
      );
      filePath = this.librarian.getLocalPath();
      fileName = new StringBuffer()
        .append( db.getHeader().getDataBaseID() )
        .append( ".anc" )
        .toString()
      ;
      tempFileName = new StringBuffer()
        .append( fileName )
        .append( ".tmp" )
        .toString()
      ;
      existingFilePath = new StringBuffer()
        .append( filePath )
        .append( fileName )
        .toString()
      ;
      newTempFilePath = new StringBuffer()
        .append( filePath )
        .append( tempFileName )
        .toString()
      ;
      writer = new BufferedWriter(
        new OutputStreamWriter(
          new FileOutputStream( newTempFilePath )
        )
      );
      writer.write( descriptor.getAnnouncement() );
      writer.close();

      if ( !FilePath.compareFiles(
        newTempFilePath,
        existingFilePath
      ) ) {
        // A zero length means the announcement text was empty.
        if ( (new File( newTempFilePath )).length() == 0 ) {
          this.librarian.addTask( IPasLibrarianTask.createDeleteFromServer(
            fileName,
            false,
            new StringBuffer()
              .append( "Clearing announcements for " )
              .append( db.getHeader().getTitle() )
              .append( "." )
              .toString()
          ) );
        }
        else {
          this.librarian.addTask( IPasLibrarianTask.createUploadTask(
            newTempFilePath,
            fileName,
            true,
            true,
            new StringBuffer()
              .append( "Uploading " )
              .append( db.getHeader().getTitle() )
              .append( " announcements." )
              .toString()
          ) );
        }

        // While working offline the rename is not queued. The stored copy keeps its old content
        // and the temp file stays until the next run overwrites it.
        if ( !this.librarian.isWorkingOffline() )
        this.librarian.addTask( IPasLibrarianTask.createLocalRenameTask(
          newTempFilePath,
          existingFilePath,
          "Saving a copy."
        ) );
      }
      else {
        if ( (new File( existingFilePath )).length() > 0 ) {
          this.librarian.addTask( IPasLibrarianTask.createUploadTask(
            existingFilePath,
            fileName,
            true,
            false,
            new StringBuffer()
              .append( "Uploading " )
              .append( db.getHeader().getTitle() )
              .append( " announcements." )
              .toString()
          ) );
        }

        FilePath.eraseFile( newTempFilePath );
      }
    }
    catch( Exception ex ) {
      System.out.println( ex.getMessage() );
      ex.printStackTrace();
      throw new Exception( "Problem creating online announcements file." );
    }
  }
  /**
   * Returns full paths, each made by prefixing dirPath to a name that ends in ".log"
   * (case-sensitive). The array is empty when no such file exists.
   */
  private String[] listLogFiles( String dirPath ) {
    Vector items = new Vector();
    String[] fileList = FilePath.getFileList( dirPath );

    for ( int i = 0; i < fileList.length; i++ ) {
      String fileName = fileList[ i ];

      if ( fileName.endsWith( ".log" ) ) {
        items.add(
          new StringBuffer()
            .append( dirPath )
            .append( fileName )
            .toString()
        );
      }
    }

    String[] batch = new String[ items.size() ];

    for ( int i = 0; i < batch.length; i++ ) {
      batch[ i ] = (String)items.elementAt( i );
    }

    return( batch );
  }
  /**
   * Searches each online database in array order for records whose iPAS field equals the field
   * built from studentID. The first database with exactly one match wins. Databases with zero or
   * several matches, or one that throws IOException, are skipped. Returns null when no database
   * has a single match.
   */
  private RecordList findStudentRecord( String studentID )
  {
    for (
      int i = 0;
      i < this.onlineDatabases.length;
      i++
    ) {
      try {
        DataBase db = this.onlineDatabases[ i ];
        Searcher searcher = new Searcher( db );
        IPasDescriptor d = (IPasDescriptor) db.getDescriptors().getDescriptor(
          IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE
        );
        // The ID is wrapped so the descriptor can turn it into the same Field form that the search
        // compares with COMPARE_EQUAL.
        IPasMOStudentTable studentData = new IPasMOStudentTable( studentID );
        Field field = d.toField( studentData );
        SearchItem searchItem = new SearchItem(
          d.getID(),
          SearchItem.COMPARE_EQUAL,
          field,
          (short) 1
        );
        SearchModel searchModel = new SearchModel();
        searchModel.addSearchItem( searchItem );

        RecordList list = searcher.linearSearch(
          db.getRecords(),
          searchModel
        );

        if ( list.getRecordCount() != 1 ) continue;

        return( list );
      }
      catch( IOException ex ) {}
    }

    return( null );
  }
  /**
   * Only row 0 is updated, which relies on the caller passing a list of exactly one record;
   * an IOException is rethrown unchecked, so updateStudentRecords keeps the log.
   */
  private void updateStudentRecord( RecordList list, IPasStudentTable newData )
  {
    DataBase db = list.getDataBase();
    IPasDescriptor d = (IPasDescriptor) db.getDescriptors().getDescriptor(
      IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE
    );
    int fieldIndex = d.getFieldIndex();

    try {
      // Reads the stored value at row 0, merges the log into it through updateStudentInfo,
      // converts it back to a Field and writes it to the same cell.
      Field field = list.getField( 0, fieldIndex );
      IPasStudentTable existingData =
        (IPasStudentTable) d.toWrapper( field );

      existingData.updateStudentInfo( newData );

      field = d.toField( existingData );
      list.putField( 0, fieldIndex, field );

      // Saves this database right away; updateStudentRecords still saves all databases once its
      // loop ends.
      db.save();
    }
    catch( IOException ex ) {
      throw new RuntimeException( ex );
    }
  }
  /**
   * Queues the roster, then lessons, then the assignments and announcements of each online
   * database in turn. The first exception stops further queuing, but tasks already added stay
   * queued. The message is shown, and the listener still resumes the list afterwards.
   */
  private void queueUploads()
  {
    try {
      this.queueRosterUpload();
      this.queueLessonsUpload();

      for ( int i = 0; i < this.onlineDatabases.length; i++ ) {
        this.queueAssignmentUpload( this.onlineDatabases[ i ] );
        this.queueAnnouncementUpload( this.onlineDatabases[ i ] );
      }

      if ( !this.librarian.isWorkingOffline() ) {
        // btnStart also queues this deletion before the pause, so when online it runs once before
        // the uploads and once after them.
        this.librarian.addTask( IPasLibrarianTask.createDeleteExpiredAttachmentsFromServer() );
      }
    }
    catch( Exception ex ) {
      System.out.println( ex.getMessage() );
      JOptionPane.showMessageDialog( this.parentFrame, ex.getMessage() );
    }
  }
  //*** THREAD LISTENERS ***********************************************
  private IPasLibrarianListener librarianListener =
  new IPasLibrarianListener() {
    // Only the pause task of this dialog's list triggers the local work. The list is resumed
    // afterwards so the upload tasks queued during the pause get executed.
    public void taskStarted( IPasLibrarianEvent event ) {
      if (
        event.getTaskListID() == IPasTeacherManager.taskListID &&
        event.getTaskID() == IPasTeacherManager.this.pauseTaskID
      ) {
        IPasTeacherManager.this.updateStudentRecords();
        IPasTeacherManager.this.queueUploads();
        IPasTeacherManager.this.librarian.resumeTasks();
      }
    }
    // Both outcomes are filtered by the shared list ID, so a list with another ID does not show a
    // result here.
    public void taskListFinished( IPasLibrarianEvent event ) {
      if ( event.getTaskListID() == IPasTeacherManager.taskListID ) {
        IPasTeacherManager.this.showTransferResult( true, event );
      }
    }
    public void taskListAborted( IPasLibrarianEvent event ) {
      if ( event.getTaskListID() == IPasTeacherManager.taskListID ) {
        IPasTeacherManager.this.showTransferResult( false, event );
      }
    }
  };
  //*** EVENT HANDLERS *************************************************
  void btnStart_actionPerformed(ActionEvent e)
  {
    // Collapses the front database's main table before the transfer starts.
    this.databaseManager.getFrontDataBase().getPanelManager().getMainTablePanel().collapseTable();

    // Offline mode is chosen when remote FTP access is disabled. It skips the preference downloads
    // and the attachment deletion, but still queues opening the root, opening the account and
    // downloading the logs.
    this.librarian.setWorkingOffline(
      !this.databaseManager.getSettings().isRemoteFTPAccessEnabled()
    );

    // Each click creates a new list under the same ID; the message shown before START says a new
    // run continues where a broken one stopped.
    this.librarian.createNewTaskList( IPasTeacherManager.taskListID );

    try {
      this.librarian.addTask( IPasLibrarianTask.createOpenRootDirectory( "Accessing iPAS Online." ) );

      if ( !this.librarian.isWorkingOffline() ) {
        this.librarian.addTask( IPasLibrarianTask.createDownloadSystemPrefsTask( this.librarian.getLocalPath() ) );
      }

      this.librarian.addTask( IPasLibrarianTask.createOpenAccountTask( "Opening the online school account." ) );

      if ( !this.librarian.isWorkingOffline() ) {
        this.librarian.addTask( IPasLibrarianTask.createDownloadAccountPrefsTask( this.librarian.getLocalPath() ) );
      }

      this.librarian.addTask( IPasLibrarianTask.createDownloadAllLogsTask() );

      if ( !this.librarian.isWorkingOffline() ) {
        this.librarian.addTask( IPasLibrarianTask.createDeleteExpiredAttachmentsFromServer() );
      }

      // The pause is queued last, so the logs are downloaded before the listener merges them into
      // the databases.
      this.pauseTaskID = this.librarian.addTask(
        IPasLibrarianTask.createPauseTask( "Updating teacher databases." )
      );
    }
    catch( Exception ex ) {
      // If queuing fails, the message is shown and the list is never executed.
      System.out.println( ex.getMessage() );
      JOptionPane.showMessageDialog( this.parentFrame, ex.getMessage() );
      return;
    }

    this.librarian.executeTaskList();
  }
  /**
   * Runs the same cleanup as closing the window, then hides the dialog instead of disposing of it.
   */
  void btnFinished_actionPerformed(ActionEvent e)
  {
    this.saveSettingsAndDetach();
    this.hide();
  }
  /**
   * Although declared last, these fields are set with the other field initializers before the
   * constructor body and initComponents run.
   */
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel jPanel5 = new JPanel();
  JCheckBox cbTop10 = new JCheckBox();
  private JButton exitButton = new JButton();
  /**
   * Does nothing on toggle; the checkbox state is read when assignment files are built and when
   * settings are saved.
   */
  void cbTop10_actionPerformed(ActionEvent e)
  {
  }
}
