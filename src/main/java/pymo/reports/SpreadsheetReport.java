/*
 * A modal wizard dialog that prints a database's main table as a spreadsheet-style report through
 * a J2Printer. The main constructor collapses the main table, points its shared MOTableModel at a
 * local grid table, applies renderers and widths, and fills the controls from the report
 * descriptor. Next and Previous step through four tabs. preparePrinter copies font, grid lines, a
 * paper-derived panel width, the table pageable and the header/footer slots into the printer, so
 * it must run before any preview, page setup or print. Print saves the choices back to the
 * descriptor; Done or closing the window points the model back at the main table.
 */
package pymo.reports;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.borland.jbcl.layout.XYLayout;
import com.pridarel.j2printerworks.J2Printer;
import com.pridarel.j2printerworks.J2TablePrinter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;

import jbc.grid.JbcGridTable;

import pymo.dataBases.DataBase;
import pymo.descriptors.ListDescriptor;
import pymo.descriptors.Report1Descriptor;
import pymo.panels.MOTableModel;
import pymo.security.Constants;
import pymo.security.Settings;

import drasanor.toolkit.Utils;

public class SpreadsheetReport extends JDialog {
  /**
   * Tab indexes that match the order the tabs are added in initComponents (Header/Footer, Font,
   * Columns, Print); reordering the tabs means changing these too.
   */
  static int SETUP_PANEL = 0;
  static int FONT_PANEL = 1;
  static int PREVIEW_PANEL = 2;
  static int PRINT_PANEL = 3;

  Frame frame;
  DataBase db;
  /**
   * Printer shared by every step; preparePrinter reconfigures it each time, and the constructor
   * attaches a listener that reports its status in lblStatus.
   */
  J2Printer printer = new J2Printer(Constants.J2PW_SN);
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JButton btnPrevious = new JButton();
  JButton btnNext = new JButton();
  JTabbedPane tabbedPane = new JTabbedPane();
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel5 = new JPanel();
  JButton btnCancel = new JButton();
  JPanel panelStart = new JPanel();
  Border border1;
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel jPanel2 = new JPanel();
  JTextField tbHeader = new JTextField();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  JPanel panelPreview = new JPanel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  JPanel jPanel7 = new JPanel();
  JButton btnPageSetup = new JButton();
  JButton btnPreview = new JButton();

  Settings settings;
  JPanel jPanel9 = new JPanel();
  JTextField tbFooter = new JTextField();
  BoxLayout2 boxLayout22 = new BoxLayout2();
  JPanel jPanel10 = new JPanel();
  JLabel jLabel3 = new JLabel();
  JRadioButton rbPgLocTop = new JRadioButton();
  JRadioButton rbPgLocBottom = new JRadioButton();
  JRadioButton rbPgLocNone = new JRadioButton();
  BoxLayout2 boxLayout23 = new BoxLayout2();
  JPanel jPanel13 = new JPanel();
  JCheckBox cbHorzGrid = new JCheckBox();
  BoxLayout2 boxLayout26 = new BoxLayout2();
  JPanel jPanel14 = new JPanel();
  JPanel jPanel17 = new JPanel();
  JPanel jPanel18 = new JPanel();
  Border border2;
  JPanel jPanel11 = new JPanel();
  JLabel jLabel4 = new JLabel();
  JRadioButton rbDateLocNone = new JRadioButton();
  JRadioButton rbDateLocTop = new JRadioButton();
  JRadioButton rbDateLocBottom = new JRadioButton();
  JPanel jPanel12 = new JPanel();
  BoxLayout2 boxLayout24 = new BoxLayout2();
  JPanel jPanel15 = new JPanel();
  JLabel jLabel5 = new JLabel();
  JRadioButton rbDateStyleShort = new JRadioButton();
  JRadioButton rbDateStyleLong = new JRadioButton();
  JPanel jPanel16 = new JPanel();
  BoxLayout2 boxLayout25 = new BoxLayout2();
  JButton btnPrint = new JButton();
  JCheckBox cbHeader = new JCheckBox();
  JCheckBox cbFooter = new JCheckBox();
  /**
   * Text handed to the printer for the page-number slot in applyHeaders and applyFooters.
   */
  String pageFormat = "Page ###";
  /**
   * Empty until preparePrinter picks the short or long date pattern, which it does before it calls
   * applyHeaders and applyFooters.
   */
  String dateFormat = "";
  JPanel panelPrint = new JPanel();
  JLabel lblStatus = new JLabel();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  /**
   * Holds the chosen print font; preparePrinter applies it to the table and saveDescriptorSettings
   * stores it in the descriptor.
   */
  FontChooserPanel fontPanel = new FontChooserPanel();
  XYLayout xYLayout1 = new XYLayout();
  Border border3;
  JCheckBox cbVertGrid = new JCheckBox();
  JPanel jPanel19 = new JPanel();
  JPanel jPanel20 = new JPanel();
  BoxLayout2 boxLayout27 = new BoxLayout2();
  JPanel jPanel6 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  BorderLayout borderLayout5 = new BorderLayout();
  JScrollPane tableScrollPane = new JScrollPane();
  BorderLayout borderLayout4 = new BorderLayout();
  JPanel reportTablePanel = new JPanel();
  /**
   * Local grid that shares the main table's model; column order and widths the user changes here
   * are what J2TablePrinter prints.
   */
  JbcGridTable table = new JbcGridTable();
  Border border4;
  JLabel jLabel1 = new JLabel();
  JPanel panelFont = new JPanel();
  JPanel jPanel8 = new JPanel();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  JPanel jPanel22 = new JPanel();
  JButton btnSetFont = new JButton();

