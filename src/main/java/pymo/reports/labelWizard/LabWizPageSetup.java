/*
 * Wizard step for the label sheet's page setup: row and column counts plus left, right, top and
 * bottom margins. start reads the six values from the results table and turns stored points into
 * inches for the margin spinners. stop turns the margins back into whole points and writes all six
 * values. The row and column spinners also resize a preview table in the middle, with one row and
 * one column per label row and column. The argument constructor attaches that table's model.
 */
package pymo.reports.labelWizard;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;

import jbc.beans.JbcDoubleSpinButton;
import jbc.beans.JbcLongSpinButton;

public class LabWizPageSetup extends LabelWizPanel {
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel bottomPanel = new JPanel();
    JPanel centerPanel = new JPanel();
    JTable table = new JTable();
    JbcLongSpinButton spinColumn = new JbcLongSpinButton();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JPanel jPanel3 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JbcLongSpinButton spinRow = new JbcLongSpinButton();
    JPanel jPanel5 = new JPanel();
    JLabel jLabel2 = new JLabel();
    BoxLayout2 boxLayout22 = new BoxLayout2();
    JPanel jPanel6 = new JPanel();
    /**
     * Backs the preview table. Its row and column counts track the spinners through applyRowCount
     * and applyColumnCount.
     */
    DefaultTableModel model = new DefaultTableModel();
    JPanel jPanel7 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JLabel jLabel3 = new JLabel();
    JPanel jPanel8 = new JPanel();
    JbcDoubleSpinButton spinBottomMargin = new JbcDoubleSpinButton();
    JPanel topPanel = new JPanel();
    JbcDoubleSpinButton spinTopMargin = new JbcDoubleSpinButton();
    JPanel jPanel10 = new JPanel();
    JLabel jLabel4 = new JLabel();
    JPanel jPanel11 = new JPanel();
    JPanel leftPanel = new JPanel();
    JbcDoubleSpinButton spinLeftMargin = new JbcDoubleSpinButton();
    JPanel jPanel12 = new JPanel();
    JLabel jLabel5 = new JLabel();
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    JPanel rightPanel = new JPanel();
    JPanel jPanel14 = new JPanel();
    JbcDoubleSpinButton spinRightMargin = new JbcDoubleSpinButton();
    JLabel jLabel6 = new JLabel();
    VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
    JPanel jPanel1 = new JPanel();
    VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
    VerticalFlowLayout verticalFlowLayout5 = new VerticalFlowLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    Border border1;
    JTextArea jTextArea1 = new JTextArea();
    BorderLayout borderLayout4 = new BorderLayout();
    Border border2;
    Border border3;
    JLabel jLabel7 = new JLabel();
    JLabel jLabel8 = new JLabel();
    Border border4;

