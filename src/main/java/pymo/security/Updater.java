/*
 * Runs an online update check as a modal three-step dialog: search, download, install. A search
 * click fetches an update list through the shared librarian. findMatchingSection then picks the
 * first entry that fits this product, version, platform, beta build, serial number and Var value,
 * and that entry's details fill the Download page. A download click fetches the chosen zip, after
 * which the librarian listener unpacks it into the librarian's temp folder and copies its files
 * into place; the Install page then launches an external updater and exits. show registers the
 * listener and forces the librarian online, and hide undoes both and pushes back the next
 * automatic check.
 */
package pymo.security;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import pymo.dataBases.DataBaseManager;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasLibrarianEvent;
import drasanor.iPasToolkit.interactive.IPasLibrarianException;
import drasanor.iPasToolkit.interactive.IPasLibrarianListener;
import drasanor.iPasToolkit.interactive.IPasLibrarianTask;
import drasanor.toolkit.Browser;
import drasanor.toolkit.Decoder;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.Utils;

public class Updater extends JDialog {
    /** related objects */
    private Settings settings;
    /**
     * Set only by the DataBaseManager constructor, as are settings and librarian; the other
     * constructors leave all three null, and nearly every handler below dereferences settings or
     * librarian, so a dialog that will be shown must be built with that constructor.
     */
    private Frame ownerFrame;
    private IPasLibrarian librarian;
    /**
     * Non-null only between show and hide; removeLibrarianListener uses null to tell that there is
     * nothing to remove.
     */
    private IPasLibrarianListener librarianListener = null;

    /** online search and download */
    private long searchTaskListId = System.currentTimeMillis();
    /**
     * The two task-list IDs differ by one so the single listener can tell which list finished or
     * aborted; the search ID comes from the clock when the dialog is built, and both stay fixed
     * for its lifetime, so repeated searches reuse the same ID.
     */
    private long downloadTaskListId = searchTaskListId + 1;
    /**
     * Set by loadSectionDetails from the matched section and read both by
     * btnDownload_actionPerformed and by the listener when the download finishes, so a search must
     * succeed before a download.
     */
    private String downloadFileName;
    private int downloadSize;

