/*
 * Shows a modal warning dialog that lists iPAS student IDs held by two students at once, with
 * Print and Done buttons. The report constructor stores the duplicate pairs and the database
 * manager, then turns each pair into one sentence in the data vector, which a one-column table
 * shows through its model. Done hides the dialog, and Print sends the same table to a print
 * preview. The layout is built and packed before any sentences exist, and the model reads the
 * vector on each call rather than holding a copy.
 */
package pymo.iPasDBTools.reports;

import com.pridarel.j2printerworks.J2Printer;
import com.pridarel.j2printerworks.J2TablePrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.security.Constants;

import drasanor.iPasToolkit.interactive.StudentRosterItem;
import drasanor.toolkit.Utils;

public class DuplicateIDReport extends JDialog {
  
  JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * The flat array of duplicate pairs and the manager used to look up each student's database
	 * title; both, like frame, are set only by the report constructor and stay null otherwise.
	 */
	StudentRosterItem[] dups;
	DataBaseManager dbm;
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel centerPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel4 = new JPanel();
	JButton jButton1 = new JButton();
	BorderLayout borderLayout3 = new BorderLayout();
	JTextArea jTextArea1 = new JTextArea();
  BorderLayout borderLayout4 = new BorderLayout();
  Border border1;
  JButton btnPrint = new JButton();
	Frame frame;

  /**
   * Row strings, one per duplicate pair; empty until buildDuplicateMessages runs, so dialogs built
   * with the other constructors show an empty table.
   */
  Vector data = new Vector();
  
  /**
   * Single-column model backed by data; each element is cast to String, so only strings may go
   * into the vector, and the column index is ignored.
   */
  TableModel dataModel = new AbstractTableModel(){
    public int getColumnCount(){ return 1; }
    public int getRowCount() { return data.size(); }
    public Object getValueAt(int row, int col) { return (String)data.elementAt(row); }
    public String getColumnName(int col){ return null; }
  };
	JTable table = new JTable(dataModel);
	JScrollPane scrollPane = new JScrollPane(table);
	
	/**
	 * Builds and packs the layout and centers the dialog on frame; any exception is printed and
	 * the dialog stays partly built.
	 */
	public DuplicateIDReport(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
			initComponents();
			pack();
			Utils.centerDialog(frame, this);
		}
    catch(Exception ex) {
			ex.printStackTrace();
		}
  }

  public DuplicateIDReport() {
  	this(null, "", false);
  }
  
  /**
   * The base constructor runs first, so the table is already laid out when buildDuplicateMessages
   * fills data; the dialog is modal, so a caller's show() waits until Done hides it.
   */
  public DuplicateIDReport(Frame frame, StudentRosterItem[] duplicates, DataBaseManager dbm) {
  	this(frame, "IPas Librarian", true);
  	dups = duplicates;
  	this.dbm = dbm;
  	this.frame = frame;
  	buildDuplicateMessages();
  }

	private void initComponents() throws Exception {
    border1 = BorderFactory.createEmptyBorder(0,10,0,10);
    panel1.setLayout(borderLayout1);
		centerPanel.setLayout(borderLayout2);
		jButton1.setPreferredSize(new Dimension(80, 23));
		jButton1.setText("Done");
		jButton1.addActionListener(new DuplicateIDReport_jButton1_actionAdapter(this));
		jPanel2.setLayout(borderLayout3);
		jTextArea1.setFont(new Font("Dialog", 1, 12));
		jTextArea1.setForeground(Color.red);
		jTextArea1.setOpaque(false);
		jTextArea1.setMargin(new Insets(10, 10, 10, 10));
		jTextArea1.setText(
    "WARNING: There are duplicated iPAS Student ID's withing the active databases.\n" +
    "This must be resolved, before continuing.");
		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
    jPanel1.setLayout(borderLayout4);
    centerPanel.setBorder(border1);
    panel1.setMinimumSize(new Dimension(750, 500));
    panel1.setPreferredSize(new Dimension(750, 500));
    btnPrint.setPreferredSize(new Dimension(80, 23));
    btnPrint.setText("Print");
    btnPrint.addActionListener(new DuplicateIDReport_btnPrint_actionAdapter(this));
    // Disabled so rows can't be selected or edited; the table is for display only.
    table.setEnabled(false);
    table.setFont(new Font("Dialog", 0, 10));
    table.setOpaque(false);
    table.setShowHorizontalLines(false);
    table.setShowVerticalLines(false);
    scrollPane.getViewport().setBackground(Color.white);
    getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.NORTH);
    jPanel1.add(jTextArea1, BorderLayout.CENTER);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jPanel4, BorderLayout.EAST);
    jPanel4.add(btnPrint, null);
		jPanel4.add(jButton1, null);
		panel1.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(table, null);
  }

	// dups holds pairs of students sharing one iPAS ID: [0,1], [2,3], ...
	private void buildDuplicateMessages() {
		StringBuffer buf = new StringBuffer();
		// The index steps by two and reads dups[i + 1], so the array length must be even; an empty
		// array yields no rows, and a null one throws at dups.length.
		for(int i = 0; i < dups.length; i = i + 2) {
			// The buffer is reused for every pair and cleared first, so each row holds only its
			// own pair.
			buf.setLength(0);
			StudentRosterItem student1 = dups[i];
			StudentRosterItem student2 = dups[i + 1];
			buf.append(" The iPAS Student ID \"");
			buf.append(student1.getIPasID());
			buf.append("\" ");
			// Names are compared ignoring case, so A and a count as the same person and the
			// sentence names just the two students; otherwise each database title is fetched
			// through dbm by the student's database ID, giving for ID 7 a row ending "A in X and B
			// in Y.".
			if (student1.getFullName().equalsIgnoreCase(student2.getFullName())) {
				buf.append("is used by both ");
				buf.append(student1.getFullName());
				buf.append(" and ");
				buf.append(student2.getFullName());
			}
			else {
				DataBase db1 = dbm.getDataBase(student1.getDataBaseID());
				String dbTitle1 = db1.getHeader().getTitle();
        DataBase db2 = dbm.getDataBase(student2.getDataBaseID());
        String dbTitle2 = db2.getHeader().getTitle();
				buf.append(" is used by both ");
				buf.append(student1.getFullName());
				buf.append(" in ");
				buf.append(dbTitle1);
				buf.append(" and ");
				buf.append(student2.getFullName());
				buf.append(" in ");
				buf.append(dbTitle2);
			}
			buf.append(".");
			data.addElement(buf.toString());
		}
	}

	/**
	 * Hides rather than disposes, which ends a caller's show() on this modal dialog.
	 */
	void jButton1_actionPerformed(ActionEvent e) {
		hide();
	}
  
	/**
	 * Wraps the on-screen table in a table printer with a fixed centered title and shows a print
	 * preview owned by frame; any exception is printed to standard error and the dialog stays
	 * open.
	 */
	private void printReport() {
		try {
			J2Printer printer = new J2Printer(Constants.J2PW_SN);
      J2TablePrinter tablePrinter = new J2TablePrinter(table);
      printer.clearHeaders();
      printer.clearFooters();
      printer.setHeaderFont(new Font("Serif", Font.PLAIN, 14));
      printer.setCenterHeader("Duplicate iPAS ID Report");
      printer.setFooterFont(new Font("Serif", Font.PLAIN, 10));
      printer.addPageable(tablePrinter);
      printer.showPrintPreviewDialog(frame);
		}
    catch (Exception ex) {
			ex.printStackTrace();
		}
	}

  void btnPrint_actionPerformed(ActionEvent e) {
    printReport();
  }

}