  /**
   * Builds the components, packs, then forces a fixed 600x375 size over the packed size and
   * centres the dialog on the frame; any exception while building is only printed.
   */
  public SpreadsheetReport(Frame frame,String title, boolean modal) {
    super(frame, title, modal);
    try {
      initComponents();
      pack();
      setSize(new Dimension(600,375));
      Utils.centerDialog(frame,this);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Builds the dialog with no owner frame, an empty title and no modality, and without a database,
   * settings or table model.
   */
  public SpreadsheetReport() {
    this(null,"",false);
  }

  /**
   * Wires the dialog to a database; db must be assigned before loadDescriptorSettings and
   * applyColumnWidths, which both read db.getDescriptors().
   */
  public SpreadsheetReport(Frame frame, DataBase db,Settings settings) {
    this(frame,"Print List (Spreadsheet Style)",true);
    this.frame = frame;
    this.db = db;
    this.settings = settings;

    // Collapses the main table before its model is borrowed; tree view is also switched off on the
    // local table below.
    db.getPanelManager().getMainTablePanel().collapseTable();

    printer.addPropertyChangeListener(new PrintingStatusListener(printer,lblStatus));
    loadDescriptorSettings();

    MOTableModel model = db.getPanelManager().getMainTablePanel().getTableModel();

    // Redirects the shared model to this dialog's table; syncMainTable undoes this when the dialog
    // is closed.
    model.setTable(table);
    table.setModel(model);

    table.setTreeViewAllowed(false);
    // Renderers and widths are applied after setModel, so the column model already holds one
    // TableColumn per model column.
    applyCellRenderers(table);
    applyColumnWidths(table);
  }

  /**
   * Lays out the buttons and the four tabs; called once from the constructor before pack.
   */
  private void initComponents() throws Exception {
    border1 = BorderFactory.createEmptyBorder(10,10,0,10);
    border2 = BorderFactory.createEmptyBorder(0,30,0,20);
    border3 = BorderFactory.createEmptyBorder(10,10,10,10);
    border4 = BorderFactory.createEmptyBorder(10,30,10,30);
    panel1.setLayout(borderLayout1);
    // The wizard starts on the first tab, so there is nothing to go back to.
    btnPrevious.setEnabled(false);
    btnPrevious.setPreferredSize(new Dimension(100, 23));
    btnPrevious.setFocusPainted(false);
    btnPrevious.setText("< Previous");
    btnPrevious.addActionListener(new SpreadsheetReport_btnPrevious_actionAdapter(this));
    btnNext.setPreferredSize(new Dimension(100, 23));
    btnNext.setFocusPainted(false);
    btnNext.setText("Next >");
    btnNext.addActionListener(new SpreadsheetReport_btnNext_actionAdapter(this));
    jPanel3.setLayout(borderLayout2);
    jPanel1.setLayout(borderLayout3);
    btnCancel.setPreferredSize(new Dimension(90, 23));
    btnCancel.setFocusPainted(false);
    btnCancel.setText("Done");
    btnCancel.addActionListener(new SpreadsheetReport_btnCancel_actionAdapter(this));
    panelStart.setEnabled(true);
    panelStart.setBorder(border2);
    panelStart.setLayout(verticalFlowLayout1);
    tabbedPane.setTabPlacement(JTabbedPane.LEFT);
    // With the tab strip disabled, the user cannot click tabs; only Next, Previous and Print
    // change tabs, through setSelectedIndex.
    tabbedPane.setEnabled(false);
    jPanel3.setBorder(border1);
    jPanel2.setLayout(boxLayout21);
    panelPreview.setLayout(verticalFlowLayout2);
    btnPageSetup.setPreferredSize(new Dimension(100, 23));
    btnPageSetup.setFocusPainted(false);
    btnPageSetup.setText("Page Setup");
    btnPageSetup.addActionListener(new SpreadsheetReport_btnPageSetup_actionAdapter(this));
    btnPreview.setPreferredSize(new Dimension(100, 23));
    btnPreview.setFocusPainted(false);
    btnPreview.setText("Preview");
    btnPreview.addActionListener(new SpreadsheetReport_btnPreview_actionAdapter(this));
    verticalFlowLayout2.setAlignment(1);
    verticalFlowLayout2.setVgap(20);
    jPanel9.setLayout(boxLayout22);
    jLabel3.setPreferredSize(new Dimension(150, 15));
    jLabel3.setText("Page Number Placement:");
    rbPgLocTop.setFocusPainted(false);
    rbPgLocTop.setText("Top");
    rbPgLocTop.addActionListener(new SpreadsheetReport_rbPgLocTop_actionAdapter(this));
    rbPgLocBottom.setFocusPainted(false);
    rbPgLocBottom.setText("Bottom");
    rbPgLocBottom.addActionListener(new SpreadsheetReport_rbPgLocBottom_actionAdapter(this));
    rbPgLocNone.setFocusPainted(false);
    rbPgLocNone.setText("None");
    rbPgLocNone.addActionListener(new SpreadsheetReport_rbPgLocNone_actionAdapter(this));
    rbPgLocNone.addActionListener(new SpreadsheetReport_rbPgLocNone_actionAdapter(this));
    jPanel10.setLayout(boxLayout23);
    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout1.setVgap(10);
    cbHorzGrid.setFocusPainted(false);
    // These defaults are replaced by loadDescriptorSettings when the database constructor runs.
    cbHorzGrid.setSelected(true);
    cbHorzGrid.setText("Horizontal grid lines");
    jPanel13.setLayout(boxLayout26);
    jLabel4.setPreferredSize(new Dimension(150, 15));
    jLabel4.setText("Date Placement:");
    rbDateLocNone.setFocusPainted(false);
    rbDateLocNone.setText("None");
    rbDateLocNone.addActionListener(new SpreadsheetReport_rbDateLocNone_actionAdapter(this));
    rbDateLocTop.setFocusPainted(false);
    rbDateLocTop.setText("Top");
    rbDateLocTop.addActionListener(new SpreadsheetReport_rbDateLocTop_actionAdapter(this));
    rbDateLocBottom.setFocusPainted(false);
    rbDateLocBottom.setText("Bottom");
    rbDateLocBottom.addActionListener(new SpreadsheetReport_rbDateLocBottom_actionAdapter(this));
    jPanel11.setLayout(boxLayout24);
    jLabel5.setPreferredSize(new Dimension(150, 15));
    jLabel5.setText("Date Style:");
    rbDateStyleShort.setFocusPainted(false);
    rbDateStyleShort.setText("Short");
    rbDateStyleShort.addActionListener(new SpreadsheetReport_rbDateStyleShort_actionAdapter(this));
    rbDateStyleLong.setFocusPainted(false);
    rbDateStyleLong.setText("Long");
    rbDateStyleLong.addActionListener(new SpreadsheetReport_rbDateStyleLong_actionAdapter(this));
    jPanel15.setLayout(boxLayout25);
    btnPrint.setPreferredSize(new Dimension(90, 23));
    btnPrint.setFocusPainted(false);
    btnPrint.setText("Print");
    btnPrint.addActionListener(new SpreadsheetReport_btnPrint_actionAdapter(this));
    cbHeader.setPreferredSize(new Dimension(70, 23));
    cbHeader.setFocusPainted(false);
    cbHeader.setSelected(true);
    cbHeader.setText("Header:");
    cbHeader.addActionListener(new SpreadsheetReport_cbHeader_actionAdapter(this));
    cbFooter.setPreferredSize(new Dimension(70, 23));
    cbFooter.setFocusPainted(false);
    cbFooter.setSelected(true);
    cbFooter.setText("Footer:");
    cbFooter.addActionListener(new SpreadsheetReport_cbFooter_actionAdapter(this));
    lblStatus.setRequestFocusEnabled(true);
    lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
    lblStatus.setText("Ready to print...");
    panelPrint.setLayout(verticalFlowLayout3);
    verticalFlowLayout3.setAlignment(1);
    tbHeader.setText("");
    tbFooter.setText("");
    cbVertGrid.setFocusPainted(false);
    cbVertGrid.setText("Vertical grid lines");
    jPanel19.setMaximumSize(new Dimension(10, 10));
    jPanel20.setLayout(boxLayout27);
    jPanel6.setLayout(borderLayout5);
    reportTablePanel.setLayout(borderLayout4);
    // Initial size only; preparePrinter resizes this panel to match the paper width.
    reportTablePanel.setPreferredSize(new Dimension(800, 300));
    setResizable(false);
    addWindowListener(new SpreadsheetReport_this_windowAdapter(this));
    panelFont.setBorder(border4);
    panelFont.setLayout(verticalFlowLayout4);
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText("Use this view to fine tune column order and widths for your printout.");
    btnSetFont.setFocusPainted(false);
    btnSetFont.setText("Set the print font to the same as the display font.");
    btnSetFont.addActionListener(new SpreadsheetReport_btnSetFont_actionAdapter(this));
    verticalFlowLayout4.setAlignment(1);
    verticalFlowLayout4.setVgap(15);
    fontPanel.setPreferredSize(new Dimension(492, 175));

    jPanel13.add(cbHorzGrid, null);
    jPanel13.add(jPanel19, null);
    jPanel13.add(cbVertGrid, null);

    jPanel15.add(jLabel5, null);
    jPanel15.add(rbDateStyleShort, null);
    jPanel15.add(rbDateStyleLong, null);
    jPanel15.add(jPanel16, null);

    jPanel11.add(jLabel4, null);
    jPanel11.add(rbDateLocNone, null);
    jPanel11.add(rbDateLocTop, null);
    jPanel11.add(rbDateLocBottom, null);
    jPanel11.add(jPanel12, null);

    this.getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jPanel4, BorderLayout.EAST);
    jPanel4.add(btnPrevious, null);
    jPanel4.add(btnNext, null);
    jPanel4.add(jPanel5, null);
    jPanel4.add(btnPrint, null);
    jPanel4.add(btnCancel, null);
    panel1.add(jPanel3, BorderLayout.CENTER);
    jPanel3.add(tabbedPane, BorderLayout.CENTER);

    jPanel2.add(cbHeader, null);
    jPanel2.add(tbHeader, null);
    jPanel2.add(jPanel17, null);

    jPanel9.add(cbFooter, null);
    jPanel9.add(tbFooter, null);
    jPanel9.add(jPanel18, null);

    panelPreview.add(jLabel1, null);
    panelPreview.add(jPanel6, null);
    jPanel6.add(jScrollPane1, BorderLayout.CENTER);
    panelPreview.add(jPanel7, null);
    // The table scrolls inside reportTablePanel, which itself sits in an outer scroll pane, so the
    // panel's paper-sized width shows how the columns fit on the page.
    jScrollPane1.getViewport().add(reportTablePanel, null);
    reportTablePanel.add(tableScrollPane, BorderLayout.CENTER);
    tableScrollPane.getViewport().add(table, null);
    jPanel7.add(btnPageSetup, null);
    jPanel7.add(btnPreview, null);

    jPanel10.add(jLabel3, null);
    jPanel10.add(rbPgLocNone, null);
    jPanel10.add(rbPgLocTop, null);
    jPanel10.add(rbPgLocBottom, null);
    jPanel10.add(jPanel14, null);

    panelFont.add(fontPanel, null);
    panelFont.add(jPanel22, null);

    jPanel22.add(btnSetFont, null);

    panelPrint.add(lblStatus, null);

    this.getContentPane().add(jPanel8, BorderLayout.NORTH);
    // The order of these adds fixes the indexes held in SETUP_PANEL, FONT_PANEL, PREVIEW_PANEL and
    // PRINT_PANEL.
    tabbedPane.add(panelStart, "Header/Footer");
    tabbedPane.add(panelFont, "Font");
    tabbedPane.add(panelPreview, "Columns");
    tabbedPane.add(panelPrint, "Print");

    panelStart.add(jPanel2, null);
    panelStart.add(jPanel9, null);
    panelStart.add(jPanel10, null);
    panelStart.add(jPanel11, null);
    panelStart.add(jPanel15, null);
    panelStart.add(jPanel13, null);

    panelStart.add(jPanel20, null);
  }
  /**
   * For each model column i, it sets the renderer the model builds for column i on view column i;
   * this relies on view order equalling model order at the time of the call.
   */
  private void applyCellRenderers(JbcGridTable table) {
    MOTableModel model = (MOTableModel)table.getModel();
    for(int i = 0;i < model.getColumnCount();i++) {
      TableColumn tableColumn = table.getColumnModel().getColumn(i);
      tableColumn.setCellRenderer(model.makeCellRenderer(i));
    }
  }

  /**
   * Gives each view column i the width stored for field i in the list descriptor, again matching
   * view and model by index.
   */
  private void applyColumnWidths(JbcGridTable table) {
    // copy the configured column widths from the list descriptor
    MOTableModel model = (MOTableModel)table.getModel();
    for(int i = 0;i < model.getColumnCount();i++) {
      TableColumn tableColumn = table.getColumnModel().getColumn(i);
      ListDescriptor listDescriptor = ListDescriptor.aquire(db.getDescriptors());
      int width = listDescriptor.getFieldWidth(i);
      tableColumn.setPreferredWidth(width);
    }
  }

  // load the settings from the report descriptor
  private void loadDescriptorSettings() {
    Report1Descriptor d = Report1Descriptor.aquire(db.getDescriptors());

    // A header or footer counts as enabled exactly when its stored text is non-empty, which
    // mirrors saveDescriptorSettings storing an empty string when the box is unchecked.
    cbHeader.setSelected(d.header.length() > 0);
    cbFooter.setSelected(d.footer.length() > 0);
    tbHeader.setText(d.header);
    tbFooter.setText(d.footer);
    rbPgLocNone.setSelected(d.pageLocation == Report1Descriptor.LOCATE_NONE);
    rbPgLocTop.setSelected(d.pageLocation == Report1Descriptor.LOCATE_TOP);
    rbPgLocBottom.setSelected(d.pageLocation == Report1Descriptor.LOCATE_BOTTOM);
    rbDateLocNone.setSelected(d.dateLocation == Report1Descriptor.LOCATE_NONE);
    rbDateLocTop.setSelected(d.dateLocation == Report1Descriptor.LOCATE_TOP);
    rbDateLocBottom.setSelected(d.dateLocation == Report1Descriptor.LOCATE_BOTTOM);
    rbDateStyleShort.setSelected(d.dateStyle == Report1Descriptor.DATE_SHORT);
    rbDateStyleLong.setSelected(d.dateStyle == Report1Descriptor.DATE_LONG);
    // gridStyle combines flags: 1 horizontal, 2 vertical, 3 both; for example 3 checks both boxes,
    // 2 checks only vertical, 0 checks neither.
    cbHorzGrid.setSelected(d.gridStyle == 1 | d.gridStyle == 3);
    cbVertGrid.setSelected(d.gridStyle == 2 | d.gridStyle == 3);
    fontPanel.setSelectedFont(d.fontName,d.fontSize,d.fontStyle);
  }

  // save changes to the report descriptor
  private void saveDescriptorSettings() {
    Report1Descriptor d = Report1Descriptor.aquire(db.getDescriptors());
    // Cleared first so an unchecked box stores "", which loadDescriptorSettings reads back as
    // unchecked.
    d.header = "";
    d.footer = "";
    if(cbHeader.isSelected()) {
      d.header = tbHeader.getText();
    }
    if(cbFooter.isSelected()) {
      d.footer = tbFooter.getText();
    }
    // If no button in a group is selected, the descriptor keeps its previous value for that
    // setting.
    if(rbPgLocNone.isSelected()) {
      d.pageLocation = Report1Descriptor.LOCATE_NONE;
    }
    if(rbPgLocTop.isSelected()) {
      d.pageLocation = Report1Descriptor.LOCATE_TOP;
    }
    if(rbPgLocBottom.isSelected()) {
      d.pageLocation = Report1Descriptor.LOCATE_BOTTOM;
    }
    if(rbDateLocNone.isSelected()) {
      d.dateLocation = Report1Descriptor.LOCATE_NONE;
    }
    if(rbDateLocTop.isSelected()) {
      d.dateLocation = Report1Descriptor.LOCATE_TOP;
    }
    if(rbDateLocBottom.isSelected()) {
      d.dateLocation = Report1Descriptor.LOCATE_BOTTOM;
    }
    if(rbDateStyleShort.isSelected()) {
      d.dateStyle = Report1Descriptor.DATE_SHORT;
    }
    if(rbDateStyleLong.isSelected()) {
      d.dateStyle = Report1Descriptor.DATE_LONG;
    }
    // grid style: 1 = horizontal, 2 = vertical, 3 = both
    d.gridStyle = 0;
    if(cbHorzGrid.isSelected()) {
      d.gridStyle = 1;
    }
    if(cbVertGrid.isSelected()) {
      d.gridStyle +=  2;
    }

    // Column size style is always reset to 0 here, whatever it held before.
    d.columnSizeStyle = 0;

    Font font = fontPanel.getSelectedFont();
    d.fontName = font.getName();
    d.fontSize = font.getSize();
    d.fontStyle = font.getStyle();

    d.setChanged();
  }

  /**
   * Fills the top slots. The header text takes the centre. The page number moves right if the text
   * or date is also at the top, otherwise it takes the centre. The date moves left if the text or
   * page number is also at the top, otherwise it takes the centre. For example, page and date both
   * at top with no text gives date left, page right and an empty centre.
   */
  private void applyHeaders() {
    // Cleared first so slots set by an earlier call don't carry over when the choices change.
    printer.clearHeaders();

    // text repeats the header checkbox state so the slot rules below can combine it with the other
    // two flags.
    boolean text = cbHeader.isSelected();
    boolean pageNum = rbPgLocTop.isSelected();
    boolean date = rbDateLocTop.isSelected();

    if(cbHeader.isSelected()) {
      printer.setCenterHeader(tbHeader.getText());
    }

    if(pageNum && text) {
      printer.setRightHeader(pageFormat);
    } else if(pageNum && date) {
      printer.setRightHeader(pageFormat);
    } else if(pageNum) {
      printer.setCenterHeader(pageFormat);
    }

    if(date && text) {
      printer.setLeftHeader(dateFormat);
    } else if(date && pageNum) {
      printer.setLeftHeader(dateFormat);
    } else if(date) {
      printer.setCenterHeader(dateFormat);
    }

  }

   /**
    * Same slot rules as applyHeaders, applied to the bottom: footer text in the centre, then the
    * page number on the right and the date on the left when they share the footer.
    */
   private void applyFooters() {
    printer.clearFooters();

    boolean text = cbFooter.isSelected();
    boolean pageNum = rbPgLocBottom.isSelected();
    boolean date = rbDateLocBottom.isSelected();

    if(cbFooter.isSelected()) {
      printer.setCenterFooter(tbFooter.getText());
    }

    if(pageNum && text) {
      printer.setRightFooter(pageFormat);
    } else if(pageNum && date) {
      printer.setRightFooter(pageFormat);
    } else if(pageNum) {
      printer.setCenterFooter(pageFormat);
    }

    if(date && text) {
      printer.setLeftFooter(dateFormat);
    } else if(date && pageNum) {
      printer.setLeftFooter(dateFormat);
    } else if(date) {
      printer.setCenterFooter(dateFormat);
    }

  }


  /**
   * Brings the printer up to date with the dialog: table appearance, panel width, pageable, job
   * name, date pattern, then the header and footer slots in that order.
   */
  private void preparePrinter() {
    // Font and grid lines are set on the table itself because the table component is what gets
    // printed.
    table.setFont(fontPanel.getSelectedFont());
    table.setShowHorizontalLines(cbHorzGrid.isSelected());
    table.setShowVerticalLines(cbVertGrid.isSelected());
    table.getTableHeader().setFont(fontPanel.getSelectedFont());

    // adjust panel size to paper
    int orientation = printer.getOrientation();
    double w;
    // An orientation value of 1 uses the paper width, any other value uses the paper height.
    if( orientation == 1) {
      w = printer.getPaperWidth();
    } else {
      w = printer.getPaperHeight();
    }

    // Panel width is the paper dimension less 20, truncated; for example 611.5 becomes 591. The
    // height is fixed at 150.
    reportTablePanel.setPreferredSize(new Dimension(new Double(w-20).intValue()
      ,150));
      reportTablePanel.revalidate();

    J2TablePrinter tablePrinter = new J2TablePrinter();
    tablePrinter.setTable(table);
    // Clearing first stops repeated calls (Next, Previous, Page Setup, Preview, Print) from
    // stacking several copies of the table into the job.
    printer.clearPageable();
    printer.addPageable(tablePrinter);
    printer.setPrintJobName(settings.getApplicationName() + " Report");
    // The date pattern must be set here, before applyHeaders and applyFooters read dateFormat.
    if(rbDateStyleShort.isSelected()) {
      dateFormat = "|||MM/dd/yyyy|||";
    } else {
      dateFormat = "|||EEE, MMM d, yyyy|||";
    }

    applyHeaders();
    applyFooters();
  }

  /**
   * The header text field is editable only while its checkbox is ticked.
   */
  void cbHeader_actionPerformed(ActionEvent e) {
    tbHeader.setEnabled(cbHeader.isSelected());
  }

  void cbFooter_actionPerformed(ActionEvent e) {
    tbFooter.setEnabled(cbFooter.isSelected());
  }




  /**
   * The buttons in this group share no ButtonGroup, so this keeps them exclusive: the button that
   * fired is selected and the rest are cleared. Clicking a button that is already selected turns
   * it back on.
   */
  void rbDateLoc_actionPerformed(ActionEvent e) {
    rbDateLocNone.setSelected(e.getSource() == rbDateLocNone);
    rbDateLocTop.setSelected(e.getSource() == rbDateLocTop);
    rbDateLocBottom.setSelected(e.getSource() == rbDateLocBottom);
  }

  /**
   * Keeps the short and long date-style buttons exclusive in the same way, using the event source.
   */
  void rbDateStyle_actionPerformed(ActionEvent e) {
    rbDateStyleShort.setSelected(e.getSource() == rbDateStyleShort);
    rbDateStyleLong.setSelected(e.getSource() == rbDateStyleLong);
  }

  /**
   * Keeps the three page-number placement buttons exclusive in the same way.
   */
  void rbPageLoc_actionPerformed(ActionEvent e) {
    rbPgLocNone.setSelected(e.getSource() == rbPgLocNone);
    rbPgLocTop.setSelected(e.getSource() == rbPgLocTop);
    rbPgLocBottom.setSelected(e.getSource() == rbPgLocBottom);
  }



  /**
   * Prepares the printer before the dialog so it shows the current job, then prepares it again so
   * a new paper size or orientation resizes the column panel.
   */
  void btnPageSetup_actionPerformed(ActionEvent e) {
    preparePrinter();
    printer.showPageSetupDialog();
    preparePrinter();
  }

  /**
   * The preview reflects the printer state only after preparePrinter has run.
   */
  void btnPreview_actionPerformed(ActionEvent e) {
    preparePrinter();
    printer.showPrintPreviewDialog(frame);
  }

  /**
   * From the first tab, moves to Font. From Font, prepares the printer so the Columns tab is sized
   * to the paper. From Columns, disables Next and clicks Print, which moves to the Print tab. On
   * the Print tab it only re-enables Previous.
   */
  void btnNext_actionPerformed(ActionEvent e) {
    int index = tabbedPane.getSelectedIndex();
    if(index == SETUP_PANEL) {
      tabbedPane.setSelectedIndex(index + 1);
    } else if(index == FONT_PANEL) {
      preparePrinter();
      tabbedPane.setSelectedIndex(index + 1);
    } else if(index == PREVIEW_PANEL) {
      btnNext.setEnabled(false);
      // doClick runs btnPrint_actionPerformed at once, so switching tabs, preparing, saving and
      // printing all happen here.
      btnPrint.doClick();
    }
    btnPrevious.setEnabled(true);
  }

  /**
   * Going back to the first tab disables Previous. Leaving the Print tab prepares the printer
   * again before showing Columns. Next is re-enabled in every case, undoing the disable that
   * happens at the Columns step.
   */
  void btnPrevious_actionPerformed(ActionEvent e) {
    int index = tabbedPane.getSelectedIndex();
    if(index == FONT_PANEL) {
      btnPrevious.setEnabled(false);
      tabbedPane.setSelectedIndex(index - 1);
    } else if(index == PREVIEW_PANEL) {
      tabbedPane.setSelectedIndex(index - 1);
    } else if(index == PRINT_PANEL) {
      preparePrinter();
      tabbedPane.setSelectedIndex(index - 1);
    }
    btnNext.setEnabled(true);
  }

  /**
   * Points the shared model back at the main panel's table and fires a model change so the main
   * view redraws; this must run on every exit because the constructor redirected the model to this
   * dialog's table.
   */
  private void syncMainTable() {
     // sync table changes back to the main table
     MOTableModel aModel =  db.getPanelManager().getMainTablePanel().getTableModel();
     JbcGridTable aTable = db.getPanelManager().getMainTablePanel().getTable();
     aModel.setTable(aTable);
     db.getPanelManager().getMainTablePanel().fireModelChanged();
  }

  /**
   * Done restores the main table before hiding; the dialog object itself is not disposed here.
   */
  void btnCancel_actionPerformed(ActionEvent e) {
    syncMainTable();
    hide();
  }


  /**
   * Shows the Print tab so the status label is visible, then prepares the printer, stores the
   * settings in the descriptor and starts the print job.
   */
  void btnPrint_actionPerformed(ActionEvent e) {
    tabbedPane.setSelectedIndex(PRINT_PANEL);
    preparePrinter();
    saveDescriptorSettings();
    printer.print();
  }

  /**
   * Copies the main table's display font into the chooser; it reaches the printout at the next
   * preparePrinter.
   */
  void btnSetFont_actionPerformed(ActionEvent e) {
    fontPanel.setSelectedFont(db.getPanelManager().getMainTablePanel().getTableFont());
  }

  void this_windowClosing(WindowEvent e) {
    syncMainTable();
  }
}

/**
 * Forwards each action on the footer checkbox to the dialog's handler; the classes below do the
 * same for the other controls.
 */
class SpreadsheetReport_cbFooter_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_cbFooter_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cbFooter_actionPerformed(e);
  }
}