    /** misc */
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JButton btnCancel = new JButton();
    BorderLayout borderLayout2 = new BorderLayout();
    /**
     * Pages are added at indices 0, 1 and 2 as Search, Download and Install;
     * btnCancel_actionPerformed relies on index 0 being the search page.
     */
    JTabbedPane tab = new JTabbedPane();
    BorderLayout borderLayout3 = new BorderLayout();
    JPanel panelInstall = new JPanel();
    JPanel panelSearch = new JPanel();
    BorderLayout borderLayout4 = new BorderLayout();
    JPanel jPanel5 = new JPanel();
    JTextArea jTextArea1 = new JTextArea();
    BorderLayout borderLayout5 = new BorderLayout();
    Border border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(5, 5, 5, 5));
    JPanel jPanel6 = new JPanel();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    Border border2 = BorderFactory.createEmptyBorder(10,10,10,10);
    JPanel panelDownload = new JPanel();
    Border border3 = BorderFactory.createEmptyBorder(10,10,10,10);
    BorderLayout borderLayout6 = new BorderLayout();
    JPanel jPanel7 = new JPanel();
    JTextArea jTextArea2 = new JTextArea();
    Border border4 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(5, 5, 5, 5));
    JPanel jPanel8 = new JPanel();
    JPanel jPanel9 = new JPanel();
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    JTextArea tbDetails = new JTextArea();
    BorderLayout borderLayout7 = new BorderLayout();
    BorderLayout borderLayout8 = new BorderLayout();
    Border border5 = BorderFactory.createEmptyBorder(10,10,10,10);
    Border border6 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(5, 5, 5, 5));
    JPanel jPanel12 = new JPanel();
    JButton btnSearch = new JButton();
    JPanel jPanel14 = new JPanel();
    JButton btnDownload = new JButton();
    BorderLayout borderLayout9 = new BorderLayout();
    JPanel jPanel10 = new JPanel();
    JTextArea jTextArea3 = new JTextArea();
    JPanel jPanel11 = new JPanel();
    Border border7 = BorderFactory.createEmptyBorder(10,10,10,10);
    BorderLayout borderLayout10 = new BorderLayout();
    Border border8 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(5, 5, 5, 5));
    VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
    JPanel jPanel13 = new JPanel();
    JButton btnInstall = new JButton();
    JPanel jPanel15 = new JPanel();
    JLabel lblTitle = new JLabel();
    Border border9 = BorderFactory.createEmptyBorder(5,5,5,5);
    Border border10 = BorderFactory.createEmptyBorder(10,10,10,10);
    Border border11 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(5, 5, 5, 5));
    Border border12 = BorderFactory.createEmptyBorder(10,0,0,0);
    /**
     * Offline state of the librarian as saved by show, put back by closeUpdater.
     */
    boolean wasOffline = false;

    //Construct the dialog
    public Updater(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // pack sizes the dialog to its components; an exception while building them is only
        // printed, and the dialog is still created, possibly partly built.
        try {
            initComponents();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    //Construct the dialog
    public Updater() {
        // No owner and not modal; settings and librarian stay null.
        this(null, "", false);
    }


    /**
     * Construct the dialog from a database manager
     * @param frame
     * @param dbManager
     */
    public Updater(Frame frame, DataBaseManager dbManager) {
        // Modal, so show blocks the caller until the dialog is hidden.
        this(frame,"", true);
        settings = dbManager.getSettings();
        librarian = dbManager.getIPasLibrarian();
        ownerFrame = frame;
        // Replaces the packed size from the chained constructor with a fixed 500 by 400, then
        // centers on the owner frame.
        setSize(new Dimension(500,400));
        Utils.centerDialog(frame,this);
    }// constructor


    //Component initialization
    private void initComponents() throws Exception {
      panel1.setLayout(borderLayout1);
      btnCancel.setPreferredSize(new Dimension(80, 23));
      btnCancel.setFocusPainted(false);
      btnCancel.setText("Cancel");
      // Each button forwards to its handler here through a small adapter class that holds this
      // dialog.
      btnCancel.addActionListener(new Updater_btnCancel_actionAdapter(this));
      jPanel2.setLayout(borderLayout2);
      jPanel3.setLayout(borderLayout3);
      tab.setTabPlacement(JTabbedPane.LEFT);
      // Disabled, so the user cannot pick a page; the code moves forward by selecting the next
      // index once each step completes.
      tab.setEnabled(false);
      panelSearch.setLayout(borderLayout4);
      jTextArea1.setFont(new java.awt.Font("Dialog", 0, 12));
      jTextArea1.setOpaque(false);
      jTextArea1.setEditable(false);
      jTextArea1.setText("This updater searches online at the Example Software Headquarters for FREE updates.\n\nTo begin, click [Check For Updates].");
      jTextArea1.setLineWrap(true);
      jTextArea1.setWrapStyleWord(true);
      jPanel5.setLayout(borderLayout5);
      jPanel5.setBackground(Color.lightGray);
      jPanel5.setBorder(border1);
      jPanel6.setLayout(verticalFlowLayout1);
      verticalFlowLayout1.setAlignment(1);
      panelSearch.setBorder(border2);
      panelDownload.setFont(new java.awt.Font("Dialog", 0, 11));
      panelDownload.setBorder(border3);
      panelDownload.setLayout(borderLayout6);
      jTextArea2.setFont(new java.awt.Font("Dialog", 0, 12));
      jTextArea2.setOpaque(false);
      jTextArea2.setEditable(false);
      jTextArea2.setText("The following download was found.  To continue, click [Download This Update].");
      jTextArea2.setLineWrap(true);
      jTextArea2.setTabSize(8);
      jTextArea2.setWrapStyleWord(true);
      jPanel7.setBackground(Color.lightGray);
      jPanel7.setFont(new java.awt.Font("Dialog", 0, 11));
      jPanel7.setBorder(border4);
      jPanel7.setLayout(borderLayout8);
      jPanel8.setLayout(verticalFlowLayout2);
      tbDetails.setFont(new java.awt.Font("Dialog", 0, 11));
      tbDetails.setOpaque(false);
      tbDetails.setEditable(false);
      tbDetails.setText("(description)");
      tbDetails.setLineWrap(true);
      tbDetails.setWrapStyleWord(true);
      jPanel9.setLayout(borderLayout7);
      jPanel9.setFont(new java.awt.Font("Dialog", 0, 11));
      jPanel9.setBorder(border11);
      verticalFlowLayout2.setAlignment(1);
      verticalFlowLayout2.setVgap(0);
      btnSearch.setFocusPainted(false);
      btnSearch.setText("Check For Updates");
      btnSearch.addActionListener(new Updater_btnSearch_actionAdapter(this));
      btnDownload.setFocusPainted(false);
      btnDownload.setText("Download This Update");
      btnDownload.addActionListener(new Updater_btnDownload_actionAdapter(this));
      panelInstall.setLayout(borderLayout9);
      jTextArea3.setFont(new java.awt.Font("Dialog", 0, 12));
      jTextArea3.setOpaque(false);
      jTextArea3.setEditable(false);
      jTextArea3.setText("Okay to install the downloaded update?");
      jTextArea3.setLineWrap(true);
      jTextArea3.setWrapStyleWord(true);
      panelInstall.setBorder(border7);
      jPanel10.setLayout(borderLayout10);
      jPanel10.setBackground(Color.lightGray);
      jPanel10.setBorder(border8);
      jPanel11.setLayout(verticalFlowLayout3);
      btnInstall.setFocusPainted(false);
      btnInstall.setText("Install the Update");
      btnInstall.addActionListener(new Updater_btnInstall_actionAdapter(this));
      verticalFlowLayout3.setAlignment(1);
      lblTitle.setFont(new java.awt.Font("Dialog", 1, 12));
      lblTitle.setText("Title");
      panel1.setBorder(null);
      jPanel3.setBorder(border10);
      jPanel15.setBorder(BorderFactory.createLoweredBevelBorder());
      jPanel14.setBorder(border12);
      jPanel8.add(jPanel15, null);
      jPanel15.add(lblTitle, null);
      // Cancel sits at the bottom right and the tabbed pane fills the center, one page per step,
      // each with a note on top and its button below.
      getContentPane().add(panel1);
      panel1.add(jPanel2, BorderLayout.SOUTH);
      jPanel2.add(jPanel4, BorderLayout.EAST);
      jPanel4.add(btnCancel, null);
      panel1.add(jPanel3, BorderLayout.CENTER);
      jPanel3.add(tab, BorderLayout.CENTER);
      tab.add(panelSearch, "Search");
      tab.add(panelDownload, "Download");
      tab.add(panelInstall, "Install");
      panelSearch.add(jPanel5, BorderLayout.NORTH);
      jPanel5.add(jTextArea1, BorderLayout.CENTER);
      panelSearch.add(jPanel6, BorderLayout.CENTER);
      jPanel6.add(jPanel12, null);
      jPanel12.add(btnSearch, null);
      panelDownload.add(jPanel7, BorderLayout.NORTH);
      jPanel7.add(jTextArea2, BorderLayout.CENTER);
      panelDownload.add(jPanel8, BorderLayout.CENTER);
      jPanel8.add(jPanel9, null);
      jPanel9.add(tbDetails, BorderLayout.CENTER);
      jPanel8.add(jPanel14, null);
      jPanel14.add(btnDownload, null);
      panelInstall.add(jPanel10, BorderLayout.NORTH);
      jPanel10.add(jTextArea3, BorderLayout.CENTER);
      panelInstall.add(jPanel11, BorderLayout.CENTER);
      jPanel11.add(jPanel13, null);
      jPanel13.add(btnInstall, null);

    }//initComponents()

    //Process the close button
    protected void processWindowEvent(WindowEvent e) {
        // Closing the window goes through hide, so the listener is removed and librarian state
        // restored just as with Cancel.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            hide();
        }
    }// processWindowEvent()

    /**
     * Add the librarian listener, which handles both the search
     * and the download task lists by their IDs.
     */
    private void addLibrarianListener() {
        // One listener serves both task lists; each callback compares the event's task-list ID
        // with the two fields to decide what to do.
        librarianListener = new IPasLibrarianListener() {
            public void taskListFinished(IPasLibrarianEvent event) {
                if(event.getTaskListID() == searchTaskListId) {
                    // Search finished: the update list is now local, so it is evaluated.
                    showSearchResults();
                }
                if(event.getTaskListID() == downloadTaskListId) {
                    /** this is a special for the updater.jar */
                    String localPath = librarian.getLocalPath() + "temp/";
                    if(!unpack("lib/online/" + downloadFileName, localPath)) return;
                    // updater.jar is optional in the package and, when present, replaces
                    // lib/updater.jar; update.ini and update.zip are copied unconditionally to the
                    // online update path.
                    if(new File(localPath + "updater.jar").exists()) {
                        FileUtils.copyFile(localPath + "updater.jar","lib/updater.jar");
                    }
                    FileUtils.copyFile(localPath + "update.ini",Constants.ONLINE_UPDATE_PATH + "update.ini");
                    FileUtils.copyFile(localPath + "update.zip",Constants.ONLINE_UPDATE_PATH + "update.zip");
                    // Moves from the Download page to the Install page.
                    tab.setSelectedIndex(tab.getSelectedIndex() + 1);
                }
            }

            public void taskListAborted(IPasLibrarianEvent event) {
                /** restore the buttons */
                if(event.getTaskListID() == searchTaskListId) {
                    // Re-enabling the button lets the user retry the step that aborted.
                    btnSearch.setEnabled(true);
                }
                if(event.getTaskListID() == downloadTaskListId) {
                    btnDownload.setEnabled(true);
                }
                /** show the abort reason */
                String msg;
                // A missing file during the search list means no update list is online and gets a
                // plain message; any other abort, including a missing file during the download,
                // shows the librarian's own message.
                if(event.getErrorID() == IPasLibrarianException.FILE_NOT_FOUND &
                  event.getTaskListID() == searchTaskListId) {
                    msg = "No update files are currently online.  Please try again later.";
                }
                else {
                    msg = "Problem:  " + event.getErrorMessage();
                }
                JOptionPane.showMessageDialog(ownerFrame,msg,"iPAS Online Librarian",JOptionPane.ERROR_MESSAGE);
            }
        };
        librarian.addListener(librarianListener);
    }// addLibrarianListener()

    /**
     * Remove the librarianListener
     */
    private void removeLibrarianListener() {
        // Makes the call harmless when no listener is registered, for example when hide runs a
        // second time.
        if(librarianListener == null) return;
        librarian.removeListener(librarianListener);
        librarianListener = null;
    }// removeLibrarianListener()


    /**
     * Initialize the librarian from a section of the FTP parameters file
     * @param section
     */
    private void initLibrarian(String section) {
        try {
            // Loads the named section of the FTP parameters file into the shared librarian;
            // btnSearch_actionPerformed selects "HEAD" and closeUpdater puts back "FTP". A failure
            // is only printed.
            librarian.initialize(new IniFile(Constants.FTP_PARAMETERS_FILE_PATH),section,settings,new Decoder());
        } catch (IPasLibrarianException ex) {
            ex.printStackTrace();
        }
    }// initLibrarian()

    /**
     * Makes all the shutting down needed for the Updater
     */
    private void closeUpdater(){
        // Runs from hide on every close path: it removes this dialog's listener, returns the
        // librarian to its "FTP" section and saved offline state, and sets the next automatic
        // check UPDATE_CHECK_INTERVAL ahead.
        removeLibrarianListener();
        initLibrarian("FTP");
        librarian.setWorkingOffline(wasOffline);
        settings.setNextUpdateTime(Constants.UPDATE_CHECK_INTERVAL);
    }// closeUpdater()

    /**
     * Show the results of the search.
     * Search goes for the proper version file, if found
     * displays it on the second tab, else prompts a message
     * that no updates are found
     */
    private void showSearchResults() {
        // Reads the list fetched by the search from temp/ipsmupdates.ini under the librarian's
        // local path, and matches it against this product code and padded application version.
        IniFile onlineVersions = new IniFile(librarian.getLocalPath() + "temp/ipsmupdates.ini");
        String onlineSection = findMatchingSection(onlineVersions,settings.getProdCode(),Constants.APPLICATION_PADDED_VERSION);
        if(onlineSection != null) {
            loadSectionDetails(onlineVersions,onlineSection);
            // Moves from the Search page to the Download page.
            tab.setSelectedIndex(tab.getSelectedIndex() + 1);
        }
        else {
            int rslt = JOptionPane.showConfirmDialog(ownerFrame,"No free online updates are found.\nDo you want to see the Example Software web site\nfor other possible updates.",getTitle(),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
            // OK_OPTION has the same value as YES_OPTION, so a Yes answer opens the web site;
            // either answer then closes the dialog.
            if(rslt == JOptionPane.OK_OPTION) {
                Browser.launch(Constants.IPAS_TEACHER_INFO_SITE);
            }
            hide();
        }
    }// showSearchResults()

    /**
     * Search for the first matching section in an <code>IniFile</code> object
     * @param onlineVersions
     * @param searchProdCode
     * @param localVersion
     * @return a String representing the first matching section
     */
    private String findMatchingSection(IniFile onlineVersions,String searchProdCode,String localVersion){
        String onlineSection;
        String prodCode,onlineMinVersion,onlineMaxVersion;
        String sn,os,var,beta;
        boolean found;
        // Sections are tried in file order and the first one passing every check wins; a key
        // missing from a section sets no condition, so a section with none of the keys matches any
        // install.
        String[] onlineSections = onlineVersions.getListOfSections();
        /** This searches for all sections and matches the first acceptable one */
        for(int i = 0; i < onlineSections.length; i++){
            onlineSection = onlineSections[i];

            prodCode = onlineVersions.getLine(onlineSection,"ProdCode",null);
            onlineMinVersion = onlineVersions.getLine(onlineSection,"MinVersion",null);
            onlineMaxVersion = onlineVersions.getLine(onlineSection,"MaxVersion",null);
            os = onlineVersions.getLine(onlineSection,"OS",null);
            var = onlineVersions.getLine(onlineSection,"Var",null);
            sn = onlineVersions.getLine(onlineSection,"SN",null);
            beta = onlineVersions.getLine(onlineSection,"Beta",null);

            // Each check below can only clear found, so a section must pass all of them.
            found = true;

            /** check for NULLs first, then for matching */
            if(prodCode != null){
                // The appended comma makes every item comma-terminated. With ProdCode "A1,B2" and
                // search code "B2", the text "A1,B2," contains "B2,", while "B" against "A1,B2,"
                // finds no "B," and fails.
                prodCode += ',';
                if(prodCode.indexOf(searchProdCode + ',') == -1) found = false;
            }
            // Versions are compared as strings, character by character: MinVersion "02.10" against
            // local "02.09" gives a positive result and rejects the section, so both sides need
            // the same padded form for the order to hold.
            if(onlineMinVersion != null && onlineMinVersion.compareTo(localVersion) > 0) {
               found = false;
            }
            if(onlineMaxVersion != null && onlineMaxVersion.compareTo(localVersion) < 0) {
               found = false;
            }
            // OS values starting with WIN, in any case, suit only non-Mac installs and those
            // starting with MAC only Mac installs; any other OS value matches every platform.
            if(os != null && os.toUpperCase().startsWith("WIN") && settings.isMacintosh()){
               found = false;
            }
            if(os != null && os.toUpperCase().startsWith("MAC") && !settings.isMacintosh()){
               found = false;
            }
            if(beta != null) {
                /** the match goes as follows:
                 * if "Beta" is:
                 * - "yes" - then it will be a match only if this is a beta version
                 * - "no" - then this will be a match only if this is not a beta version
                 * - it it is equal to the build, then it is a match
                 * - otherwise it is not a match
                 */
                if(beta.equalsIgnoreCase("yes")){
                    if(Constants.BETA_BUILD == 0) found = false;
                }
                else if(beta.equalsIgnoreCase("no")){
                    if(Constants.BETA_BUILD != 0) found = false;
                }
                else if(!beta.equalsIgnoreCase(Constants.BETA_BUILD + "")){
                    found = false;
                }
            }
            // SN is matched like ProdCode after upper-casing both sides: "AB12,CD34" becomes
            // "AB12,CD34," and matches a local serial "cd34", which reads "CD34,".
            if(sn != null) {
                sn = sn.toUpperCase();
                sn += ',';
                String localSN = settings.getSerialNumber().toUpperCase();
                localSN += ',';
                if(sn.indexOf(localSN) == -1) found = false;
            }
            if(var != null){
                // Var must equal the Licensing/VAR setting ignoring case; a missing local setting
                // reads as an empty string, so then only a section whose Var is empty can match.
                String localVar = settings.getLine("Licensing","VAR","");
                if(var.compareToIgnoreCase(localVar) != 0){
                    found = false;
                }
            }// for var

            if(found){
                return onlineSection;
            }
        }// for onlineSections
        // null when no section fits, which showSearchResults turns into the no-updates prompt.
        return null;
    }// findMatchingSection()

    /**
     * Display the results on the second tab
     * @param onlineVersions
     * @param onlineSection
     */
    private void loadSectionDetails(IniFile onlineVersions,String onlineSection){
        // Stores the name that btnDownload_actionPerformed will request and save under lib/online.
        downloadFileName = FileUtils.removeSuffix(onlineVersions.getLine(onlineSection,"File",null),"zip");
        downloadSize = onlineVersions.getIntLine(onlineSection,"Size",0);
        lblTitle.setText(onlineVersions.getLine(onlineSection,"Title",""));
        String details = onlineVersions.getLine(onlineSection,"Description",null);
        // Without a Description the details area is hidden rather than left showing its
        // placeholder text.
        if(details == null){
            tbDetails.setVisible(false);
        }
        else {
            tbDetails.setText(details);
        }
    }// loadSectionDetails()

    /**
     * Handles event for searching for online versions
     * @param e
     */
    void btnSearch_actionPerformed(ActionEvent e) {
        // Points the librarian at the "HEAD" section; the download step reuses this setup, since
        // btnDownload_actionPerformed does not initialize the librarian again.
        initLibrarian("HEAD");
        // Stays disabled until the list aborts; on success the page advances instead. Cancel is
        // relabeled because showIfDue may have set it to Skip.
        btnSearch.setEnabled(false);
        btnCancel.setText("Cancel");
        // The list opens the connection, then fetches ipsmupdates.ini; executeTaskList runs it,
        // and the result comes back through the listener under this list's ID.
        librarian.createNewTaskList(searchTaskListId);
        librarian.addTask(IPasLibrarianTask.createOpenHeadquarters(true));
        librarian.addTask(IPasLibrarianTask.createDownloadTask("ipsmupdates.ini","ipsmupdates.ini",true,"Checking for updates."));
        librarian.executeTaskList();
    }// btnSearch_actionPerformed()

    /**
     * Handles closing (cancelling) the dialog
     * @param e
     */
    void btnCancel_actionPerformed(ActionEvent e) {
        // Only a dismissal from the first page of a due check tells the user when they will be
        // asked again; the next-check time is also set by closeUpdater through hide on every path.
        if(tab.getSelectedIndex() == 0 && settings.isUpdateDue()) {
            JOptionPane.showMessageDialog(ownerFrame, "You will be asked again in " + Constants.UPDATE_CHECK_INTERVAL + " days.\n" + "You can also check for updates yourself from the Utilities menu");
            settings.setNextUpdateTime(Constants.UPDATE_CHECK_INTERVAL);
        }
        hide();
    }// btnCancel_actionPerformed()

    /**
     * Handles downloading the update
     * @param e
     */
    void btnDownload_actionPerformed(ActionEvent e) {
        // The file name comes from the downloaded list, so the target path is checked before
        // anything is fetched; a name such as "../x" resolves outside lib/online and is refused.
        String localFile = "lib/online/" + downloadFileName;
        if(!isInsideFolder("lib/online", localFile)) {
            JOptionPane.showMessageDialog(ownerFrame,"Problem:  invalid update file name.","iPAS Online Librarian",JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Stays disabled until the list aborts or the unpack fails.
        btnDownload.setEnabled(false);
        librarian.createNewTaskList(downloadTaskListId);
        librarian.addTask(IPasLibrarianTask.createOpenHeadquarters(true));
        librarian.addTask(IPasLibrarianTask.createDownloadTask(downloadFileName,localFile,true,"Downloading the update."));
        librarian.executeTaskList();
    }// btnDownload_actionPerformed()

    /**
     * Unpacks the downloaded update package, a zip archive, into a folder, by file names only
     * @param packagePath
     * @param folder
     * @return false, once the user is told, if the package cannot be read
     */
    private boolean unpack(String packagePath, String folder) {
        // Each file entry is written straight into folder under only its last name component, so
        // "docs/update.ini" lands as folder/update.ini, and a later entry with the same last name
        // overwrites an earlier one; directory entries are skipped. Files.copy reads the zip
        // stream only to the end of the current entry.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(packagePath))) {
            for(ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if(!entry.isDirectory())
                    Files.copy(zip, new File(folder, new File(entry.getName()).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException ex) {
            btnDownload.setEnabled(true);
            JOptionPane.showMessageDialog(ownerFrame,"Problem:  " + ex.getMessage(),"iPAS Online Librarian",JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }// unpack()

    /**
     * Checks that a path lies within the given folder
     * @param baseFolder
     * @param path
     * @return true if the path resolves to a location inside baseFolder
     */
    private static boolean isInsideFolder(String baseFolder, String path) {
        try {
            // The base keeps a trailing separator so a sibling such as lib/online2 is not counted
            // as inside lib/online; canonical paths resolve "..", so lib/online/../x becomes lib/x
            // and fails. If either path cannot be resolved the answer is false.
            String base = new File(baseFolder).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            return false;
        }
    }// isInsideFolder()


    /**
     * Handles launching the updater program
     * @param e
     */
    void btnInstall_actionPerformed(ActionEvent e) {
        // Pushes the next check forward first, because System.exit below ends the application
        // without going through hide.
        settings.setNextUpdateTime(Constants.UPDATE_CHECK_INTERVAL);
        try {
            String command;
            // Runtime.exec with a single string splits it on whitespace into program and
            // arguments; the application exits as soon as the process starts, without waiting for
            // it.
            if(settings.isMacintosh()) {
                command = Constants.UPDATER_LAUNCH_MAC;
                Runtime.getRuntime().exec(command);
            }
            else {
                command = Constants.UPDATER_LAUNCH_WIN;
                Runtime.getRuntime().exec(command);
            }
            System.exit(0);
        }
        catch (IOException ex) {
            // On failure the dialog stays open on the Install page.
            JOptionPane.showMessageDialog(ownerFrame,"Unable to launch updater.\nError: " + ex.getMessage());
        }
    }// btnInstall_actionPerformed()

    /** Overrides for the Show and Hide methods */
    public void hide() {
        // closeUpdater runs before the dialog is hidden; because the dialog is modal, super.hide
        // also releases the caller blocked in show.
        closeUpdater();
        super.hide();
    }// hide()

    public void show() {
        // Each show registers a fresh listener that hide removes, so show and hide are expected to
        // alternate.
        setTitle(settings.getApplicationName() + " Online Updater");
        addLibrarianListener();
        /** if we are in an offline state, go online for this moment */
        wasOffline = librarian.isWorkingOffline();
        librarian.setWorkingOffline(false);
        super.show();
    }// show()


    /** Start the dialog whenever needed */
    public void showIfDue(){
        // The dialog opens only when settings report an update check as due; its Cancel button
        // then reads Skip until a search starts.
        if(!settings.isUpdateDue()) {
            return;
        }
        btnCancel.setText("Skip");
        show();
    }// showIfDue()

}// class Updater
