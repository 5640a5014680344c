/*
 * Modal dialog that shows the license text read from Docs/License.txt in a scrolling, read-only
 * text area. show() is the view-only mode with a single Exit button. accepted() shows Agree and
 * Disagree instead, blocks while the dialog is modal and open, and then returns whether Agree was
 * pressed. Both modes reload the text before showing and stay hidden if the file cannot be read.
 */
package pymo.security;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import drasanor.toolkit.Utils;

public class License extends JDialog
{
    Frame frame;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel bottomPanel = new JPanel();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JButton btnAgree = new JButton();
    JButton btnDisagree = new JButton();
    /**
     * Set only by the Agree button and never cleared, so after one agreement every later
     * accepted() returns true.
     */
    boolean agree = false;
    JTextArea jTextArea1 = new JTextArea();
    JScrollPane jScrollPane1 = new JScrollPane();
    private JButton exitButton = new JButton();
    
    public License(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        
        try
        {
            initComponents();
            pack();
            // The fixed size replaces the packed size, giving 750 by 550.
            setSize(750, 550);
            
            Utils.centerDialog(frame, this);
        }
        
        catch(Exception ex)
        {
            // A failure while building the components is printed, and the dialog is still created.
            ex.printStackTrace();
        }
    }
    public License()
    {
        // No owner, empty title, not modal.
        this(null, "", false);
    }
    public License(Frame frame)
    {
        this(frame, " 3D Java Interactive License Agreement, Patent, Copyright & Waranty", true);
        // Only this constructor stores the owner, which parents the error message in
        // loadLicenseText; the other constructors leave it null.
        this.frame=frame;
        btnDisagree.setVisible(false);
        btnAgree.setVisible(false);
        exitButton.setVisible(true);
    }
    private void initComponents()
    throws Exception
    {
        getContentPane().setLayout(borderLayout1);
        jPanel1.setLayout(borderLayout2);
        btnAgree.setFocusPainted(false);
        btnAgree.setText("   I Agree   ");
        btnAgree.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnAgree_actionPerformed(e);
            }
        });
        btnDisagree.setFocusPainted(false);
        btnDisagree.setText("I Do Not Agree");
        btnDisagree.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnDisagree_actionPerformed(e);
            }
        });
        
        jTextArea1.setFont(new java.awt.Font("Serif", 0, 12));
        jTextArea1.setOpaque(false);
        jTextArea1.setEditable(false);
        jTextArea1.setMargin(new Insets(20, 20, 20, 20));
        // Placeholder only; loadLicenseText replaces it before the dialog appears.
        jTextArea1.setText("jTextArea1");
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);
        exitButton.setFocusPainted(false);
        exitButton.setText("Exit");
        exitButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnExit_actionPerformed(e);
            }
        });
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        getContentPane().add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jTextArea1, null);
        bottomPanel.add(btnDisagree, null);
        bottomPanel.add(btnAgree, null);
        bottomPanel.add(exitButton, null);
    }
    void btnAgree_actionPerformed(ActionEvent e)
    {
        agree = true;
        hide();
    }
    
    void btnDisagree_actionPerformed(ActionEvent e)
    {
        // Disagree just hides the dialog, so agree keeps its prior value.
        hide();
    }
    
    
    private boolean loadLicenseText()
    {
        try
        {
            // JTextArea.read replaces the whole content, so showing the dialog again does not
            // duplicate the text.
            jTextArea1.read(new FileReader("Docs/License.txt"), "");
        }
        
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(frame, "Unable to find the Acme 3D Java License Agreement.", "Startup Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }
    
    
    public void show()
    {
        btnDisagree.setVisible(false);
        btnAgree.setVisible(false);
        exitButton.setVisible(true);
        
        if(loadLicenseText())
        {
            super.show();
        }
    }
    
    
    public boolean accepted()
    {
        btnDisagree.setVisible(true);
        btnAgree.setVisible(true);
        exitButton.setVisible(false);
        
        if(!loadLicenseText())
        {
            return false;
        }
        
        // On a modal dialog this blocks until a button hides it, so agree is read after the user's
        // choice.
        super.show();
        return agree;
    }
    
    void btnExit_actionPerformed(ActionEvent e)
    {
        hide();
    }
}
