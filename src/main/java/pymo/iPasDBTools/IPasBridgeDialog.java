/*
 * Runs a four-step wizard that finds iPAS Student Edition installations on disk and links them to
 * this application. Step 2 runs a FindFile search for the marker file "ipass.ver.txt" and collects
 * each hit's parent directory in the shared Vector list, which feeds both result lists. Step 3
 * offers two checkboxes, and Finish on step 4 calls saveAndFinish. That method writes bridge
 * entries into every installation's own settings file and stores the path list in the application
 * settings and in the librarian. The tab strip is disabled, so steps change only through Next and
 * Back, and each change stops the search, which restarts fresh whenever step 2 is entered. Only
 * the three-argument constructor registers the search listener and supplies the settings and
 * librarian that Finish uses.
 */
package pymo.iPasDBTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;

import pymo.security.Constants;
import pymo.security.FilePath;
import pymo.security.Settings;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.toolkit.FindFile;
import drasanor.toolkit.FindFileEvent;
import drasanor.toolkit.FindFileListener;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.Utils;

public class IPasBridgeDialog extends JDialog {
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JbcBevelText jbcBevelText1 = new JbcBevelText();
    JPanel jPanel2 = new JPanel();
    JButton btnSearch = new JButton();
    JPanel jPanel3 = new JPanel();
    JTextArea jTextArea1 = new JTextArea();
    JButton btnNext = new JButton();
    /**
     * Built in initSearcher and detached in hide.
     */
    FindFileListener listener;
    com.borland.jbcl.layout.VerticalFlowLayout verticalFlowLayout1 = new com.borland.jbcl.layout.VerticalFlowLayout();
    JLabel lblSearching = new JLabel();
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Directories found by the current search. It backs jList1 from construction and is handed to
     * both lists through setListData, and it is emptied at the start of every search.
     */
    Vector list = new Vector();
    JList jList1 = new JList(list);
    /**
     * Reports progress, each hit and completion to listener.
     */
    FindFile searcher = new FindFile();
    JTabbedPane tabbedPane = new JTabbedPane();
    JPanel panelStep2 = new JPanel();
    com.borland.jbcl.layout.VerticalFlowLayout verticalFlowLayout2 = new com.borland.jbcl.layout.VerticalFlowLayout();
    JPanel panelStep4 = new JPanel();
    JTextArea jTextArea2 = new JTextArea();
    com.borland.jbcl.layout.VerticalFlowLayout verticalFlowLayout3 = new com.borland.jbcl.layout.VerticalFlowLayout();
    Frame frame;
    Settings settings;
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    JPanel jPanel6 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    IPasLibrarian librarian;
    JPanel panelStep1 = new JPanel();
    JTextArea step1Text = new JTextArea();
    com.borland.jbcl.layout.VerticalFlowLayout verticalFlowLayout4 = new com.borland.jbcl.layout.VerticalFlowLayout();
    /**
     * Becomes true only after saveAndFinish has stored at least one installation; callers read it
     * through isSuccess once the dialog closes.
     */
    boolean success = false;
    JScrollPane jScrollPane2 = new JScrollPane();
    JList jList2 = new JList();
    JLabel jLabel1 = new JLabel();
    Border border1;
    Border border2;
    Border border3;
    Border border4;
    Border border5;
    Border border6;
    JPanel panelStep3 = new JPanel();
    JTextArea jTextArea3 = new JTextArea();
    JCheckBox cbOfflineMirror = new JCheckBox();
    JTextArea jTextArea4 = new JTextArea();
    com.borland.jbcl.layout.VerticalFlowLayout verticalFlowLayout5 = new com.borland.jbcl.layout.VerticalFlowLayout();
    JCheckBox cbLabMode = new JCheckBox();
    Border border7;
    JButton btnPrev = new JButton();
    JPanel jPanel7 = new JPanel();
    JButton btnCancel = new JButton();
    JTextArea jTextArea5 = new JTextArea();
    JPanel jPanel9 = new JPanel();

