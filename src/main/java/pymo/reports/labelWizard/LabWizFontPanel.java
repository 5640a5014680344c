/*
 * Wizard step that lets the user pick the label font, shown as a FontChooserPanel under a grey
 * instruction box. start copies the font name, size and bold flag from the inherited results table
 * into the chooser. stop copies the chooser's choice back under the same three keys, so the table
 * carries the font between steps. Bold is the only style that is kept: any non-plain style is
 * saved as bold.
 */
package pymo.reports.labelWizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import pymo.reports.FontChooserPanel;

public class LabWizFontPanel extends LabelWizPanel {
    FontChooserPanel fontPanel = new FontChooserPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JTextArea jTextArea1 = new JTextArea();
    BorderLayout borderLayout2 = new BorderLayout();
    Border border1;
    Border border2;

    public LabWizFontPanel() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public LabWizFontPanel(JButton btnNext, JButton btnPrevious, Hashtable result) {
        super(btnNext,btnPrevious,result);
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        border2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        this.setLayout(borderLayout1);
        jTextArea1.setFont(new java.awt.Font("Dialog", 0, 12));
        jTextArea1.setOpaque(false);
        jTextArea1.setEditable(false);
        jTextArea1.setText("Select the font to use with these labels.");
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);
        jPanel1.setLayout(borderLayout2);
        jPanel1.setBackground(Color.lightGray);
        jPanel1.setBorder(border1);
        this.setBorder(border2);
        this.add(fontPanel, BorderLayout.CENTER);
        this.add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jTextArea1, BorderLayout.CENTER);
    }

    public void start(int tabDirection){
        super.start(tabDirection);
        btnNext.setText("Next >");

        // All three keys must be present with these types. A missing fontSize or fontBold entry
        // makes the intValue or booleanValue call throw NullPointerException, and a wrong type
        // throws ClassCastException.
        String fName = (String)results.get("fontName");
        int fSize = ((Integer)results.get("fontSize")).intValue();
        boolean fBoolean = ((Boolean)results.get("fontBold")).booleanValue();
        // The style is rebuilt from the flag alone: true gives Font.BOLD, and false leaves 0,
        // which is Font.PLAIN.
        int fStyle = 0;
        if(fBoolean) fStyle = Font.BOLD;
        fontPanel.setSelectedFont(fName,fSize,fStyle);
    }

    public void stop(){
        results.put("fontName",fontPanel.getFontName());
        results.put("fontSize", new Integer(fontPanel.getFontSize()));
        
        // Any style other than PLAIN counts as bold. An italic choice (Font.ITALIC) is therefore
        // saved as fontBold true and comes back in start as bold.
        if(fontPanel.getFontStyle() == Font.PLAIN){
            results.put("fontBold",new Boolean(false));
        }
        else results.put("fontBold",new Boolean(true));
    }

}
