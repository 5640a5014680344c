/*
 * Builds a modal dialog that queues one progress report for each chosen student into a shared
 * J2Printer, then previews or prints them. The database constructor reads the front database, its
 * selected records and its descriptor, fills in today's date and registers a printer listener.
 * Preview and Print both call buildReport. It clears the queue and then goes through
 * printHighlightedStudent or printSelectedStudents to printStudent, which sets the headers and
 * adds each report. The listener swaps the options page for a status page while printing runs. It
 * keeps totalPages between its events.
 */
package pymo.iPasDBTools.reports;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.pridarel.j2printerworks.J2Printer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.descriptors.IPasDescriptor;
import pymo.fields.Field;
import pymo.records.RecordList;
import pymo.security.Constants;

import drasanor.iPasToolkit.interactive.IPasStudentTable;
import drasanor.iPasToolkit.interactive.StudentReport;
import drasanor.toolkit.Utils;

//------------------------------------------------------------------------------
/**
 * A dialog for printing iPAS student progress reports.
 *
 */

public class IPasStudentReportCard extends JDialog
{
  //----------------------------------------------------------------------------
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JButton btnPrint = new JButton();
  JButton btnDone = new JButton();
  Border border1;
  JPanel panelStart = new JPanel();
  JPanel panelPrint = new JPanel();

  /**
   * One printer object holds the queued reports, headers and page setup for every preview and
   * print made from this dialog, so each build must clear what the last one left.
   */
  J2Printer printer = new J2Printer(Constants.J2PW_SN);

  /**
   * These are set only by the database constructor; the blank-form constructors leave them null.
   */
  Frame frame;
  DataBaseManager dbManager;
  DataBase db;
  RecordList records;
  IPasDescriptor descriptor;

  JPanel jPanel5 = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JLabel jLabel1 = new JLabel();
  JTextField tbDate = new JTextField();
  JPanel jPanel6 = new JPanel();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  JPanel jPanel7 = new JPanel();
  JLabel jLabel2 = new JLabel();
  JTextField tbHeader = new JTextField();
  JPanel jPanel8 = new JPanel();
  BoxLayout2 boxLayout22 = new BoxLayout2();
  /**
   * Formats the default date text in the default locale's medium style.
   */
  DateFormat mediumFormatter
    = DateFormat.getDateInstance(DateFormat.MEDIUM);
  JPanel jPanel9 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JPanel jPanel10 = new JPanel();
  JRadioButton rbSelectedStudents = new JRadioButton();
  JRadioButton rbOneStudent = new JRadioButton();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  JLabel lblStatus = new JLabel();
  JPanel jPanel11 = new JPanel();
  JLabel jLabel3 = new JLabel();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  JButton btnPageSetup = new JButton();
  JButton btnPreview = new JButton();
  CardLayout cardLayout1 = new CardLayout();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel12 = new JPanel();
  JTextArea jTextArea1 = new JTextArea();
  BorderLayout borderLayout2 = new BorderLayout();
  Border border2;
  Border border3;

  /**
   * Read from the printer's pageable when the print dialog is accepted, and read back by every
   * later pageBeingPrinted event for the "of N" part of the status.
   */
  int totalPages;
  