class SpreadsheetReport_cbHeader_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_cbHeader_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cbHeader_actionPerformed(e);
  }
}

class SpreadsheetReport_btnPageSetup_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_btnPageSetup_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnPageSetup_actionPerformed(e);
  }
}

class SpreadsheetReport_btnPreview_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_btnPreview_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnPreview_actionPerformed(e);
  }
}

class SpreadsheetReport_btnNext_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_btnNext_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnNext_actionPerformed(e);
  }
}

class SpreadsheetReport_btnPrevious_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_btnPrevious_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnPrevious_actionPerformed(e);
  }
}

class SpreadsheetReport_btnCancel_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_btnCancel_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnCancel_actionPerformed(e);
  }
}

class SpreadsheetReport_btnPrint_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_btnPrint_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnPrint_actionPerformed(e);
  }
}

/**
 * The three page-placement adapters all call one handler, which tells the buttons apart by the
 * event source.
 */
class SpreadsheetReport_rbPgLocTop_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_rbPgLocTop_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbPageLoc_actionPerformed(e);
  }
}

class SpreadsheetReport_rbPgLocBottom_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_rbPgLocBottom_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbPageLoc_actionPerformed(e);
  }
}

class SpreadsheetReport_rbPgLocNone_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_rbPgLocNone_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbPageLoc_actionPerformed(e);
  }
}


