/*
 * Shows a dialog listing a student use log under a short explanation, closed by an Okay button.
 * The base constructor builds the components, fixes the size at 700 by 550 and centers the dialog
 * on the frame. The one-argument constructor makes it modal and then reads student.use.log line by
 * line into the read-only text pane.
 */
package pymo.iPasDBTools.reports;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import drasanor.toolkit.Utils;

public class StudentHistoryDialog extends JDialog {
  private JPanel contentPanel = new JPanel();
  private JScrollPane scrollPane = new JScrollPane();
  private JTextPane logTextPane = new JTextPane();
  private JButton btnOkay = new JButton();
  private JPanel buttonPanel = new JPanel();
  private BorderLayout buttonPanelLayout = new BorderLayout();
  private BorderLayout contentPanelLayout = new BorderLayout();
  Border contentBorder;
  
  JPanel okayPanel = new JPanel();
  Border buttonPanelBorder;
  JPanel descriptionPanel = new JPanel();
  JTextArea descriptionArea = new JTextArea();
  BorderLayout descriptionLayout = new BorderLayout();
  Border textAreaBorder;
  
  public StudentHistoryDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      initComponents();
      pack();
      // setSize after pack replaces the packed size with a fixed 700 by 550.
      setSize(700,550);
      Utils.centerDialog(frame, this);
      
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public StudentHistoryDialog() {
    this(null, "", false);
  }
  
  public StudentHistoryDialog(Frame frame) {
    this(frame, "Student Use Log", true);
    
    try {
      // The log is read from the working directory; readLine strips line endings, so each line is
      // rejoined with '\n'.
      BufferedReader reader = new BufferedReader(new FileReader("student.use.log"));
      String str;
      StringBuffer buf = new StringBuffer();
      
      while ((str = reader.readLine()) != null) {
        buf.append(str);
        buf.append('\n');
      }
      
      // setText runs only after the whole loop, so a missing file or any read failure is silently
      // ignored and leaves the pane empty, even if some lines were already read.
      logTextPane.setText(buf.toString());
      
    } catch (Exception ex) {
    }
  }
  
  private void initComponents() throws Exception {
    contentBorder = BorderFactory.createEmptyBorder(10,10,10,10);
    buttonPanelBorder = BorderFactory.createEmptyBorder(10,0,0,0);
    // A lowered bevel plus 10 pixels of inner padding frames the description text.
    textAreaBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(124, 124, 124), new Color(178, 178, 178)), BorderFactory.createEmptyBorder(10, 10, 10, 10));
    
    contentPanel.setLayout(contentPanelLayout);
    logTextPane.setFont(new java.awt.Font("Dialog", 0, 12));
    // Read-only, so the shown log cannot be edited in the dialog.
    logTextPane.setEditable(false);
    btnOkay.setText("Okay");
    btnOkay.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnOkay_actionPerformed(e);
      }
    });
    buttonPanel.setLayout(buttonPanelLayout);
    contentPanel.setBorder(contentBorder);
    buttonPanel.setBorder(buttonPanelBorder);
    descriptionArea.setFont(new java.awt.Font("Dialog", 0, 12));
    descriptionArea.setBorder(textAreaBorder);
    descriptionArea.setOpaque(false);
    descriptionArea.setEditable(false);
    descriptionArea.setText("This ia a log of student assessment and the computers on which they were performed.  Useful to insure a student is performing their own lessons.");
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    descriptionPanel.setLayout(descriptionLayout);
    
    this.getContentPane().add(contentPanel);
    contentPanel.add(scrollPane, BorderLayout.CENTER);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(okayPanel, BorderLayout.EAST);
    okayPanel.add(btnOkay, null);
    contentPanel.add(descriptionPanel, BorderLayout.NORTH);
    descriptionPanel.add(descriptionArea,  BorderLayout.CENTER);
    // Placing the pane in the scroll pane's viewport lets long logs scroll.
    scrollPane.getViewport().add(logTextPane, null);
  }
  
  void btnOkay_actionPerformed(ActionEvent e) {
    // hide() only makes the dialog invisible without disposing it, so the same instance can be
    // shown again.
    hide();
  }
}