    public IPasBridgeDialog(java.awt.Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        this.frame = frame;
        try {
            initComponents();
            pack();
            Utils.centerDialog(frame, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public IPasBridgeDialog() {
        this(null, "", false);
    }

    /**
     * Chains to the modal constructor for layout, then registers the search listener; settings and
     * librarian must be non-null for Finish to work.
     */
    public IPasBridgeDialog(java.awt.Frame frame, IPasLibrarian librarian, Settings settings) {
        this(frame, "iPas Bridge Wizard", true);
        this.settings = settings;
        this.librarian = librarian;
        initSearcher();
    }

    private void initComponents() throws Exception {
        border1 = BorderFactory.createEmptyBorder(20,0,0,0);
        border2 = BorderFactory.createEmptyBorder();
        border3 = BorderFactory.createLineBorder(new Color(127, 157, 185),2);
        border4 = BorderFactory.createEmptyBorder(20,20,20,20);
        border5 = BorderFactory.createEmptyBorder(20,20,0,20);
        border6 = BorderFactory.createEmptyBorder(20,20,0,20);
        border7 = BorderFactory.createEmptyBorder(20,20,20,20);
        panel1.setLayout(borderLayout1);
        jbcBevelText1.setFont(new java.awt.Font("Dialog", 0, 24));
        jbcBevelText1.setText("iPAS Student Manager Bridge");
        btnSearch.setPreferredSize(new Dimension(170, 23));
        btnSearch.setText("Start Search");
        btnSearch.addActionListener(new IPasBridgeDialog_btnSearch_actionAdapter(this));
        jTextArea1.setFont(new java.awt.Font("Dialog", 0, 12));
        jTextArea1.setOpaque(false);
        jTextArea1.setEditable(false);
        jTextArea1.setMargin(new Insets(0, 0, 20, 0));
        jTextArea1.setText("Searching for installed copies of iPAS Student Edition.\n\nThis search may take several minutes.");
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);
        btnNext.setPreferredSize(new Dimension(100, 23));
        btnNext.setFocusPainted(false);
        btnNext.setText("Next >");
        btnNext.addActionListener(new IPasBridgeDialog_btnNext_actionAdapter(this));
        jPanel3.setLayout(verticalFlowLayout1);
        lblSearching.setHorizontalAlignment(SwingConstants.CENTER);
        lblSearching.setText("...");
        panelStep2.setLayout(verticalFlowLayout2);
        tabbedPane.setTabPlacement(JTabbedPane.LEFT);
        // Users cannot click tabs directly, which keeps the search start and stop tied to
        // goToNextStep and goToPreviousStep.
        tabbedPane.setEnabled(false);
        tabbedPane.setOpaque(false);
        tabbedPane.setPreferredSize(new Dimension(630, 325));
        jTextArea2.setOpaque(false);
        jTextArea2.setMargin(new Insets(0, 0, 20, 0));
        jTextArea2.setText("The list contains the installations of iPAS that the Student Manager will reference for lesson descriptions.  Click Finish to complete the bridge.");
        jTextArea2.setLineWrap(true);
        jTextArea2.setWrapStyleWord(true);
        panelStep4.setLayout(verticalFlowLayout3);
        verticalFlowLayout3.setAlignment(1);
        jPanel2.setLayout(borderLayout2);
        step1Text.setFont(new java.awt.Font("Dialog", 0, 12));
        step1Text.setOpaque(false);
        step1Text.setEditable(false);
        step1Text.setMargin(new Insets(0, 0, 30, 0));
        step1Text.setText("Use this wizard to connect the iPAS Student Manager directly to installations of iPAS Student Edition located on this computer.  The lessons found in the iPAS Student Edition installations will be used by the iPAS Student Manager for designing and managing student assignment schedules.\n\nIf you have installed an iPAS Student Edition onto this computer, click Next.");
        step1Text.setLineWrap(true);
        step1Text.setWrapStyleWord(true);
        panelStep1.setLayout(verticalFlowLayout4);
        // Display-only view of the hits as they arrive on step 2.
        jList2.setEnabled(false);
        jScrollPane2.setBorder(border3);
        jScrollPane2.setPreferredSize(new Dimension(615, 125));
        jScrollPane1.setPreferredSize(new Dimension(615, 125));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("IPas Installations Found");
        jPanel5.setBorder(border1);
        jPanel4.setBorder(border2);
        verticalFlowLayout4.setAlignment(1);
        verticalFlowLayout2.setAlignment(1);
        panelStep1.setBorder(border4);
        panelStep2.setBorder(border5);
        panelStep4.setBorder(border6);
        jTextArea3.setFont(new java.awt.Font("Dialog", 0, 12));
        jTextArea3.setOpaque(false);
        jTextArea3.setText("For much faster interactive operations, you can set the installations of iPAS found on this computer to communicate directly with the iPAS Student Manager on this computer.  This is recommended.");
        jTextArea3.setLineWrap(true);
        jTextArea3.setWrapStyleWord(true);
        cbOfflineMirror.setFocusPainted(false);
        cbOfflineMirror.setHorizontalAlignment(SwingConstants.CENTER);
        // Both checkboxes start selected; their states are copied into every installation's
        // settings file by writeBridgeSettings.
        cbOfflineMirror.setSelected(true);
        cbOfflineMirror.setText("Connect directly to iPAS Student Manager on this computer.");
        jTextArea4.setFont(new java.awt.Font("Dialog", 0, 12));
        jTextArea4.setOpaque(false);
        jTextArea4.setText("The installations of iPAS found on this computer can also be set to operate in a \"lab\" mode.  This allows multiple students to log in with or without a Student ID.  If a student logs in with an ID and required password, iPAS will allow the student to access their personal assignments and results.  If a student logs in without an ID, iPAS will allow the student to still use iPAS, but without access to their personal assignments and results.  This is recommended.");
        jTextArea4.setLineWrap(true);
        jTextArea4.setWrapStyleWord(true);
        panelStep3.setLayout(verticalFlowLayout5);
        cbLabMode.setFocusPainted(false);
        cbLabMode.setHorizontalAlignment(SwingConstants.CENTER);
        cbLabMode.setSelected(true);
        cbLabMode.setText("Set iPAS to operate as a LAB version with student password protection.");
        panelStep3.setBorder(border7);
        // The wizard opens on step 1, where there is nothing to go back to.
        btnPrev.setEnabled(false);
        btnPrev.setPreferredSize(new Dimension(100, 23));
        btnPrev.setFocusPainted(false);
        btnPrev.setText("< Back");
        btnPrev.addActionListener(new IPasBridgeDialog_btnPrev_actionAdapter(this));
        btnCancel.setPreferredSize(new Dimension(100, 23));
        btnCancel.setFocusPainted(false);
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new IPasBridgeDialog_btnCancel_actionAdapter(this));
        jTextArea5.setFont(new java.awt.Font("Dialog", 1, 12));
        jTextArea5.setForeground(Color.red);
        jTextArea5.setOpaque(false);
        jTextArea5.setVerifyInputWhenFocusTarget(true);
        jTextArea5.setEditable(false);
        jTextArea5.setText("If you have not installed a iPAS Student Edition onto this computer, install it before continuing!");
        jTextArea5.setLineWrap(true);
        jTextArea5.setWrapStyleWord(true);
        verticalFlowLayout5.setAlignment(1);
        jPanel6.add(btnPrev, null);
        getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jbcBevelText1, null);
        panel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(jPanel6, BorderLayout.EAST);
        jPanel6.add(btnNext, null);
        jPanel6.add(jPanel9, null);
        jPanel6.add(btnCancel, null);
        jPanel2.add(jPanel7, BorderLayout.WEST);
        panel1.add(jPanel3, BorderLayout.CENTER);
        jPanel3.add(tabbedPane, null);
        panelStep2.add(jTextArea1, null);
        panelStep2.add(jLabel1, null);
        panelStep2.add(jScrollPane2, null);
        panelStep2.add(lblSearching, null);
        panelStep2.add(jPanel4, null);
        jPanel4.add(btnSearch, null);
        jScrollPane2.getViewport().add(jList2, null);
        panelStep4.add(jTextArea2, null);
        panelStep4.add(jScrollPane1, null);
        panelStep4.add(jPanel5, null);
        panelStep1.add(step1Text, null);
        panelStep1.add(jTextArea5, null);
        // The add order fixes the indexes the navigation code relies on: 0 intro, 1 search, 2
        // options, 3 summary and Finish.
        tabbedPane.add(panelStep1,  "Step 1");
        tabbedPane.add(panelStep2,  "Step 2");
        tabbedPane.add(panelStep3,  "Step 3");
        tabbedPane.add(panelStep4,  "Step 4");
        jScrollPane1.getViewport().add(jList1, null);
        panelStep3.add(jTextArea3, null);
        panelStep3.add(cbOfflineMirror, null);
        panelStep3.add(jTextArea4, null);
        panelStep3.add(cbLabMode, null);
    }

