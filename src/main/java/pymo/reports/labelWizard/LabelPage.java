/*
 * Renders one page of labels for printing. createReport builds a LabelPage, which sets a
 * GridLayout from the descriptor and fills every cell with a LabelPanel whose text comes from
 * buildLabelText. It then places the page in a J2PanelPrinter page panel bordered by the
 * descriptor's margins. buildLabelText copies the layout text and repeatedly replaces the first
 * bracketed field reference with that field's value in the selected record.
 */
package pymo.reports.labelWizard;

import com.pridarel.j2printerworks.J2PanelPrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.descriptors.IPasDescriptor;
import pymo.descriptors.LabelDescriptor;
import pymo.records.RecordList;

/**
 * A class wrapper of JLabel that shows just one page of
 * labels as defined by the LabelDescriptor.
 *
 * @see pymo.descriptors.LabelDescriptor
 */
public class LabelPage extends JLabel {

    GridLayout layout = new GridLayout();

    public LabelPage(DataBase db, LabelDescriptor d, int recordIndex)
                                                               throws Exception {
        try {
            // Styling failures are only printed, but errors from setupLabels reach the caller.
            initPanelStyle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupLabels(db, d, recordIndex);
    }

    private void initPanelStyle() throws Exception {
        this.setBackground(java.awt.Color.white);
        this.setOpaque(true);
        setLayout(layout);
    }

    public void setupLabels(DataBase db, LabelDescriptor d, int recordIndex)
                                                               throws Exception {
        layout.setColumns(d.columns);
        layout.setRows(d.rows);
        layout.setHgap(d.hGutter);
        layout.setVgap(d.vGutter);

        // Cells are added in order, and GridLayout places them left to right, top to bottom, so
        // with recordIndex 30 and 2 rows by 3 columns the top row shows records 30 to 32 and the
        // bottom 33 to 35.
        int totPanes = d.rows * d.columns;

        for (int i = 0 ; i < totPanes ; i++) {
            add(new LabelPanel(buildLabelText(d, db, recordIndex++), d.printBorder));
        }
    }

    /**
     * finds the field name in the field reference.
     */
    private String extractFieldName(String txt) {
        // Returns the text between the first '[' and the next ']' after it, so "To [first] [last]"
        // gives "first"; if no '[' is followed by a ']', it returns null.
        int len = txt.length();

        for (int i = 0 ; i < len ; i++) {
            if (txt.charAt(i) == '[') {
                for (int j = i ; j < len ; j++) {
                    if (txt.charAt(j) == ']') {
                        return txt.substring(i + 1, j);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the first match is replaced; text without the search string comes back unchanged.
     */
    private String replaceFirstOccurrence(String text, String search, String value) {
        int pos = text.indexOf(search);

        if (pos == -1) {
            return text;
        }
        String pt1 = text.substring(0, pos);
        String pt2 = text.substring(pos + search.length());

        return pt1 + value + pt2;
    }

    private String buildLabelText(LabelDescriptor d, DataBase db, int recordIndex)
                                                               throws Exception {
        RecordList records = db.getSelectedRecords();

        // Cells past the last selected record get empty text, which blanks the end of the final
        // page.
        if (recordIndex >= records.getRecordCount()) {
            return "";
        }
        DescriptorList descriptors = db.getDescriptors();
        String text = new String(d.layout);
        String fieldName;
        String value;

        while ((fieldName = extractFieldName(text)) != null) {

            AbstractFieldDescriptor fieldDescriptor;

            // Lookup tries the plain name, then the name prefixed with '~', then for "ipas" in any
            // case the descriptor registered under the IPAS signature; unmatched references become
            // empty text.
            fieldDescriptor = descriptors.getFieldDescriptor(fieldName);
            if (fieldDescriptor == null) {
                fieldDescriptor = descriptors.getFieldDescriptor("~" + fieldName);
            }
            // strange exception made for ipas #
            if (fieldDescriptor == null && (fieldName.equalsIgnoreCase("ipas"))) {
                fieldDescriptor = (AbstractFieldDescriptor) descriptors.getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE);
            }
            if (fieldDescriptor != null) {
                value = fieldDescriptor.toString(records.getField(recordIndex, fieldDescriptor.getFieldIndex()));
            } else {
                value = "";
            }
            fieldName = '[' + fieldName + ']';
            text = replaceFirstOccurrence(text, fieldName, value);
        }
        return text;
    }

    public static J2PanelPrinter createReport(DataBase db, LabelDescriptor d, int recordIndex)
                                                throws Exception {
        LabelPage report = new LabelPage(db, d, recordIndex);
        J2PanelPrinter pagePrinter = new J2PanelPrinter();

        pagePrinter.clearHeaders();
        pagePrinter.clearFooters();
        JPanel panel = pagePrinter.makePagePanel(1);

        panel.setLayout(new BorderLayout());
        panel.add(report, BorderLayout.CENTER);
        // Each side uses the descriptor margin less 9, so a top margin of 36 gives a 27 pixel
        // border.
        Border border = BorderFactory.createEmptyBorder(
                d.topMargin - 9, d.lftMargin - 9, d.botMargin - 9, d.rhtMargin - 9
        );

        panel.setBorder(border);
        pagePrinter.setPanel(panel);
        return pagePrinter;
    }

}
