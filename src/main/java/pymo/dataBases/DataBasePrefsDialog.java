/*
 * Modal dialog that shows a database's file name, full path, title and table font, and lets the
 * user change the title and the font. The (Frame, Settings, DataBase) constructor builds and lays
 * out the widgets, then fills them from the database. Save writes the title back only if a key was
 * released in the title field, always applies the chosen font to the main table panel, then hides
 * the dialog. A Programmer tab runs an integrity check and recalculates the percentage of
 * uncompacted file space. Button and key events reach the handler methods through small adapter
 * classes or an anonymous listener.
 */
package pymo.dataBases;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import pymo.records.RecordReader;
import pymo.reports.FontChooserPanel;
import pymo.security.Constants;
import pymo.security.Settings;

import drasanor.toolkit.Utils;

public class DataBasePrefsDialog extends JDialog
{
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel programmersPanel = new JPanel();
    JPanel preferencesPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel6 = new JPanel();
    JButton btnSave = new JButton();
    JButton btnCancel = new JButton();
    BorderLayout borderLayout3 = new BorderLayout();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JPanel jPanel5 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JTextField tbTabTitle = new JTextField();
    JPanel jPanel7 = new JPanel();
    BoxLayout2 boxLayout21 = new BoxLayout2();
    /**
     * Set true on any key release in the title field and never reset, so Save leaves the stored
     * title untouched unless the field was typed into.
     */
    boolean titleChanged = false;
    /**
     * Parent for the message dialogs; only the three-argument constructor that takes a DataBase
     * sets it.
     */
    Frame frame;
    DataBase dataBase;
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    JPanel jPanel4 = new JPanel();
    JButton btnCheckIntegrity = new JButton();
    JTextField tbEmptySpace = new JTextField();
    BoxLayout2 boxLayout22 = new BoxLayout2();
    JLabel lblPct = new JLabel();
    JPanel jPanel12 = new JPanel();
    JLabel lblEmptySpace = new JLabel();
    JButton btnRecalcCompact = new JButton();
    JPanel jPanel8 = new JPanel();
    JLabel jLabel2 = new JLabel();
    JTextField tbFileName = new JTextField();
    JPanel jPanel9 = new JPanel();
    JLabel lblFilePath = new JLabel();
    JTextField tbFilePath = new JTextField();
    BoxLayout2 boxLayout23 = new BoxLayout2();
    BoxLayout2 boxLayout24 = new BoxLayout2();
    Border border1;
   
    JPanel panelFont = new JPanel();
    VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
    FontChooserPanel fontChooserPanel = new FontChooserPanel();
    Settings settings;

    /**
     * Builds, packs and centers the dialog on frame; an exception during layout is printed and the
     * dialog is kept as built so far.
     */
    public DataBasePrefsDialog(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        try
        {
            buildLayout();
            pack();
            Utils.centerDialog(frame, this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public DataBasePrefsDialog(Frame frame, Settings settings, DataBase dataBase)
    {
        // Delegation runs buildLayout before the fields below are set, so populateFromDataBase has
        // to come last because it reads dataBase.
        this(frame, "Database Preferences", true);
        this.frame = frame;
        this.dataBase = dataBase;
        this.settings = settings;
        populateFromDataBase();
    }

    /**
     * Creates the widgets only, with no parent, no database attached and no call to
     * populateFromDataBase.
     */
    public DataBasePrefsDialog()
    {
        this(null, "", false);
    }
  
    private void buildLayout()
        throws Exception
    {
        // Empty border insets around the Options tab: 20 top, 10 left, 20 bottom, 20 right.
        border1 = BorderFactory.createEmptyBorder(20,10,20,20);
        panel1.setLayout(borderLayout1);
        jPanel3.setLayout(borderLayout2);
        btnSave.setText("Save");
        btnSave.addActionListener(new DocumentOptions_btnSave_actionAdapter(this));
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new DocumentOptions_btnCancel_actionAdapter(this));
        jPanel2.setLayout(borderLayout3);
        preferencesPanel.setLayout(verticalFlowLayout1);
        jLabel1.setPreferredSize(new Dimension(100, 15));
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Database Title:  ");
        // A height of Integer.MAX_VALUE lets the box layout stretch the field vertically while its
        // width stays capped at 200.
        tbTabTitle.setMaximumSize(new Dimension(200, 2147483647));
        tbTabTitle.setPreferredSize(new Dimension(200, 20));
        tbTabTitle.setText("");
        tbTabTitle.addKeyListener(new DocumentOptions_tbTabTitle_keyAdapter(this));
        jPanel5.setLayout(boxLayout21);
        programmersPanel.setLayout(verticalFlowLayout2);
        btnCheckIntegrity.setText("Check Integrity");
        btnCheckIntegrity.addActionListener(new DocumentOptions_btnCheckIntegrity_actionAdapter(this));
        tbEmptySpace.setEditable(false);
        // Style 0 is Font.PLAIN, and the size is 10 points; the empty-space row uses this smaller
        // font throughout.
        lblPct.setFont(new Font("Dialog", 0, 10));
        lblPct.setText("%       ");
        jPanel12.setLayout(boxLayout22);
        lblEmptySpace.setHorizontalAlignment(SwingConstants.RIGHT);
        lblEmptySpace.setFont(new Font("Dialog", 0, 10));
        lblEmptySpace.setText("Uncompacted File Space:  ");
        btnRecalcCompact.setFont(new Font("Dialog", 0, 10));
        btnRecalcCompact.setText("Recalculate");
        // Unlike the other buttons, this one uses an anonymous listener instead of an adapter
        // class.
        btnRecalcCompact.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnRecalcCompact_actionPerformed(e);
            }
        });
        jLabel2.setPreferredSize(new Dimension(100, 15));
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText("File Name:  ");
        lblFilePath.setPreferredSize(new Dimension(100, 15));
        lblFilePath.setHorizontalAlignment(SwingConstants.RIGHT);
        lblFilePath.setText("File Path:  ");
        tbFilePath.setEditable(false);
        tbFilePath.setText("");
        jPanel9.setLayout(boxLayout23);
        jPanel8.setLayout(boxLayout24);
        jPanel8.setRequestFocusEnabled(true);
        tbFileName.setEditable(false);
        tbFileName.setText("");
        verticalFlowLayout1.setAlignment(FlowLayout.LEFT);
        verticalFlowLayout1.setVgap(10);
        preferencesPanel.setBorder(border1);
        
