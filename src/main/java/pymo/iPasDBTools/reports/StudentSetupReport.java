/*
 * A modal dialog that prints one setup sheet for each student, taken from the whole roster, from
 * the selected records of the front database, or from the single highlighted record. The main
 * constructor reads the roster and front database from the DataBaseManager and attaches a listener
 * to the shared J2Printer. Print and Preview both call preparePrintJob, which empties the
 * printer's pageables and then appends one J2PanelPrinter per student through addStudentReport. As
 * the printer reports its state, the listener switches the centre area between the preferences
 * page and a progress label.
 */
package pymo.iPasDBTools.reports;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.pridarel.j2printerworks.J2PanelPrinter;
import com.pridarel.j2printerworks.J2Printer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.descriptors.IPasDescriptor;
import pymo.fields.Field;
import pymo.records.RecordList;
import pymo.security.Constants;
import pymo.security.Settings;

import drasanor.iPasToolkit.interactive.IPasStudentTable;
import drasanor.iPasToolkit.interactive.StudentRoster;
import drasanor.iPasToolkit.interactive.StudentRosterItem;
import drasanor.toolkit.Utils;

public class StudentSetupReport extends javax.swing.JDialog {

	/**
	 * Column indexes shared by getValueAt and getColumnName in dataModel; getColumnCount returns 4
	 * to cover exactly indexes 0 to 3.
	 */
	static int COLM_NAME = 0;
	static int COLM_ID = 1;
	static int COLM_PWD = 2;
	static int COLM_DB = 3;

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel panelPreferences = new JPanel();
	JPanel panelProgress = new JPanel();
	JPanel jPanel3 = new JPanel();
	JButton btnDone = new JButton();
	JButton btnPrint = new JButton();
	JPanel jPanel4 = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	JPanel jPanel5 = new JPanel();
	JCheckBox cbIncludePassword = new JCheckBox();
	JPanel jPanel6 = new JPanel();
	JTextArea jTextArea1 = new JTextArea();
	BorderLayout borderLayout4 = new BorderLayout();
	Border border1;
	StudentRoster roster = null;
	DataBaseManager dbManager;
	DataBase frontDB;
	Frame frame;

