/*
 * Wizard step where the user writes the label layout, mixing free text with field names in square
 * brackets, and chooses whether label borders print. start loads the database's field descriptors
 * into a list, plus the saved layout and border flag from the results table; stop writes the text
 * and flag back. Clicking a list row inserts that field into the text as [name], and a caret
 * inside a bracketed name highlights the matching row. Next is rechecked on start, on key presses
 * and on list selection changes, and is enabled only for non-empty text.
 */
package pymo.reports.labelWizard;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.ListSelectionEvent;

import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;

public class LabWizLayoutPanel extends LabelWizPanel {
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel topPanel = new JPanel();
    JTextArea jTextArea1 = new JTextArea();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel centerPanel = new JPanel();
    JPanel jPanel2 = new JPanel();
    TextLayout layoutText = new TextLayout();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    JPanel jPanel3 = new JPanel();
    JList fieldList = new JList();
    BorderLayout borderLayout4 = new BorderLayout();
    Border border1;
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Set only while text_caretUpdate runs, so any caret event fired during that run returns at
     * once instead of re-entering.
     */
    boolean updatingCaret = false;
    /**
     * Null until start fills it from the database. The same array is given to setListData, so its
     * indexes match the list rows that selectFieldByName selects.
     */
    AbstractFieldDescriptor[] fieldDescriptors;
    Border border2;
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JCheckBox cbPrintBorder = new JCheckBox();

    public LabWizLayoutPanel() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public LabWizLayoutPanel(JButton btnNext, JButton btnPrevious, Hashtable result) {
        super(btnNext,btnPrevious,result);
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        border1 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(93, 93, 93), new Color(134, 134, 134)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.setLayout(borderLayout1);
        jTextArea1.setFont(new java.awt.Font("Dialog", 0, 12));
        jTextArea1.setOpaque(false);
        jTextArea1.setEditable(false);
        jTextArea1.setText("Enter a layout for the fields and text used in the label.  Type any text into the Label Field Layout box.  Click on a field in the field list to insert the field into the text.");
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);
        topPanel.setBackground(Color.lightGray);
        topPanel.setBorder(border2);
        topPanel.setLayout(borderLayout2);
        layoutText.setPreferredSize(new Dimension(10, 100));
        layoutText.setRequestFocusEnabled(true);
        layoutText.setText("test layout [Name (First)]...");
        layoutText.addKeyListener(new LabWizLayoutPanel_laoutText_keyAdapter(this));
        layoutText.addCaretListener(new LabWizLayoutPanel_text_caretAdapter(this));
        centerPanel.setLayout(verticalFlowLayout1);
        jPanel2.setBorder(BorderFactory.createLoweredBevelBorder());
        jPanel2.setLayout(borderLayout3);
        verticalFlowLayout1.setAlignment(1);
        jPanel3.setLayout(borderLayout4);
        this.setBorder(border1);
        jPanel3.setPreferredSize(new Dimension(10, 100));
        fieldList.addMouseListener(new LabWizLayoutPanel_fieldList_mouseAdapter(this));
        jLabel1.setText("Label Field Layout");
        jLabel2.setText("Field List");
        fieldList.addListSelectionListener(new LabWizLayoutPanel_fieldList_listSelectionAdapter(this));
        cbPrintBorder.setFocusPainted(false);
        cbPrintBorder.setText("Print label borders.");
        this.add(topPanel, BorderLayout.NORTH);
        topPanel.add(jTextArea1, BorderLayout.CENTER);
        this.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(jLabel1, null);
        centerPanel.add(jPanel2, null);
        jPanel2.add(layoutText, BorderLayout.CENTER);
        centerPanel.add(jLabel2, null);
        centerPanel.add(jPanel3, null);
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);
        centerPanel.add(cbPrintBorder, null);
        jScrollPane1.getViewport().add(fieldList, null);
    }

    //Finds the row for the field name and selects it
    private void selectFieldByName(String field){
        // The loop never stops early, so the last case-insensitive match wins. For example, rows
        // Name, City, name with field NAME select row 2. With no match, the index stays at its
        // starting value of 1.
        int index = 1;
        for(int i=0; i<fieldDescriptors.length; i++){
            if(fieldDescriptors[i].getName().equalsIgnoreCase(field)) index = i;
        }
        fieldList.setSelectedIndex(index);
    }

    //Select's a field when the caret is placed inside a field [name]
    void text_caretUpdate(CaretEvent e) {
        if(updatingCaret == true) return;
        updatingCaret = true;    //prevent recursion

        if(layoutText.isInFieldName()){   //Check for [ ] area
            layoutText.selectFieldName();
            selectFieldByName(layoutText.getSeletedFieldName());
        }
        else{
            // A caret outside any bracketed name drops the list highlight, so the highlight
            // follows only a caret inside a field.
            fieldList.clearSelection();
        }
        // Cleared after both branches so that the next caret move is handled again.
        updatingCaret = false;
    }

    //inserts a field into the text when clicked on
    void fieldList_mouseClicked(MouseEvent e) {
        // getSelectedValue returns null when no row is selected, and the toString call then throws
        // NullPointerException. The inserted name is the descriptor's toString, while
        // selectFieldByName compares against getName.
        String field = ((AbstractFieldDescriptor)fieldList.getSelectedValue()).toString();
        // Wraps the field in brackets, the same [name] form that the instructions and the
        // placeholder text use.
        layoutText.replaceSelection("[" + field + "]");
        // Focus returns to the text, so typing continues after the inserted field without another
        // click.
        layoutText.requestFocus();
    }

    public void start(int tabDirection){
        super.start(tabDirection);
        btnPrevious.setEnabled(false);  //always disabled
        // The results table must hold a DataBase under db. Its descriptor array fills both the
        // visible list and the lookup array.
        DataBase db = (DataBase)results.get("db");
        // Loaded before setText below, so any caret event raised by loading the saved layout finds
        // fieldDescriptors already filled.
        fieldDescriptors = db.getDescriptors().getFieldDescriptorList();
        fieldList.setListData(fieldDescriptors);
        layoutText.setText((String)results.get("layout"));
        // printBorder must hold a Boolean; a missing entry makes booleanValue throw
        // NullPointerException.
        cbPrintBorder.setSelected(((Boolean)results.get("printBorder")).booleanValue());
        updateNextButton();  //check if next enable should be set
    }

    public void stop(){
        results.put("layout",layoutText.getText());
        results.put("printBorder",new Boolean(cbPrintBorder.isSelected()));
    }

    //updates the next button for completion and flow
    private void updateNextButton(){
        // Only emptiness is checked, so text with no [field] at all, or only spaces, still enables
        // Next.
        btnNext.setEnabled(layoutText.getText().length()>0);
    }

    void layoutText_keyPressed(KeyEvent e) {
        // Rechecks Next on every key press in the layout text.
        updateNextButton();
    }

    void fieldList_valueChanged(ListSelectionEvent e) {
        // A list selection change also rechecks Next, including changes made by text_caretUpdate.
        updateNextButton();
    }

}