  //----------------------------------------------------------------------------
  // Listen for some printer events.
  PropertyChangeListener printListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt)
    {
      // Start and end of printing both arrive as "printing" events. The end is told apart by the
      // printer no longer printing while the dialog answer is still true; then the dialog shows
      // "finished", waits, and goes back to the options page.
      if (evt.getPropertyName().equalsIgnoreCase("printing")) {
        if (printer.isPrinting())
          showStatus("About to print...");
        else if (printer.isPrintDialogResponse()) {
          showStatus("Printing finished.");
          pauseBriefly();
          showPage(panelStart);
        }
      }

      // User hit OK or cancel on the print dialog.  A "true" value means to
      // prepare to print.  If they hit cancel then print aborted.
      if (evt.getPropertyName().equalsIgnoreCase("printDialogResponse")) {
        // A true response means the user accepted the print dialog, so the page count is taken
        // now, before any pageBeingPrinted events need it.
        if (printer.isPrintDialogResponse()) {
          showStatus("Start printing...");
          totalPages = printer.getPageable().getNumberOfPages();
        } else {
          showStatus("Printing cancelled...");
          pauseBriefly();
          showPage(panelStart);
        }
      }

      // A new page has started printing.  Update the status label.
      if (evt.getPropertyName().equalsIgnoreCase("pageBeingPrinted")) {
        // Page numbers of zero or less, and events that come when the printer is not printing, are
        // ignored. With page 3 and totalPages 5 the label reads "Printing page 3 of 5".
        if (printer.isPrinting() && printer.getPageBeingPrinted() > 0) {
          lblStatus.setText("Printing page "+printer.getPageBeingPrinted()
            +" of "+totalPages);
        }
      }
    }
  }; // printListener
  JPanel jPanel13 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  Border border4;
  Border border5;

  //----------------------------------------------------------------------------
  /** Blank form.   DO NOT USE!  DO NOT USE!  DO NOT USE!  DO NOT USE!  */
  public IPasStudentReportCard()
  {
    // Passes a null frame, an empty title and modal false, so none of the database fields are set.
    this(null, "", false);
  }

  //----------------------------------------------------------------------------
  /** Blank form. */
  public IPasStudentReportCard(Frame frame, String title, boolean modal)
  {
    // The components must be built before pack. The fixed 600 by 380 size then overrides the
    // packed size, and the dialog is centred on the frame. Any setup exception is printed, and the
    // dialog is still created.
    super(frame, title, modal);
    try {
      initComponents();
      pack();
      setSize(new Dimension(600, 380));
      Utils.centerDialog(frame, this);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Construct an instance of this dialog for the students of the front
   * database, preselecting the highlighted student if there is one.
   * @param aFrame the parent frame.
   * @param aDbManager Reference to the database manager.
   */
  public IPasStudentReportCard(Frame aFrame, DataBaseManager aDbManager)
  {
    // Chains first so every component exists before the date, the radio buttons and the page below
    // are set.
    this(aFrame, "iPAS Student Progress Report", true);

    frame = aFrame;
    dbManager = aDbManager;
    db = dbManager.getFrontDataBase();
    // Fetched once here and reused by every report build, so the row numbers used later index into
    // this list.
    records = db.getSelectedRecords();
    // The descriptor found among the database's descriptors supplies the field index and the full
    // names that printStudent uses.
    descriptor = IPasDescriptor.aquire(db.getDescriptors());
    tbDate.setText(
      mediumFormatter.format(new Date(System.currentTimeMillis())));
    printer.addPropertyChangeListener(printListener);
    // Scale used by the preview dialog that btnPreview opens.
    printer.setPrintPreviewScale(1.25);
    updateReportOptions();
    // Shows the options page at the start.
    showPage(panelStart);
  }

  //----------------------------------------------------------------------------
  private void updateReportOptions()
  {
    // A row ID of -1 means nothing is highlighted. Then only the selected-list option can be used,
    // and it is selected. Otherwise the single-student option is enabled and becomes the default.
    if (db.getHighlightedRowID() != -1) {
      rbOneStudent.setEnabled(true);
      rbOneStudent.setSelected(true);
    } else {
      rbSelectedStudents.setSelected(true);
      rbOneStudent.setEnabled(false);
    }

    // Change the text labels on the buttons.
    rbOneStudent.setText(rbOneStudent.getText() + " in "
      + db.getHeader().getTitle());
    rbSelectedStudents.setText(rbSelectedStudents.getText() + " in "
      + db.getHeader().getTitle());
  }

  //----------------------------------------------------------------------------
  private void initComponents() throws Exception
  {
    border1 = BorderFactory.createEmptyBorder(10,10,0,10);
    border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(10,10,10,10));
    border3 = BorderFactory.createEmptyBorder(10,10,10,10);
    border4 = BorderFactory.createEmptyBorder(5,5,5,5);
    border5 = BorderFactory.createEmptyBorder(10,0,0,0);
    panel1.setLayout(borderLayout1);
    // jPanel2 holds panelPrint and panelStart as named cards, but showPage swaps them by setting
    // their visibility, not by calling cardLayout1.
    jPanel2.setLayout(cardLayout1);
    jPanel1.setLayout(borderLayout3);
    btnPrint.setPreferredSize(new Dimension(80, 23));
    btnPrint.setFocusPainted(false);
    btnPrint.setHorizontalAlignment(SwingConstants.CENTER);
    btnPrint.setText("Print");
    btnPrint.addActionListener(new IPasStudentReportCard_btnPrint_actionAdapter(this));
    btnDone.setPreferredSize(new Dimension(80, 23));
    btnDone.setFocusPainted(false);
    btnDone.setHorizontalTextPosition(SwingConstants.TRAILING);
    btnDone.setText("Done");
    btnDone.addActionListener(new IPasStudentReportCard_btnDone_actionAdapter(this));
    panelStart.setLayout(verticalFlowLayout1);
    jLabel1.setPreferredSize(new Dimension(100, 15));
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel1.setText("Date:  ");
    jPanel5.setLayout(boxLayout21);
    // The width is capped at 200 and the height is left unbounded, so the box layout cannot
    // stretch the field wider than that.
    tbDate.setMaximumSize(new Dimension(200, 2147483647));
    tbDate.setPreferredSize(new Dimension(200, 20));
    tbDate.setText("");
    jLabel2.setPreferredSize(new Dimension(100, 15));
    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText("Header:  ");
    tbHeader.setMaximumSize(new Dimension(300, 2147483647));
    tbHeader.setPreferredSize(new Dimension(300, 20));
    // Default left header for every printed page; the user may edit it before building.
    tbHeader.setText("iPAS Grade Summary");
    jPanel7.setLayout(boxLayout22);
    jPanel9.setLayout(borderLayout4);
    rbSelectedStudents.setFocusPainted(false);
    rbSelectedStudents.setText("Currently Selected Student List");
    // Both radio buttons lead, through their adapters, to the same handler,
    // rbReportType_actionPerformed, which keeps them exclusive.
    rbSelectedStudents.addActionListener(new IPasStudentReportCard_rbSelectedStudents_actionAdapter(this));
    rbOneStudent.setToolTipText("");
    rbOneStudent.setFocusPainted(false);
    rbOneStudent.setText("Currently Highlighted Student");
    rbOneStudent.addActionListener(new IPasStudentReportCard_rbOneStudent_actionAdapter(this));
    jPanel10.setLayout(verticalFlowLayout2);
    verticalFlowLayout2.setVgap(0);
    lblStatus.setFont(new Font("Dialog", 1, 12));
    lblStatus.setForeground(Color.red);
    lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
    lblStatus.setText("(status)");
    jLabel3.setPreferredSize(new Dimension(100, 15));
    jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel3.setHorizontalTextPosition(SwingConstants.TRAILING);
    jLabel3.setText("Print a report for:  ");
    jLabel3.setVerticalAlignment(SwingConstants.TOP);
    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout1.setVgap(20);
    panelPrint.setLayout(verticalFlowLayout3);
    verticalFlowLayout3.setAlignment(1);
    btnPageSetup.setPreferredSize(new Dimension(120, 23));
    btnPageSetup.setText("Page Setup");
    btnPageSetup.addActionListener(new IPasStudentReportCard_btnPageSetup_actionAdapter(this));
    btnPreview.setPreferredSize(new Dimension(120, 23));
    btnPreview.setText("Preview");
    btnPreview.addActionListener(new IPasStudentReportCard_btnPreview_actionAdapter(this));
    jTextArea1.setFont(new Font("Dialog", 0, 12));
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1.setText("Prints individual student instructions for setting up their iPAS to work with the online school account.");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    jPanel12.setBorder(border2);
    jPanel12.setLayout(borderLayout2);
    jPanel2.setBorder(null);
    panel1.setBorder(border3);
    jPanel13.setLayout(borderLayout5);
    jPanel13.setBorder(null);
    panelStart.setBorder(BorderFactory.createLoweredBevelBorder());
    panelPrint.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanel1.setBorder(border5);
    jPanel1.setDebugGraphicsOptions(0);
    jPanel11.setPreferredSize(new Dimension(80, 10));
    getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jPanel3, BorderLayout.EAST);
    panel1.add(jPanel2, BorderLayout.CENTER);
    jPanel3.add(btnPrint, null);
    jPanel3.add(btnDone, null);
    jPanel1.add(jPanel4, BorderLayout.WEST);
    jPanel4.add(btnPageSetup, null);
    jPanel4.add(btnPreview, null);
    jPanel5.add(jLabel1, null);
    jPanel5.add(tbDate, null);
    jPanel5.add(jPanel6, null);
    panel1.add(jPanel13, BorderLayout.NORTH);
    jPanel13.add(jPanel12, BorderLayout.CENTER);
    jPanel12.add(jTextArea1, BorderLayout.CENTER);
    panelStart.add(jPanel9, null);
    panelStart.add(jPanel7, null);
    panelStart.add(jPanel5, null);
    // The card names are given as strings, but no code shown here uses them to switch cards.
    jPanel2.add(panelPrint, "panelPrint");
    panelPrint.add(lblStatus, null);
    jPanel2.add(panelStart, "panelStart");
    jPanel7.add(jLabel2, null);
    jPanel7.add(tbHeader, null);
    jPanel7.add(jPanel8, null);
    jPanel10.add(jLabel3, null);
    jPanel10.add(rbSelectedStudents, null);
    jPanel10.add(rbOneStudent, null);
    jPanel9.add(jPanel11, BorderLayout.WEST);
    jPanel9.add(jPanel10, BorderLayout.CENTER);
  }

  //----------------------------------------------------------------------------
  // Should be one of panelPrint or panelStart,
  private void showPage(JPanel page)
  {
    // Passing any panel other than these two hides both.
    panelPrint.setVisible(page == panelPrint);
    panelStart.setVisible(page == panelStart);
  }

  //----------------------------------------------------------------------------
  // Switch to the print page and show the given status text.
  private void showStatus(String txt)
  {
    // Any status message also moves the dialog to the print page, so the listener's messages hide
    // the options until showPage(panelStart) is called.
    showPage(panelPrint);
    lblStatus.setText(txt);
  }

  //----------------------------------------------------------------------------
  private void pauseBriefly()
  {
    // Pause a bit before throwing back to the initial screen....
    try { Thread.currentThread().sleep(2000); }
    catch(InterruptedException ex) {}
  }

  //----------------------------------------------------------------------------
  private boolean printStudent(int row)
  {
    // Clears the headers and footers before each student so settings do not pile up between
    // reports. Any exception, including a failed cast of the wrapper, is printed and returns
    // false, and that stops the caller's loop.
    try {
      printer.clearHeaders();
      printer.clearFooters();

      // Create a wrapper table model from the field.
      Field field = records.getField(row, descriptor.getFieldIndex());
      // The descriptor wraps the raw field as a table model. Student edit mode and sorting are set
      // before the report reads it.
      IPasStudentTable tableModel
        = (IPasStudentTable) descriptor.toWrapper(field);
      tableModel.setEditMode(IPasStudentTable.STUDENT_EDIT);
      tableModel.sort();

      String name = descriptor.getFullName(records, row);
      // The group name is the title of the descriptor's own database, the same one shown on the
      // radio buttons.
      String group = descriptor.getDataBase().getHeader().getTitle();

      printer.setHeaderFont(new Font("Serif", Font.PLAIN, 14));
      // The left header gets a leading space; the right header shows whatever date text the user
      // left in the field.
      printer.setLeftHeader(' ' + tbHeader.getText());
      printer.setRightHeader(tbDate.getText());

      // Create the student report and add it to the printer queue.
      printer.addPageable(
        StudentReport.generateReport(tableModel, name, group));
      return true;
    }
    catch(Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  //----------------------------------------------------------------------------
  // Loop thru the selected students in the student list and generate a report
  // for each.
  //
  private boolean printSelectedStudents()
  {
    // Rows 0 to len-1 each get a report. The first failure returns false, and reports queued
    // before it stay in the printer. An empty list returns true with nothing queued.
    int len = records.size();
    for(int i=0; i<len; i++)
      if (!printStudent(i))
        return false;
    return true;
  }

  //----------------------------------------------------------------------------
  private boolean printHighlightedStudent()
  {
    // Maps the highlighted row ID to its position in the selected records. Any failure reading
    // that position is caught in printStudent and comes back as false.
    long id = db.getHighlightedRowID();
    int index = records.indexOf(id);
    return printStudent(index);
  }

  //----------------------------------------------------------------------------
  private boolean buildReport()
  {
    // Build the list of students to print info for.
    printer.clearPageable();

    // If neither option is selected, false is returned after the queue has been cleared, so
    // nothing is previewed or printed.
    if (rbOneStudent.isSelected())
      return printHighlightedStudent();

    if (rbSelectedStudents.isSelected())
      return printSelectedStudents();

    return false;
  }

  //----------------------------------------------------------------------------
  void btnPrint_actionPerformed(ActionEvent e)
  {
    // Printing starts only when every report was queued. The listener then drives the status page
    // through dialog, page and finish events.
    if (buildReport())
      printer.print();
  }

  //----------------------------------------------------------------------------
  void rbReportType_actionPerformed(ActionEvent e)
  {
    // No ButtonGroup links the two buttons, so this makes them exclusive. Clicking the button that
    // is already selected keeps it selected.
    rbOneStudent.setSelected(e.getSource() == rbOneStudent);
    rbSelectedStudents.setSelected(e.getSource() == rbSelectedStudents);
  }

  //----------------------------------------------------------------------------
  void btnPageSetup_actionPerformed(ActionEvent e)
  {
    printer.showPageSetupDialog();
  }

  //----------------------------------------------------------------------------
  void btnPreview_actionPerformed(ActionEvent e)
  {
    // The preview is shown with the parent frame as its owner. It uses the 1.25 scale set in the
    // constructor.
    if (buildReport())
      printer.showPrintPreviewDialog(frame);
  }

  //----------------------------------------------------------------------------
  void btnDone_actionPerformed(ActionEvent e)
  {
    // Hides the dialog without disposing it; the printer and its listener stay attached.
    hide();
  }
}