/**
 * The three date-placement adapters likewise share rbDateLoc_actionPerformed.
 */
class SpreadsheetReport_rbDateLocNone_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_rbDateLocNone_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbDateLoc_actionPerformed(e);
  }
}

class SpreadsheetReport_rbDateLocTop_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_rbDateLocTop_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbDateLoc_actionPerformed(e);
  }
}

class SpreadsheetReport_rbDateLocBottom_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_rbDateLocBottom_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbDateLoc_actionPerformed(e);
  }
}

class SpreadsheetReport_rbDateStyleShort_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_rbDateStyleShort_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbDateStyle_actionPerformed(e);
  }
}

class SpreadsheetReport_rbDateStyleLong_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_rbDateStyleLong_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbDateStyle_actionPerformed(e);
  }
}

class SpreadsheetReport_btnSetFont_actionAdapter implements java.awt.event.ActionListener {
  SpreadsheetReport adaptee;

  SpreadsheetReport_btnSetFont_actionAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnSetFont_actionPerformed(e);
  }
}

/**
 * Closing the window from its title bar also runs syncMainTable, the same as the Done button.
 */
class SpreadsheetReport_this_windowAdapter extends java.awt.event.WindowAdapter {
  SpreadsheetReport adaptee;

  SpreadsheetReport_this_windowAdapter(SpreadsheetReport adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
