/*
 * A modal dialog that lists every student in the roster from a DataBaseManager in a view-only
 * four-column table (name, ID, password, database title) and prints or previews that table through
 * a J2Printer. The table model reads the roster on every cell request, so toggling the password
 * check box only needs a repaint to switch between real passwords and "***". Print and Preview
 * both rebuild the printer's pageable list through preparePrintJob first. Printer property changes
 * then drive a status label on a second card that replaces the table. Only the two-argument
 * constructor loads data; the others leave roster and dbm null.
 */
package pymo.iPasDBTools.reports;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.pridarel.j2printerworks.J2Printer;
import com.pridarel.j2printerworks.J2TablePrinter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.security.Constants;
import pymo.security.Settings;

import drasanor.iPasToolkit.interactive.StudentRoster;
import drasanor.iPasToolkit.interactive.StudentRosterItem;
import drasanor.toolkit.Utils;

public class StudentListDialog
    extends JDialog
{
  /**
   * Column indexes shared by the table model and the width setup in the constructor.
   */
  static int COLM_NAME=0;
  static int COLM_ID=1;
  static int COLM_PWD=2;
  static int COLM_DB=3;

  /**
   * Stays null until the DataBaseManager constructor runs; the model checks for null, so the table
   * shows zero rows in that case.
   */
  StudentRoster roster=null;
  /**
   * Used by the model on each Database cell request to turn a student's database ID into a title.
   */
  DataBaseManager dbm;
  Settings settings;

  /**
   * One printer per dialog, shared by Print, Preview, Page Setup and printListener, so headers and
   * pageables are reset before each job.
   */
  J2Printer printer=new J2Printer(Constants.J2PW_SN);
  Frame frame;

  /**
   * Nothing is cached: row indexes map straight onto roster order, which the data constructor
   * sorts by name before the table is first shown.
   */
  TableModel dataModel=new AbstractTableModel() {
    public int getColumnCount() { return 4;}
    public int getRowCount() { return (roster==null)?0:roster.getStudentCount();}
    public Object getValueAt(int row,int col) {
      if (roster==null) return "";
      StudentRosterItem student=roster.studentAt(row);
      if (col==COLM_NAME) return student.getFullNameLastFirst();
      if (col==COLM_ID) return student.getIPasID();
      // Reads the check box at render time, so with the box cleared every row shows "***".
      if (col==COLM_PWD) return (cbIncludePassword.isSelected())?student.getPassword():"***";
      if (col==COLM_DB) {
        // Looks up the student's database by its ID; a database the manager does not return gives
        // an empty cell instead of a title.
        DataBase db=dbm.getDataBase(student.getDataBaseID());
        return (db!=null)?db.getHeader().getTitle():"";
      }
      return "";
    }
    public String getColumnName(int col) {
      if (col==COLM_NAME) return "Name";
      if (col==COLM_ID)
      return "ID";
      if (col==COLM_PWD)
      return "Password";
      if (col==COLM_DB)
      return "Database";
      return null;
    }
  };

  JPanel mainPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel bottomPanel = new JPanel();
  JPanel centerPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton btnPrint = new JButton();
  JButton btnDone = new JButton();
  Border border1;
  JPanel panelView = new JPanel();
  JScrollPane scrollPane = new JScrollPane();
  BorderLayout borderLayout4 = new BorderLayout();
  JTable table = new JTable();
  JPanel panelPrint = new JPanel();
  JCheckBox cbIncludePassword = new JCheckBox();
  JButton btnPageSetup = new JButton();
  JButton jButton1 = new JButton();
  JButton btnPreview = new JButton();
  JLabel lblStatus = new JLabel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();

  /**
   * Set when the print dialog is accepted and used only to build the "page X of Y" text.
   */
  int totalPages=0;

  /**
   * Reacts to three printer properties: "printing" (start and finish), "printDialogResponse"
   * (accepted or cancelled) and "pageBeingPrinted" (progress). After a finish or cancel it pauses
   * two seconds and leaves the status card showing.
   */
  PropertyChangeListener printListener=new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equalsIgnoreCase("printing")) {
        if (printer.isPrinting())
          showStatus("About to print...");
        else if (printer.isPrintDialogResponse()) {
          showStatus("Printing finished.");
          pauseBriefly();
          showPanel(panelPrint);
        }
      }
      if (evt.getPropertyName().equalsIgnoreCase("printDialogResponse")) {
        if (printer.isPrintDialogResponse()) {
          showStatus("Start printing...");
          // The page count is taken from the pageable when the dialog is accepted; for example, a
          // roster filling 3 pages gives "Printing page 2 of 3" later.
          totalPages=printer.getPageable().getNumberOfPages();
        } else {
          showStatus("Printing cancelled...");
          pauseBriefly();
          showPanel(panelPrint);
        }
      }
      // Updates are skipped while not printing or while the page number is 0, so the label never
      // reads "page 0".
      if (evt.getPropertyName().equalsIgnoreCase("pageBeingPrinted"))
        if ((printer.isPrinting()) && (printer.getPageBeingPrinted()>0))
          lblStatus.setText("Printing page "+printer.getPageBeingPrinted()+" of "+totalPages);
    }
  };

  JPanel jPanel5 = new JPanel();
  JTextArea jTextArea1 = new JTextArea();
  BorderLayout borderLayout5 = new BorderLayout();

  Border border2;
  Border border3;

  CardLayout cardLayout1 = new CardLayout();
  Border border4;

  /**
   * Builds the components, packs, then forces a 600x600 size and centers on the frame. An
   * exception from jbInit is only printed, and the dialog is still created.
   */
  public StudentListDialog(Frame frame, String title, boolean modal) {
    super(frame,title,modal);

    try {
      jbInit();
      pack();
      setSize(new Dimension(600,600));
      Utils.centerDialog(frame,this);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * No owner, not modal and no data loaded.
   */
  public StudentListDialog() { this(null,"",false); }

  /**
   * The order matters: the model is set before column widths are adjusted, because setting a model
   * rebuilds the table's columns. Sorting the roster in place also changes the order the model
   * reads.
   */
  public StudentListDialog(Frame frame,DataBaseManager dbm) {
    this(frame,"iPAS Student ID's and Passwords",true);
    this.frame=frame;
    this.dbm=dbm;
    // dbm must not be null here; the roster comes from the manager's librarian.
    roster=dbm.getIPasLibrarian().getStudentRoster();
    settings=dbm.getSettings();

    // setup the data grid
    table.setModel(dataModel);

    // disable printing if the database integrity check fails
    if (!dbm.getIPasDBOrganizer().checkIntegrity())
      setPrintButtonsEnabled(false);

    // sort the roster for report-ready
    roster.sortByName();

    // add listener
    printer.addPropertyChangeListener(printListener);
    // Preview opens at 1.25 scale.
    printer.setPrintPreviewScale(1.25);

    // adjust some columns
    for(int col=0;col<dataModel.getColumnCount();col++) {
      TableColumn tableColumn=table.getColumnModel().getColumn(col);
      if (col==COLM_NAME) tableColumn.setPreferredWidth(250); // name
      if (col==COLM_ID) tableColumn.setPreferredWidth(75); // id
      if (col==COLM_PWD) tableColumn.setPreferredWidth(75); // password
      if (col==COLM_DB) tableColumn.setPreferredWidth(150); // db
    }

    // Opens on the table card instead of the status card.
    showPanel(panelView);
  }

  /**
   * Lays out the description text at the top and a card panel in the center that holds the status
   * card and the table card. Page Setup, Preview and the check box sit at the bottom left, and
   * Print and Done at the bottom right.
   */
  void jbInit()
      throws Exception {
    border1=BorderFactory.createEmptyBorder(10,10,0,10);
    border2=BorderFactory.createEmptyBorder(10,10,10,10);
    border3=BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,
        Color.white,new Color(109,109,110),new Color(156,156,158)),BorderFactory.createEmptyBorder(10,10,10,10));
    border4=BorderFactory.createEmptyBorder(10,0,0,0);
    mainPanel.setLayout(borderLayout1);
    bottomPanel.setLayout(borderLayout2);
    centerPanel.setLayout(cardLayout1);
    btnPrint.setPreferredSize(new Dimension(80,23));
    btnPrint.setFocusPainted(false);
    btnPrint.setText("Print");
    btnPrint.addActionListener(new StudentListDialog_btnPrint_actionAdapter(this));
    btnDone.setPreferredSize(new Dimension(80,23));
    btnDone.setFocusPainted(false);
    btnDone.setText("Done");
    btnDone.addActionListener(new StudentListDialog_btnDone_actionAdapter(this));
    panelView.setLayout(borderLayout4);
    cbIncludePassword.setFocusPainted(false);
    cbIncludePassword.setHorizontalAlignment(SwingConstants.CENTER);
    // Passwords are shown and printed by default.
    cbIncludePassword.setSelected(true);
    cbIncludePassword.setText("Include Password");
    cbIncludePassword.addActionListener(new StudentListDialog_cbIncludePassword_actionAdapter(this));
    btnPageSetup.setPreferredSize(new Dimension(120,23));
    btnPageSetup.setFocusPainted(false);
    btnPageSetup.setText("Page Setup");
    btnPageSetup.addActionListener(new StudentListDialog_btnPageSetup_actionAdapter(this));
    jButton1.setText("Page Setup");
    jButton1.setText("jButton1");
    btnPreview.setPreferredSize(new Dimension(120,23));
    btnPreview.setFocusPainted(false);
    btnPreview.setText("Preview");
    btnPreview.addActionListener(new StudentListDialog_btnPreview_actionAdapter(this));
    lblStatus.setFont(new java.awt.Font("Dialog",1,12));
    lblStatus.setForeground(Color.red);
    lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
    lblStatus.setText("(status)");
    panelPrint.setLayout(verticalFlowLayout2);
    verticalFlowLayout2.setAlignment(1);
    // The scroll pane and table are disabled so the list cannot be selected or edited.
    scrollPane.setEnabled(false);
    table.setEnabled(false);
    jTextArea1.setFont(new java.awt.Font("Dialog",0,12));
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1
        .setText(
            "Displays and prints a list of students with their Student ID's and Password's.");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    jPanel5.setLayout(borderLayout5);
    mainPanel.setBorder(border2);
    jPanel5.setBorder(border3);
    centerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    bottomPanel.setBorder(border4);
    getContentPane().add(mainPanel,BorderLayout.CENTER);
    mainPanel.add(bottomPanel,BorderLayout.SOUTH);
    bottomPanel.add(jPanel1,BorderLayout.EAST);
    jPanel1.add(btnPrint,null);
    jPanel1.add(btnDone,null);
    bottomPanel.add(jPanel2,BorderLayout.WEST);
    jPanel2.add(btnPageSetup,null);
    jPanel2.add(btnPreview,null);
    jPanel2.add(cbIncludePassword,null);
    mainPanel.add(centerPanel,BorderLayout.CENTER);
    // The card names match the field names; switching is done by showPanel through visibility.
    centerPanel.add(panelPrint,"panelPrint");
    panelPrint.add(lblStatus,null);
    centerPanel.add(panelView,"panelView");
    panelView.add(scrollPane,BorderLayout.CENTER);
    scrollPane.getViewport().add(table,null);
    mainPanel.add(jPanel5,BorderLayout.NORTH);
    jPanel5.add(jTextArea1,BorderLayout.CENTER);
  }

  /**
   * Makes the given card the only visible one; any other panel argument hides both cards.
   */
  private void showPanel(JPanel page) {
    panelPrint.setVisible(page==panelPrint);
    panelView.setVisible(page==panelView);
  }

  /**
   * Always switches to the status card first, so any status message hides the table.
   */
  private void showStatus(String txt) { showPanel(panelPrint); lblStatus.setText(txt); }

  /**
   * Blocks the calling thread for 2000 ms; an interruption just ends the pause early.
   */
  private void pauseBriefly() {
    try {Thread.currentThread().sleep(2000);}
    catch(InterruptedException ex) {}
  }

  /**
   * Wraps the current JTable in a new J2TablePrinter, so the printout uses the password setting in
   * force at that moment. Headers and footers are cleared before they are set, so repeated jobs do
   * not stack titles. Any exception is printed and reported as false.
   */
  private boolean configurePrintJob() {
    try {
      J2TablePrinter tablePrinter=new J2TablePrinter(table);
      // setup header/footer
      printer.clearHeaders();
      printer.clearFooters();
      printer.setHeaderFont(new java.awt.Font("Serif",java.awt.Font.PLAIN,14));
      printer.setCenterHeader("Student ID & Password Master List");
      printer.setFooterFont(new java.awt.Font("Serif",java.awt.Font.PLAIN,10));
      // add data table
      printer.addPageable(tablePrinter);
      return true;
    }
    catch(Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Empties the printer's pageable list before the table is added, so each job starts fresh.
   */
  private boolean preparePrintJob() {
    printer.clearPageable();
    if (configurePrintJob())
        return true;
    return false;
  }

  /**
   * The check box and Done stay enabled; only the three printer actions are switched together.
   */
  public void setPrintButtonsEnabled(boolean enabled) {
    btnPrint.setEnabled(enabled);
    btnPageSetup.setEnabled(enabled);
    btnPreview.setEnabled(enabled);
  }

  /**
   * Unlike showStatus, this changes the label text without switching cards.
   */
  public void setPrintMessage(String msg) { lblStatus.setText(msg); }

  void btnDone_actionPerformed(ActionEvent e) {
    // Only hides the dialog; the instance and its printer listener remain.
    hide();
  }

  void btnPrint_actionPerformed(ActionEvent e) {
    // Printing starts only if the job was built; progress then arrives through printListener.
    if (preparePrintJob()) printer.print();
  }

  void cbIncludePassword_actionPerformed(ActionEvent e) {
    // A repaint is enough because the model reads the check box on every password cell.
    table.repaint();
  }

  void btnPreview_actionPerformed(ActionEvent e) {
    // The preview is owned by this dialog and uses the freshly prepared job.
    if (preparePrintJob()) printer.showPrintPreviewDialog(this);
  }

  void btnPageSetup_actionPerformed(ActionEvent e) {
    // Works on the shared printer without preparing a print job.
    printer.showPageSetupDialog();
  }
}