    public LabWizPageSetup() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public LabWizPageSetup(JButton btnNext, JButton btnPrevious, Hashtable result) {
        super(btnNext,btnPrevious,result);
        try {
            jbInit();
           // Starts the preview at one cell and attaches the model. The no-argument constructor
           // skips this, which leaves the table on the default model JTable creates for itself.
           model.setColumnCount(1);
           model.setRowCount(1);
           table.setModel(model);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Places the top margin spinner north, the left west and the right east, and the bottom margin
     * together with the rows and columns spinners south. They surround the preview table in the
     * centre, so each margin control sits on the side of the page it sets.
     */
    void jbInit() throws Exception {
        border1 = BorderFactory.createEmptyBorder(0, 20, 0, 20);
        border2 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        border3 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        border4 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        this.setLayout(borderLayout1);
        bottomPanel.setLayout(verticalFlowLayout1);
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Columns: ");
        spinColumn.addChangeListener(new LabWizPageSetup_spinColumn_changeAdapter(this));
        spinRow.addChangeListener(new LabWizPageSetup_spinRow_changeAdapter(this));
        spinRow.addChangeListener(new LabWizPageSetup_spinRow_changeAdapter(this));
        jLabel2.setText("Rows: ");
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanel6.setLayout(boxLayout22);
        jPanel7.setBorder(BorderFactory.createEtchedBorder());
        jPanel7.setLayout(borderLayout2);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("Bottom Margin :  ");
        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText("Top Margin:  ");
        jPanel12.setLayout(verticalFlowLayout2);
        jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel5.setText("Left Margin:");
        jPanel14.setLayout(verticalFlowLayout5);
        jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel6.setText("Right Margin:");
        rightPanel.setLayout(verticalFlowLayout4);
        topPanel.setLayout(verticalFlowLayout3);
        centerPanel.setLayout(borderLayout3);
        centerPanel.setBorder(border1);
        jTextArea1.setFont(new java.awt.Font("Dialog", 0, 12));
        jTextArea1.setOpaque(false);
        jTextArea1.setEditable(false);
        jTextArea1.setText("Enter the page layout values.");
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);
        jPanel1.setLayout(borderLayout4);
        jPanel1.setBackground(Color.lightGray);
        jPanel1.setBorder(border3);
        // Three decimals let margins be entered to a thousandth of an inch, which is finer than
        // the whole points that stop keeps (one point is about 0.0139 inch).
        spinTopMargin.setDecimals(3);
        spinTopMargin.setMaximumSize(new Dimension(80, 32767));
        jLabel7.setText("inches");
        jLabel8.setText("inches");
        spinColumn.setPreferredSize(new Dimension(80, 20));
        spinRow.setPreferredSize(new Dimension(80, 20));
        spinBottomMargin.setDecimals(3);
        spinBottomMargin.setMaximumSize(new Dimension(80, 32767));
        spinBottomMargin.setPreferredSize(new Dimension(80, 20));
        spinLeftMargin.setDecimals(3);
        spinRightMargin.setDecimals(3);
        this.setBorder(border4);
        topPanel.add(jPanel1, null);
        jPanel1.add(jTextArea1, BorderLayout.CENTER);
        bottomPanel.add(jPanel8, null);
        jPanel8.add(jLabel3, null);
        jPanel8.add(spinBottomMargin, null);
        this.add(bottomPanel, BorderLayout.SOUTH);
        jPanel6.add(jPanel3, null);
        jPanel3.add(jLabel2, null);
        jPanel3.add(spinRow, null);
        jPanel6.add(jPanel5, null);
        jPanel5.add(jLabel1, null);
        jPanel5.add(spinColumn, null);
        bottomPanel.add(jPanel6, null);
        this.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(jPanel7, BorderLayout.CENTER);
        jPanel7.add(table, BorderLayout.CENTER);
        this.add(topPanel, BorderLayout.NORTH);
        jPanel10.add(jLabel4, null);
        jPanel10.add(spinTopMargin, null);
        jPanel10.add(jPanel11, null);
        this.add(leftPanel, BorderLayout.WEST);
        topPanel.add(jPanel10, null);
        jPanel12.add(jLabel5, null);
        jPanel12.add(spinLeftMargin, null);
        jPanel12.add(jLabel7, null);
        this.add(rightPanel, BorderLayout.EAST);
        leftPanel.add(jPanel12, null);
        jPanel14.add(jLabel6, null);
        jPanel14.add(spinRightMargin, null);
        jPanel14.add(jLabel8, null);
        rightPanel.add(jPanel14, null);
    }


    //Resizes the preview table to the given row count and spreads the rows over its height
    private void applyRowCount(int rows){
         // DefaultTableModel adds empty rows or drops rows from the end to reach the count.
         model.setRowCount(rows);
         // Integer division spreads the current height evenly. For example, a 300-pixel table with
         // 7 rows gives 42-pixel rows and 6 pixels left over. rows must be above zero, and
         // JTable.setRowHeight rejects values below 1, so the table must be at least rows pixels
         // tall.
         table.setRowHeight(table.getHeight()/rows);
      }

    private void applyColumnCount(int columns){
            // Columns share the width through the AUTO_RESIZE_ALL_COLUMNS mode set in jbInit, so
            // only the count needs changing and no height calculation is needed.
            model.setColumnCount(columns);
      }

    void spinRow_stateChanged(ChangeEvent e) {
       // The spinner holds a long, and intValue keeps only its low 32 bits, so values past
       // Integer.MAX_VALUE wrap.
       applyRowCount(new Long(spinRow.getValue()).intValue());
    }

    void spinColumn_stateChanged(ChangeEvent e) {
       applyColumnCount(new Long(spinColumn.getValue()).intValue());
    }

    private int getIntResult(String key){
        // The key must hold an Integer: a missing key throws NullPointerException, and any other
        // type throws ClassCastException.
        return((Integer) results.get(key)).intValue();
    }

    //Margins are stored in points (1/72 inch) and shown in inches
    public void start(int tabDirection){
        super.start(tabDirection);
        // Rows and columns are stored as plain counts and need no unit conversion.
        spinRow.setValue(getIntResult("rows"));
        spinColumn.setValue(getIntResult("columns"));
        // Dividing by 72.0 keeps the fraction, so 36 points shows as 0.5 inch; dividing by the int
        // 72 would give 0.
        spinLeftMargin.setValue(getIntResult("lftMargin")/72.0);
        spinRightMargin.setValue(getIntResult("rhtMargin")/72.0);
        spinTopMargin.setValue(getIntResult("topMargin")/72.0);
        spinBottomMargin.setValue(getIntResult("botMargin")/72.0);
    }

    public void stop(){
        // Counts come back from the spinners as longs and are narrowed to int, the same way the
        // change handlers do it.
        int rows = new Long(spinRow.getValue()).intValue();
        int cols = new Long(spinColumn.getValue()).intValue();
        // Rounded to the nearest point, so 0.4999 inches becomes 35.99 and is stored as 36
        // points.
        int lftMargin = (int) Math.round(spinLeftMargin.getValue() * 72);
        int rhtMargin = (int) Math.round(spinRightMargin.getValue() * 72);
        int topMargin = (int) Math.round(spinTopMargin.getValue() * 72);
        int botMargin = (int) Math.round(spinBottomMargin.getValue() * 72);
        // Every value is stored as an Integer, the type getIntResult casts to, so the next start
        // can read them back. An entered 0.4999 inch therefore reappears as 0.5.
        results.put("rows",new Integer(rows));
        results.put("columns",new Integer(cols));
        results.put("lftMargin",new Integer(lftMargin));
        results.put("rhtMargin",new Integer(rhtMargin));
        results.put("topMargin",new Integer(topMargin));
        results.put("botMargin",new Integer(botMargin));
    }

}