    private void initSearcher() {
        listener = new FindFileListener() {
            public void findFileCompleted(FindFileEvent e) {
                // An aborted search never shows the error; the "nothing found" dialog appears only
                // when a search runs to completion with an empty list.
                if (e.getStatus() == FindFileEvent.SEARCH_ABORTED) {
                    lblSearching.setText("Search Stopped By User");
                } else {
                    lblSearching.setText("Search Finished");
                    if (list.size() == 0) {
                        JOptionPane.showMessageDialog(frame, "There are no installations of iPAS (v2 or greater) found on this computer.", "iPAS Librarian", JOptionPane.ERROR_MESSAGE);
                    }
                }
                btnSearch.setText("Start Search Again");
                // Next is allowed only when something was found, and jList1 (the step 4 summary)
                // is refreshed here, on stop, or when a new search clears it.
                btnNext.setEnabled(list.size() > 0);
                jList1.setListData(list);
            }
            public void found(FindFileEvent e) {
                btnNext.setEnabled(true);
                // Stores the directory that holds the marker; a hit on ".../iPAS/ipass.ver.txt"
                // adds ".../iPAS".
                list.addElement(e.getFile().getParentFile().getPath());
                // A count of 1 reads "One iPAS Installation Found"; a count of 3 reads "3 iPAS
                // Installations Found".
                if (list.size() == 1) {
                    jLabel1.setText("One iPAS Installation Found");
                } else {
                    jLabel1.setText(list.size() + " iPAS Installations Found");
                }
                jList2.setListData(list);
            }
            public void searching(FindFileEvent e) {
                // Shows the name of the file currently being examined as a progress indicator.
                lblSearching.setText(e.getFile().getName());
            }
        };
        searcher.addFindFileListener(listener);
        // The search continues past the first hit so that every installation is collected, and
        // system files are skipped.
        searcher.setStopAfterFirstFind(false);
        searcher.setOmitSystemFiles(true);
    }

