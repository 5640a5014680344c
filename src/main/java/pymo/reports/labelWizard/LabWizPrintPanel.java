/*
 * Final wizard step that turns the collected settings into a print preview. When start is called,
 * it copies values from the shared results table into the database's LabelDescriptor and saves the
 * database. It then asks LabelPage for one page printer per block of rows times columns selected
 * records and shows them in the preview dialog. hookPrintButton must run before start, because
 * print uses the printer it stores.
 */
package pymo.reports.labelWizard;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.pridarel.j2printerworks.J2Printer;

import java.awt.Font;
import java.awt.Frame;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import pymo.dataBases.DataBase;
import pymo.descriptors.LabelDescriptor;

public class LabWizPrintPanel extends LabelWizPanel {

    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JLabel lblStatus = new JLabel();
    JButton btnPrint;
    J2Printer printer;
    Frame frame;
    DataBase db;
    LabelDescriptor d;

    public LabWizPrintPanel() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public LabWizPrintPanel(JButton btnNext, JButton btnPrevious, Hashtable result) {
        super(btnNext, btnPrevious, result);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hookPrintButton(J2Printer printer, JButton btnPrint) {
        this.btnPrint = btnPrint;
        this.printer = printer;
        // The listener writes printing progress into lblStatus as the printer's properties change.
        printer.addPropertyChangeListener(new PrintingStatusListener(printer, lblStatus));
    }

    void jbInit() throws Exception {
        this.setLayout(verticalFlowLayout1);
        verticalFlowLayout1.setAlignment(1);
        lblStatus.setFont(new java.awt.Font("Dialog", 1, 12));
        lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
        lblStatus.setText("Ready to Print");
        this.add(lblStatus, null);
    }

    /**
     * Entering this panel prints at once; Next is relabelled Exit after the base class enables
     * both buttons.
     */
    public void start(int tabDirection) {
        super.start(tabDirection);
        btnNext.setText("Exit");
        print();
    }

    public void stop() {
    }

    // bring all the misc values back into the descriptor
    // and write it to the DB
    private void loadDescriptorFromResults() throws Exception {
        // Each key must hold a value of the cast type; a missing numeric or boolean entry is null
        // and unboxing it throws, which print catches and only reports.
        frame = (Frame) results.get("frame");
        db = (DataBase) results.get("db");
        d = LabelDescriptor.aquire(db.getDescriptors());

        d.layout = (String) results.get("layout");
        d.rows = ((Integer) results.get("rows")).intValue();
        d.columns = ((Integer) results.get("columns")).intValue();
        d.printBorder = ((Boolean) results.get("printBorder")).booleanValue();
        d.lftMargin = ((Integer) results.get("lftMargin")).intValue();
        d.rhtMargin = ((Integer) results.get("rhtMargin")).intValue();
        d.topMargin = ((Integer) results.get("topMargin")).intValue();
        d.botMargin = ((Integer) results.get("botMargin")).intValue();
        d.hGutter = ((Integer) results.get("hGutter")).intValue();
        d.vGutter = ((Integer) results.get("vGutter")).intValue();
        d.fontName = (String) results.get("fontName");
        d.fontSize = ((Integer) results.get("fontSize")).intValue();
        d.fontBold = ((Boolean) results.get("fontBold")).booleanValue();
        // The descriptor is flagged changed and the database saved before any page is built.
        d.setChanged();
        db.save();
    }

    /**
    * This is the main controller for the printing operation
    */
    public void print() {
        try {
            loadDescriptorFromResults();
            int totalRecords = db.getSelectedRecords().getRecordCount();
            int recordIndex = 0;

            // Printer margins are zeroed because LabelPage applies the descriptor's margins as a
            // border on each page panel.
            printer.setLeftMargin(0.0);
            printer.setRightMargin(0.0);
            printer.setTopMargin(0.0);
            printer.setBottomMargin(0.0);

            printer.clearPageable();
            // Each page starts where the last stopped: with 65 records and 10 rows by 3 columns,
            // pages start at records 0, 30 and 60, giving three pages, the last with 25 blank
            // cells.
            while (recordIndex < totalRecords) {
                printer.addPageable(LabelPage.createReport(db, d, recordIndex));
                recordIndex += d.rows * d.columns;
            }
            printer.showPrintPreviewDialog(frame);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
