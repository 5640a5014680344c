/*
 * Multi-line notes field: a word-wrapping text area inside a scroll pane, whose text is the
 * component's value. Every key release in the area is reported to listeners as a value change
 * through processValueChangedInComponent.
 */
package pymo.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import pymo.descriptors.AbstractFieldDescriptor;

public class MONotesComponent extends MOComponent {

  JTextArea textArea = new JTextArea();
  Border border1;
  JScrollPane jScrollPane1 = new JScrollPane();

  public MONotesComponent(AbstractFieldDescriptor descriptor) {
    super(descriptor);
    try {
      this.initComponent();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initComponent() throws Exception {
    // A lowered bevel plus a 4-pixel empty border keeps the text off the edge.
    this.border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(124, 124, 124), new Color(178, 178, 178)), BorderFactory.createEmptyBorder(4, 4, 4, 4));
    this.textArea.setFont(new Font("Dialog", 0, 12));
    this.textArea.setBorder(border1);
    this.textArea.setLineWrap(true);
    this.textArea.setWrapStyleWord(true);
    // Key releases reach textArea_keyReleased through a separate adapter class.
    this.textArea.addKeyListener(new MONotesComponent_textArea_keyAdapter(this));
    this.setLayout(new BorderLayout());
    this.add(jScrollPane1, BorderLayout.CENTER);
    this.jScrollPane1.getViewport().add(textArea, null);
  }

  public void setText(String text) {
    this.textArea.setText(text);
  }

  public String getText() {
    return this.textArea.getText();
  }

  /**
   * Expects a String; any other type fails the cast.
   */
  public void setValue(Object value) {
    this.setText((String) value);
  }

  public Object getValue() {
    return this.getText();
  }

  public void resetComponent() {
    this.setText("");
  }

  /**
   * Fires on every key release, including keys that leave the text unchanged, such as arrows.
   */
  void textArea_keyReleased(KeyEvent e) {
    this.processValueChangedInComponent(new MOComponentEvent(this));
  }

}