    void btnSearch_actionPerformed(ActionEvent e) {
        // The button's own label holds the state: "Start Search" and "Start Search Again" start a
        // search, and "Stop Search" stops it. restartSearch depends on this prefix test.
        if (btnSearch.getText().startsWith("Start")) {
            btnNext.setEnabled(false);
            // Clearing first keeps a repeated search from listing the same installation twice.
            list.removeAllElements();
            jList1.setListData(list);
            jLabel1.setText("No iPAS Installation Found");
            searcher.startSearch("ipass.ver.txt");
            btnSearch.setText("Stop Search");
        } else {
            // Stopping keeps the partial results and pushes them into the step 4 list.
            searcher.stopSearch();
            btnSearch.setText("Start Search Again");
            jList1.setListData(list);

        }
    }

    /**
     * Setting the label to the Start form forces doClick through the start branch, even if a
     * search was running. Next is then disabled until found or findFileCompleted re-enables it.
     */
    private void restartSearch() {
        btnSearch.setText("Start Search Again");
        btnSearch.doClick();
        btnNext.setEnabled(false);
    }

    /**
     * Advances one tab, or finishes from the last tab: on step 4 (index 3), 3 + 1 = 4 matches no
     * tab, so saveAndFinish runs instead.
     */
    private void goToNextStep() {
        int index = tabbedPane.getSelectedIndex() + 1;
        if (index == 4) {
            saveAndFinish();
            return;
        }
        tabbedPane.setSelectedIndex(index);
        btnNext.setEnabled(index < tabbedPane.getTabCount());
        btnPrev.setEnabled(true);
        // Any running search stops on every forward move; entering the search step (index 1) then
        // starts a new search with the list cleared.
        searcher.stopSearch();
        if (index == 1) restartSearch();
        // On the last tab Next acts as Finish; goToPreviousStep restores the "Next >" label.
        if (index == 3) btnNext.setText("Finish");
    }