        panelFont.setLayout(verticalFlowLayout3);
        getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.NORTH);
        panel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(jPanel6, BorderLayout.EAST);
        jPanel6.add(btnSave, null);
        jPanel6.add(btnCancel, null);
        panel1.add(jPanel3, BorderLayout.CENTER);
        jPanel3.add(jTabbedPane1, BorderLayout.CENTER);
        // The Programmer tab is added only when OVERRIDE_SECURITY is set; populateFromDataBase may
        // remove it again.
        if (Constants.OVERRIDE_SECURITY)
            jTabbedPane1.add(programmersPanel, "Programmer");
        jTabbedPane1.add(preferencesPanel, "Options");
        preferencesPanel.add(jPanel8, null);
        jPanel8.add(jLabel2, null);
        jPanel8.add(tbFileName, null);
        preferencesPanel.add(jPanel9, null);
        jPanel9.add(lblFilePath, null);
        jPanel9.add(tbFilePath, null);
        preferencesPanel.add(jPanel5, null);
        jPanel5.add(jLabel1, null);
        jPanel5.add(tbTabTitle, null);
        jPanel5.add(jPanel7, null);
        // Tabs appear in this order: Programmer (if added), Options, Display.
        jTabbedPane1.add(panelFont, "Display");
        jPanel12.add(lblEmptySpace, null);
        jPanel12.add(tbEmptySpace, null);
        jPanel12.add(lblPct, null);
        jPanel12.add(btnRecalcCompact, null);
        // The Programmer tab holds the Check Integrity button above the empty-space row.
        programmersPanel.add(jPanel4, null);
        jPanel4.add(btnCheckIntegrity, null);
        programmersPanel.add(jPanel12, null);
        panelFont.add(fontChooserPanel, null);
    }
    
    private void populateFromDataBase()
    {
        // The first figure comes from the database; Recalculate replaces it with the result of a
        // fresh scan.
        tbEmptySpace.setText(Integer.toString(dataBase.getEmptySpace()));
        tbTabTitle.setText(dataBase.getHeader().getTitle());
        tbFileName.setText(dataBase.getFileName());
        tbFilePath.setText(dataBase.getFullFileName());
        // The chooser starts on the font the main table panel uses now, so saving without touching
        // it reapplies the same font.
        fontChooserPanel.setSelectedFont(dataBase.getPanelManager().getMainTablePanel().getTableFont());
        // With BETA_BUILD equal to 0 the tab is dropped, so it shows only when OVERRIDE_SECURITY
        // is set and BETA_BUILD is nonzero.
        if (Constants.BETA_BUILD == 0)
            jTabbedPane1.remove(programmersPanel);
    }

    void tbTabTitle_keyReleased(KeyEvent e)
    {
        titleChanged = true;
    }

    void btnSave_actionPerformed(ActionEvent e)
    {
        if (titleChanged)
        {
            dataBase.setTitle(tbTabTitle.getText());
        }
        // The font is applied on every Save, whether or not the user changed it.
        dataBase.getPanelManager().getMainTablePanel().setTableFont(fontChooserPanel.getSelectedFont());
        // The dialog is hidden, not disposed, so if the same instance is shown again it keeps its
        // field values and titleChanged.
        hide();
    }

    /**
     * Nothing from the fields is applied; anything typed stays in the widgets if the same instance
     * is shown again.
     */
    void btnCancel_actionPerformed(ActionEvent e)
    {
        hide();
    }

    void btnCheckIntegrity_actionPerformed(ActionEvent e)
    {
        // The boolean from checkIntegrity decides the message, shown over the parent frame.
        if (dataBase.checkIntegrity(frame))
            JOptionPane.showMessageDialog(frame, "Passed");
        else
            JOptionPane.showMessageDialog(frame, "Failed");
    }

    void btnRecalcCompact_actionPerformed(ActionEvent e)
    {
        try
        {
            // A RecordReader built on the database's record manager scans the records, and the
            // result is shown as a whole-number percentage.
            int pct = new RecordReader(dataBase.getRecordManager()).calculatePercentEmpty();
            tbEmptySpace.setText(Integer.toString(pct));
        }
        catch (Exception ex)
        {
            // On any exception the old figure stays in the field, and the error is printed and
            // shown to the user.
            ex.printStackTrace();
            Utils.showErrorMessage(frame, ex, "Error");
        }
    }
}
