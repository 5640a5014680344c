/*
 * Lays out a student's name, group, grade and grading-scheme explanation in Swing panels and turns
 * them into a flowing printout instead of showing a dialog. generateReport builds the dialog with
 * the data constructor, which chains through the frame constructor to build and pack the
 * components before filling in the labels. It then adds the top panel, a score table and the
 * bottom panel to a J2FlowPrinter in that order. The score table is a fresh JTable set up through
 * the student table model, and the left footer carries the student name.
 */
package drasanor.iPasToolkit.interactive;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.pridarel.j2printerworks.J2FlowPrinter;
import com.pridarel.j2printerworks.J2PanelPrinter;
import com.pridarel.j2printerworks.J2TablePrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Student report dialog whose panels are used to build a printable report
 */
public class StudentReport extends JDialog{
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel topPanel = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JLabel lblName = new JLabel();
  JLabel lblGroup = new JLabel();
  BorderLayout borderLayout2 = new BorderLayout();
  IPasStudentTable tableModel;
  Border border1;
  Border border2;
  BorderLayout borderLayout3 = new BorderLayout();
  JLabel lblGrade = new JLabel();
  BorderLayout borderLayout4 = new BorderLayout();
  JPanel bottomPanel = new JPanel();
  JTextArea txtSchemeInfo = new JTextArea();

  /**
   * This is used for printing
   */
  public StudentReport(IPasStudentTable studentData, String name, String group){
    // Runs the component setup first so that the placeholder label texts set there are replaced by
    // the real values.
    this();
    this.tableModel = studentData;
    lblGroup.setText(group);
    lblName.setText(name);
    // studentData must not be null, since both the grade text and the scheme explanation come from
    // its grading scheme.
    lblGrade.setText(tableModel.getGradingScheme().getResultStr());
    txtSchemeInfo.setText(tableModel.getGradingScheme().gradingSchemeExplanation());
  }

  public StudentReport(){
    this(null, "", false);
  }

  public StudentReport(Frame frame, String title, boolean modal){
    super(frame, title, modal);
    try{
      initComponents();
      pack();
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  public static J2FlowPrinter generateReport(IPasStudentTable studentData, String name, String group) throws Exception{
    StudentReport report = new StudentReport(studentData, name, group);
    J2FlowPrinter flowPrinter = new J2FlowPrinter();
    flowPrinter.addFlowable(report.createTopPrinter());
    flowPrinter.addFlowable(report.createTablePrinter());
    flowPrinter.addFlowable(report.createBottomPrinter());
    flowPrinter.clearFooters();
    flowPrinter.setFooterFont(new Font("Serif", Font.PLAIN, 10));
    // The leading space is a char that the + joins to the name as text; the right footer gets the
    // string "###" as given.
    flowPrinter.setLeftFooter(' ' + report.lblName.getText());
    flowPrinter.setRightFooter("###");
    return flowPrinter;
  }

  private J2PanelPrinter createBottomPrinter() throws Exception {
    J2PanelPrinter panelPrinter = new J2PanelPrinter(bottomPanel);
    panelPrinter.setPageRule(0);
    return panelPrinter;
  }

  private J2TablePrinter createTablePrinter() throws Exception {
    //*** Make a temp JTable to produce printable model
    JTable table = new JTable();
    table.setFont(new Font("Dialog", Font.PLAIN, 10));
    table.setRowHeight(14);

    // The model receives the table, a null second argument and its grading scheme, and is sorted
    // before the printer is built from the table.
    tableModel.setTable(table, null, tableModel.getGradingScheme());
    tableModel.sort();
    table.getTableHeader().setBackground(Color.white);

    //*** Add contents of scoring table ***
    return new J2TablePrinter(table);
  }

  private J2PanelPrinter createTopPrinter() throws Exception {
    J2PanelPrinter panelPrinter = new J2PanelPrinter(topPanel);
    panelPrinter.setPageRule(0);
    return panelPrinter;
  }

  private void initComponents() throws Exception {
    border1 = BorderFactory.createEmptyBorder(10, 0, 0, 0);
    // Gives the bottom panel a 5-pixel gap above the scheme text.
    border2 = BorderFactory.createEmptyBorder(5, 0, 0, 0);
    panel1.setLayout(borderLayout1);
    topPanel.setLayout(verticalFlowLayout1);
    lblName.setPreferredSize(new Dimension(200, 15));
    lblName.setText("lblName");
    lblGroup.setPreferredSize(new Dimension(150, 15));
    lblGroup.setHorizontalAlignment(SwingConstants.LEFT);
    lblGroup.setText("lblGroup");
    jPanel2.setLayout(borderLayout2);
    lblGrade.setPreferredSize(new Dimension(300, 15));
    lblGrade.setHorizontalAlignment(SwingConstants.RIGHT);
    lblGrade.setText("lblGrade");
    jPanel3.setLayout(borderLayout3);
    bottomPanel.setLayout(borderLayout4);
    bottomPanel.setBorder(border2);
    // Panels are not opaque so the white content pane background shows through in the printout.
    bottomPanel.setOpaque(false);
    // The 540-pixel preferred width is shared by the top, bottom and outer panels so the printed
    // sections line up.
    bottomPanel.setPreferredSize(new Dimension(540, 70));
    topPanel.setOpaque(false);
    topPanel.setPreferredSize(new Dimension(540, 40));
    jPanel3.setOpaque(false);
    panel1.setOpaque(false);
    panel1.setPreferredSize(new Dimension(540, 44));
    this.getContentPane().setBackground(Color.white);
    jPanel2.setOpaque(false);
    // No vertical gap keeps the name row and the group row tight within the 40-pixel top panel.
    verticalFlowLayout1.setVgap(0);
    txtSchemeInfo.setFont(new Font("Dialog", Font.PLAIN, 9));
    txtSchemeInfo.setOpaque(false);
    txtSchemeInfo.setPreferredSize(new Dimension(44, 12));
    txtSchemeInfo.setText("jTextArea1");
    // Wrapping at word boundaries lets a long scheme explanation fill the 70-pixel bottom panel.
    txtSchemeInfo.setLineWrap(true);
    txtSchemeInfo.setWrapStyleWord(true);
    // The name fills the row with the grade right-aligned to the east; the group label sits below
    // in jPanel3, and the outer panel places the header north and the scheme text south.
    jPanel2.add(lblName, BorderLayout.CENTER);
    jPanel2.add(lblGrade, BorderLayout.EAST);
    topPanel.add(jPanel2, null);
    topPanel.add(jPanel3, null);
    jPanel3.add(lblGroup, BorderLayout.NORTH);
    this.getContentPane().add(panel1, BorderLayout.CENTER);
    panel1.add(topPanel, BorderLayout.NORTH);
    panel1.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(txtSchemeInfo, BorderLayout.CENTER);
  }
}