    /**
     * Stops the search and steps back one tab. Going from index 2 to index 1 restarts the search
     * and discards earlier results, and going from index 1 to index 0 disables Back.
     */
    private void goToPreviousStep() {
        searcher.stopSearch();
        int index = tabbedPane.getSelectedIndex() - 1;
        tabbedPane.setSelectedIndex(index);
        btnPrev.setEnabled(index > 0);
        // Next is enabled before the restart check, so when returning to step 2 the restartSearch
        // call leaves Next disabled until a new hit arrives.
        btnNext.setEnabled(true);
        btnNext.setText("Next >");
        if (index == 1) restartSearch();
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Detaches the listener before hiding, so later search events no longer touch this dialog;
     * both Cancel and Finish go through here. The listener is added only in the constructor.
     */
    public void hide() {
        searcher.removeFindFileListener(listener);
        super.hide();
    }

    void btnNext_actionPerformed(ActionEvent e) {
        goToNextStep();
    }

    /**
     * Expects path to end in "/": "/opt/ipas/" opens "/opt/ipas/lib/settings/settings.txt".
     * OfflineMirror becomes the working directory plus the application's FTP LocalPath, which
     * defaults to "temp".
     */
    private void writeBridgeSettings(String path) {
        String localPath = settings.getLine("FTP", "LocalPath", "temp");
        try {
            String settingsPath = path + "lib/settings/settings.txt";
            System.out.println("Opening iPAS settings file: " + settingsPath);
            IniFile iPasSettingFile = new IniFile(settingsPath);
            String thisAppPath = System.getProperty("user.dir", ".") + "/";
            iPasSettingFile.setLine("FTP", "OfflineMirror", thisAppPath + localPath);
            iPasSettingFile.setLine("FTP", "OfflineSettings", thisAppPath + FilePath.toSettingsFile());
            iPasSettingFile.setLine("FTP", "Account", settings.getHomeAccount());
            iPasSettingFile.setLine("FTP", "SID", settings.getServerID());
            iPasSettingFile.setBoolLine( "Preferences", "UseOfflineMirror", cbOfflineMirror.isSelected());
            iPasSettingFile.setBoolLine( "Preferences", "LabLogIn", cbLabMode.isSelected() );
            iPasSettingFile.save();
        } catch (IOException ex) {
            System.out.println("Unable to write to iPAS Settings file.");
            ex.printStackTrace();
        }
    }

    /**
     * Builds an array with Constants.LESSON_WIZARD_PATH first and then each found directory with a
     * trailing "/"; two hits give three entries. With an empty list nothing is saved, success
     * stays false, and the dialog simply closes.
     */
    void saveAndFinish() {
        if (list.size() > 0) {
            String[] strList = new String[list.size() + 1];
            strList[0] = Constants.LESSON_WIZARD_PATH;
            for (int i=1; i < strList.length; i++) {
                String bridgePath = (String) list.elementAt(i-1) + "/";
                strList[i] = bridgePath;
                writeBridgeSettings(bridgePath);
            }
            // The same array goes to the application settings and to the librarian, so both see
            // the same paths in the same order.
            settings.setStringList("FTP", "iPASBridge", strList);
            settings.trySave();
            librarian.setLessonListPaths( strList );
            success = true;
        }
        hide();
    }

    void btnContinue2_actionPerformed(ActionEvent e) {
        goToNextStep();
    }

    void btnPrev_actionPerformed(ActionEvent e) {
        goToPreviousStep();
    }

    /**
     * Closes without saving, leaving success false.
     */
    void btnCancel_actionPerformed(ActionEvent e) {
        hide();
    }

}