	/**
	 * Reads rows live from roster, so the row count is 0 while roster is null. The password cell
	 * is read at call time, so toggling cbIncludePassword changes the next value to "***" or the
	 * real password.
	 */
	TableModel dataModel = new AbstractTableModel() {
		public int getColumnCount() {
			return 4;
		}
		public int getRowCount() {
			return (roster == null ? 0 : roster.getStudentCount());
		}
		public Object getValueAt(int row, int col) {
				if (roster == null)
					return "";

				// Assumes row lies in 0 to getStudentCount() minus 1, as a table driven by
				// getRowCount supplies.
				StudentRosterItem student = roster.studentAt(row);
				if (col == COLM_NAME)
					return student.getFullNameLastFirst();
				if (col == COLM_ID)
					return student.getIPasID();
				if (col == COLM_PWD) {
					if (cbIncludePassword.isSelected())
						return student.getPassword();
					return "***";
				}
				if (col == COLM_DB) {
					// When the manager has no database for the student's ID, this falls through
					// and the cell shows an empty string.
					DataBase db = dbManager.getDataBase(student.getDataBaseID());
					if (db != null)
						return db.getHeader().getTitle();
				}

			return "";
		}

		public String getColumnName(int col) {
			if (col == COLM_NAME)
				return "Name";
			if (col == COLM_ID)
				return "ID";
			if (col == COLM_PWD)
				return "Password";
			if (col == COLM_DB)
				return "Database";

			// Any column outside 0 to 3 has no header name.
			return null;
		}
	};
	/**
	 * Set when the print dialog is accepted and used only in the "Printing page N of M" progress
	 * text.
	 */
	int totalPages = 0;
	/**
	 * Property names are compared case-insensitively, and a single event can match only one of the
	 * three branches.
	 */
	PropertyChangeListener printListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equalsIgnoreCase("printing")) {
				// The "printing" flag turning false after an accepted dialog means the job
				// finished. The dialog then shows that message for two seconds and returns to the
				// preferences page.
				if (printer.isPrinting())
					showProgress("About to print...");
				else if (printer.isPrintDialogResponse()) {
					showProgress("Printing finished.");
					pauseBriefly();
					showPage(panelPreferences);
				}
			}

			if (evt.getPropertyName().equalsIgnoreCase("printDialogResponse")){
				if (printer.isPrintDialogResponse()) {
					showProgress("Start printing...");
					// For example, a roster of 5 students with one page each yields 5 here, so
					// page 2 is shown as "Printing page 2 of 5".
					totalPages = printer.getPageable().getNumberOfPages();
				}
				else {
					// A declined print dialog shows the cancel message for two seconds, then
					// restores the preferences page.
					showProgress("Printing cancelled...");
					pauseBriefly();
					showPage(panelPreferences);
				}
			}

			if (evt.getPropertyName().equalsIgnoreCase("pageBeingPrinted"))
				if (printer.isPrinting()) {
					// Page numbers of 0 or less are ignored, so the label keeps its previous text
					// until a real page number arrives.
					if (printer.getPageBeingPrinted() > 0)
						lblProgress.setText("Printing page " + printer.getPageBeingPrinted() + " of " + totalPages);
				}
		}
	};
	Border border2;
	VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
	JLabel lblProgress = new JLabel();
	JButton btnPageSetup = new JButton();
	JButton btnPreview = new JButton();
	JPanel jPanel9 = new JPanel();
	Border border3;
	Border border4;
	BorderLayout borderLayout5 = new BorderLayout();
	/**
	 * A single printer instance is reused for every print and preview. That is why preparePrintJob
	 * must clear its pageables before adding new reports.
	 */
	J2Printer printer = new J2Printer(Constants.J2PW_SN);
	CardLayout cardLayout1 = new CardLayout();
	Border border5;
	Border border6;
	Border border7;
	Border border8;
	JPanel jPanel7 = new JPanel();
	JPanel jPanel8 = new JPanel();
	JPanel jPanel10 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JLabel jLabel1 = new JLabel();
	JRadioButton rbPrintRoster = new JRadioButton();
	JRadioButton rbPrintSelection = new JRadioButton();
	JRadioButton rbPrintHighlight = new JRadioButton();
	VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
	JPanel jPanel11 = new JPanel();
	BoxLayout2 boxLayout21 = new BoxLayout2();
	BorderLayout borderLayout6 = new BorderLayout();

	/**Constructor*/
	public StudentSetupReport(Frame frame, String title, boolean modal) {
		// pack() computes the layout, then the size is forced to 500 by 400 before centring over
		// the owner frame. Any exception is printed and swallowed, so the dialog may open partly
		// built.
		super(frame, title, modal);
		try {
			initComponents();
			pack();
			setSize(new Dimension(500, 400));
			Utils.centerDialog(frame, this);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public StudentSetupReport() {
		// This leaves dbManager, frontDB and roster null and attaches no printer listener.
		this(null, "", false);
	}

	public StudentSetupReport(Frame frame, DataBaseManager dbManager) {
		this(frame, "Student Setup Instructions", true);
		this.frame = frame;
		this.dbManager = dbManager;
		// frontDB is read once here. The radio labels and the selection and highlight reports all
		// use this same database.
		this.frontDB = dbManager.getFrontDataBase();
		printer.addPropertyChangeListener(printListener);
		printer.setPrintPreviewScale(1.25);
		roster = dbManager.getIPasLibrarian().getStudentRoster();
		// A failed integrity check disables Print, Page Setup and Preview, but the dialog still
		// opens and shows the preferences page.
		if (! dbManager.getIPasDBOrganizer().checkIntegrity())
			setPrintButtonsEnabled(false);

		setupRadioButtons();
		// Temporary report files are removed before the dialog is shown.
		deleteTempFiles();
		showPage(panelPreferences);
	}

	private void initComponents() throws Exception {
		border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)),BorderFactory.createEmptyBorder(10, 10, 10, 10));
		border2 = BorderFactory.createEmptyBorder(10, 10, 0, 10);
		border3 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		border4 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		border5 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		border6 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		border7 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)),BorderFactory.createEmptyBorder(0, 0, 10, 0));
		border8 = BorderFactory.createEmptyBorder(10, 0, 0, 0);
		panel1.setLayout(borderLayout1);
		// The CardLayout holds the preferences and progress pages. showPage switches between them
		// by toggling visibility directly, not through CardLayout calls.
		jPanel2.setLayout(cardLayout1);
		btnDone.setPreferredSize(new Dimension(80, 23));
		btnDone.setToolTipText("");
		btnDone.setFocusPainted(false);
		btnDone.setText("Done");
		btnDone.addActionListener(new StudentProfileDialog_btnDone_actionAdapter(this));
		btnPrint.setPreferredSize(new Dimension(80, 23));
		btnPrint.setFocusPainted(false);
		btnPrint.setText("Print");
		btnPrint.addActionListener(new StudentProfileDialog_btnPrint_actionAdapter(this));
		jPanel1.setLayout(borderLayout3);
		panelPreferences.setLayout(verticalFlowLayout1);
		cbIncludePassword.setFocusPainted(false);
		// Starts selected, so real passwords appear on sheets and in the table until the user
		// unticks it.
		cbIncludePassword.setSelected(true);
		cbIncludePassword.setText("Include the Student Password on each report.");
		jTextArea1.setFont(new java.awt.Font("Dialog", 0, 12));
		jTextArea1.setBorder(border4);
		jTextArea1.setOpaque(false);
		jTextArea1.setEditable(false);
		jTextArea1.setText(
				"This prints help sheets for students to aid them in setting up their " +
		"home version of iPAS to access the online school account.  "+
		"Each printout includes your online school account name and number " +
		"and the students iPAS ID and password.   "+
		"It is best to pass this help sheet out to each student participating in iPAS program " +
		"before they install their home version of iPAS."
		);
		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
		jPanel6.setLayout(borderLayout4);
		verticalFlowLayout1.setAlignment(FlowLayout.CENTER);
		verticalFlowLayout1.setVgap(15);
		panelProgress.setLayout(verticalFlowLayout2);
		lblProgress.setFont(new java.awt.Font("Dialog", 1, 12));
		lblProgress.setForeground(Color.red);
		lblProgress.setHorizontalAlignment(SwingConstants.CENTER);
		lblProgress.setText("(status)");
		verticalFlowLayout2.setAlignment(FlowLayout.CENTER);
		btnPageSetup.setPreferredSize(new Dimension(120, 23));
		btnPageSetup.setFocusPainted(false);
		btnPageSetup.setText("Page Setup");
		btnPageSetup.addActionListener(new StudentProfileDialog_btnPageSetup_actionAdapter(this));
		btnPreview.setPreferredSize(new Dimension(120, 23));
		btnPreview.setFocusPainted(false);
		btnPreview.setText("Preview");
		btnPreview.addActionListener(new StudentProfileDialog_btnPreview_actionAdapter(this));
		jPanel9.setBackground(Color.lightGray);
		jPanel9.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanel9.setLayout(borderLayout5);
		panel1.setBorder(border6);
		jPanel6.setBorder(null);
		jPanel2.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanel1.setBorder(border8);
		jPanel7.setLayout(borderLayout2);
		jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel1.setText("Print a report for:");
		jLabel1.setVerticalAlignment(SwingConstants.TOP);
		jPanel8.setLayout(verticalFlowLayout3);
		jPanel5.setLayout(boxLayout21);
		// The 100-pixel spacer indents the password checkbox to line up with the radio buttons,
		// which sit to the right of the 100-pixel-wide jPanel10.
		jPanel11.setMaximumSize(new Dimension(100, 32767));
		jPanel11.setPreferredSize(new Dimension(100, 10));
		jPanel10.setPreferredSize(new Dimension(100, 25));
		jPanel10.setLayout(borderLayout6);
		rbPrintHighlight.setFocusPainted(false);
		rbPrintHighlight.setText("Currently Highlighted Student");
		// The radio buttons are not in a ButtonGroup. rbPrint_actionPerformed keeps exactly one
		// selected when it is given the clicked button as the event source.
		rbPrintRoster.addActionListener(new StudentProfileDialog_rbPrintRoster_actionAdapter(this));
		rbPrintSelection.setFocusPainted(false);
		rbPrintSelection.setText("Currently Selected Student List");
		rbPrintSelection.addActionListener(new StudentProfileDialog_rbPrintSelection_actionAdapter(this));
		rbPrintRoster.setFocusPainted(false);
		rbPrintRoster.setText("Entire iPAS Student Roster (All Classes)");
		rbPrintHighlight.addActionListener(new StudentProfileDialog_rbPrintHighlight_actionAdapter(this));
		verticalFlowLayout3.setHgap(0);
		verticalFlowLayout3.setVgap(0);
		jPanel1.add(jPanel4, BorderLayout.WEST);
		jPanel4.add(btnPageSetup, null);
		jPanel4.add(btnPreview, null);
		getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		panelPreferences.add(jPanel7, null);
		jPanel7.add(jPanel8, BorderLayout.CENTER);
		jPanel8.add(jLabel1, null);
		jPanel8.add(rbPrintRoster, null);
		jPanel8.add(rbPrintSelection, null);
		jPanel8.add(rbPrintHighlight, null);
		jPanel7.add(jPanel10, BorderLayout.WEST);
		panelPreferences.add(jPanel5, null);
		jPanel5.add(jPanel11, null);
		jPanel5.add(cbIncludePassword, null);
		jPanel2.add(panelProgress, "panelProgress");
		panelProgress.add(lblProgress, null);
		panel1.add(jPanel6, BorderLayout.NORTH);
		jPanel6.add(jPanel9, BorderLayout.NORTH);
		jPanel9.add(jTextArea1, BorderLayout.CENTER);
		jPanel1.add(jPanel3, BorderLayout.EAST);
		jPanel3.add(btnPrint, null);
		jPanel3.add(btnDone, null);
		panel1.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(panelPreferences, "panelPreferences");
	}

	private void deleteTempFiles() {
		// The path is relative to the working directory. listFiles returns null when the folder is
		// missing, and that case is skipped.
		java.io.File[] files = (new java.io.File("lib/reports/Student Setup")).listFiles();
		if (files != null)
			for (int i = 0; i < files.length; i++)
				if (files[i].getName().startsWith("temp."))
					files[i].delete();
	}

	public void setupRadioButtons() {
		// A highlighted row ID of -1 means no record is highlighted, so that option is disabled.
		if (frontDB.getHighlightedRowID() == -1L)
			rbPrintHighlight.setEnabled(false);
		// The selection option needs the iPAS descriptor in the front database, because
		// addRowReport acquires it to read each record.
		if (frontDB.getDescriptors().getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE) == null)
			rbPrintSelection.setEnabled(false);

		rbPrintRoster.setSelected(true);
		// Calling this method again appends " in <title>" a second time to both labels.
		rbPrintSelection.setText(rbPrintSelection.getText() +
				" in " + frontDB.getHeader().getTitle());
		rbPrintHighlight.setText(rbPrintHighlight.getText() +
				" in " + frontDB.getHeader().getTitle());
	}

	public void setPrintButtonsEnabled(boolean enabled) {
		btnPrint.setEnabled(enabled);
		btnPageSetup.setEnabled(enabled);
		btnPreview.setEnabled(enabled);
	}

	private void showPage(JPanel page) {
		// Exactly one of the two pages is visible, unless the argument is neither page, in which
		// case both are hidden.
		panelPreferences.setVisible(page == panelPreferences);
		panelProgress.setVisible(page == panelProgress);
	}

	private void showProgress(String txt) {
		// The progress page is made visible before the message is written, so each status update
		// also leaves the preferences page.
		showPage(panelProgress);
		lblProgress.setText(txt);
	}

	private void pauseBriefly() {
		try {
			// Blocks the calling thread for 2000 ms. An interrupt just ends the pause early.
			Thread.currentThread().sleep(2000);
		}
		catch(InterruptedException ex) {
		}
	}

	/**
	 * Builds one report panel for one student and appends it as a new pageable after any already
	 * queued.
	 */
	private void addStudentReport(StudentRosterItem student) {
		String user = student.getFullNameLastFirst();
		String id = student.getIPasID();

		String pwd = "***";
		if (cbIncludePassword.isSelected())
			pwd = student.getPassword();

		long dbID = student.getDataBaseID();
		DataBase db = dbManager.getDataBase(dbID);
		String dbName;
		// A missing database prints "DATABASE OFFLINE" here, while the table model shows an empty
		// cell for the same case.
		if (db == null)
			dbName = "DATABASE OFFLINE";
		else
			dbName = db.getHeader().getTitle();

		Settings settings = dbManager.getSettings();
		ProfileReportPanel panel = new ProfileReportPanel(frame, settings, dbName, user, id, pwd, cbIncludePassword.isSelected());
		J2PanelPrinter panelPrinter = new J2PanelPrinter(panel);

		// Headers and footers are cleared on every add, so no sheet carries a printer header or
		// footer.
		printer.clearHeaders();
		printer.clearFooters();
		printer.addPageable(panelPrinter);
	}

	/**
	 * row is an index into the front database's selected records. The record's field is wrapped as
	 * an IPasStudentTable, and its iPAS ID is looked up in the roster.
	 */
	private boolean addRowReport(int row) {
		IPasStudentTable table = null;
		try {
			IPasDescriptor descriptor = IPasDescriptor.aquire(frontDB.getDescriptors());
			Field field = frontDB.getSelectedRecords().getField(row, descriptor.getFieldIndex());
			table = (IPasStudentTable)descriptor.toWrapper(field);
			
			String id = table.getIPasID();
			StudentRosterItem student = roster.findStudent(id);
			addStudentReport(student);
			return true;		
		} catch (java.io.IOException ex) {}
		
		// An IOException while reading the record adds nothing and returns false.
		return false;
	}
	
	private boolean addRosterReports() {
		// An empty roster returns false, so neither print nor preview starts.
		int numStudents = roster.getStudentCount();
		if (numStudents == 0)
			return false;

		for (int i = 0; i < numStudents; i++)
			addStudentReport(roster.studentAt(i));
		return true;
	}

	private boolean addHighlightedReport() {
		// The highlighted row ID is converted to its index among the selected records.
		long rowID = frontDB.getHighlightedRowID();
		int row = frontDB.getSelectedRecords().indexOf(rowID);
		addRowReport(row);
		// This returns true even when addRowReport failed, so the print or preview still proceeds,
		// possibly with no pages.
		return true;
	}

	private boolean addSelectionReports() {
		RecordList records = frontDB.getSelectedRecords();
		int len = records.getRecordCount();
		// An empty selection returns false and nothing is printed.
		if (len == 0)
			return false;
		for (int i = 0; i < len; i++)
			addRowReport(i);
		return true;
	}

	private boolean preparePrintJob() {
		// This runs before every print and preview, so the job always reflects the radio and
		// checkbox state at the time of the click.
		printer.clearPageable();

		// The options are checked in the order selection, highlight, roster. If none is selected,
		// the method returns false and no job runs.
		if (rbPrintSelection.isSelected())
			return addSelectionReports();
		else if (rbPrintHighlight.isSelected())
			return addHighlightedReport();
		else if (rbPrintRoster.isSelected())
			return addRosterReports();

		return false;
	}

	void btnPrint_actionPerformed(ActionEvent e) {
		// print() is reached only when at least one report-adding step reported success.
		if (preparePrintJob())
			printer.print();
	}

	void btnPageSetup_actionPerformed(ActionEvent e) {
		// Page format choices stay on the shared printer and apply to later prints and previews.
		printer.showPageSetupDialog();
	}

	void btnPreview_actionPerformed(ActionEvent e) {
		if (preparePrintJob())
			printer.showPrintPreviewDialog(frame);
	}

	void btnDone_actionPerformed(ActionEvent e) {
		// The dialog is hidden, not disposed, so its printer and listener remain attached.
		hide();
	}

	void rbPrint_actionPerformed(ActionEvent e) {
		// The source comparison selects only the clicked radio button and clears the other two.
		rbPrintSelection.setSelected(e.getSource() == rbPrintSelection);
		rbPrintRoster.setSelected(e.getSource() == rbPrintRoster);
		rbPrintHighlight.setSelected(e.getSource() == rbPrintHighlight);
	}
}
