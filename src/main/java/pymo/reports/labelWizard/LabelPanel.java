/*
 * One label cell: a white panel holding a text area, optionally outlined with a black line border.
 */
package pymo.reports.labelWizard;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class LabelPanel
    extends JPanel {
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JTextArea textArea = new JTextArea();
  boolean border;

  public LabelPanel() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public LabelPanel(String text, boolean border) {
    // Calling this() first runs jbInit, so its placeholder text is then replaced by the given
    // text.
    this();
    textArea.setText(text);
    if (border) {
      this.setBorder(BorderFactory.createLineBorder(Color.black));
    }
  }

  void jbInit() throws Exception {
    textArea.setText("(label text)");
    this.setBackground(java.awt.Color.white);
    this.setLayout(verticalFlowLayout1);
    verticalFlowLayout1.setAlignment(1);
    this.add(textArea, null);
  }
}
