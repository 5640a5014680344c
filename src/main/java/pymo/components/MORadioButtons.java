/*
 * Radio-button group under a title label, whose value is the text of the selected button. Buttons
 * come from the RadioDescriptor's value list, or a single untitled button when the list is null,
 * and each click runs setSelected, which selects that button and clears all others. setValue
 * selects by case-insensitive label match, getValue returns the selected label or null, and layout
 * and border change only when their flags change.
 */
package pymo.components;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JRadioButton;

import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.RadioDescriptor;

public class MORadioButtons extends MOComponent {

  private Vector buttons = new Vector();
  private boolean borderVisible = false;
  private boolean verticalLayout = true;
  /**
   * Added to the panel before any button, so it takes the first grid cell.
   */
  private LabelItem titleLabel = new LabelItem(this, "label");

  public MORadioButtons() {
    try {
      this.initComponent();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public MORadioButtons(AbstractFieldDescriptor descriptor) {
    super(descriptor);
    try {
      this.initComponent();

      String titles[] = ((RadioDescriptor) descriptor).getValues();
      this.setTitle(this.getOwnerDescriptor().getName());
      this.rebuildButtons(titles);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initComponent() {
    // Runs while no buttons exist: the flag starts true, so this builds GridLayout(0, 1), where
    // zero rows means a single column with as many rows as components.
    this.setVerticalLayout(false);
    this.setBorderVisible(true);
    this.titleLabel.setHorizontalAlignment(titleLabel.CENTER);
    titleLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
    this.add(titleLabel);
  }

  private void addDefaultButton() {
    final ButtonItem b = new ButtonItem(this, "untitled");
    b.setFocusPainted(false);
    b.setFont(new Font("Dialog", Font.PLAIN, 10));
    this.addButton(b);
  }

  private void rebuildButtons(String[] buttonTitles) {
    this.buttons.removeAllElements();
    if (buttonTitles == null) {
      this.addDefaultButton();
    } else {
      for (int i = 0; i < buttonTitles.length; i++) {
        final ButtonItem b = new ButtonItem(this, buttonTitles[i]);
        b.setFocusPainted(false);
        b.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.addButton(b);
      }
    }
  }

  /**
   * Accepts any JRadioButton, but getButton casts list entries to ButtonItem, so selection and
   * lookups throw ClassCastException for any other kind.
   */
  public void addButton(JRadioButton b) {
    this.buttons.addElement(b);
    this.add(b, null);
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setSelected((JRadioButton) e.getSource());
      }
    });
  }

  public void setVerticalLayout(boolean vertical) {
    // With vertical true the grid is one row by the button count; with false it is the button
    // count in rows by one column. The count is read at call time, and a call that keeps the flag
    // only revalidates.
    if (!this.verticalLayout && vertical) {
      GridLayout layout = new GridLayout(1, this.buttons.size());
      layout.setVgap(0);
      this.setLayout(layout);
    }
    if (this.verticalLayout && !vertical) {
      GridLayout layout = new GridLayout(this.buttons.size(), 1);
      layout.setVgap(0);
      this.setLayout(layout);
    }
    this.revalidate();
    this.verticalLayout = vertical;
  }

  public void setBorderVisible(boolean value) {
    // The border is set or removed only when the flag flips; initComponent turns it on.
    if (value && !this.borderVisible) {
      this.setBorder(BorderFactory.createEtchedBorder());
    }
    if (!value && this.borderVisible) {
      this.setBorder(null);
    }
    this.borderVisible = value;
  }

  private ButtonItem getButton(int index) {
    return (ButtonItem) this.buttons.elementAt(index);
  }

  public void setTitle(String title) {
    titleLabel.setText(title);
  }

  public void setButtonTitle(String title, int index) {
    this.getButton(index).setText(title);
  }

  public void setSelected(JRadioButton button) {
    for (int i = 0; i < this.buttons.size(); i++) {
      // A button that is not in the list changes nothing.
      if (this.getButton(i).equals(button)) {
        this.setSelected(i);
      }
    }
  }

  public void setSelected(int index) {
    for (int i = 0; i < this.buttons.size(); i++) {
      // Selects only the given index and clears the rest; -1 or any out-of-range index leaves none
      // selected.
      this.getButton(i).setSelected(i == index);
    }
  }

  /**
   * Returns the first selected index, or -1 when none is selected.
   */
  public int getSelectedIndex() {
    for (int i = 0; i < this.buttons.size(); i++) {
      if (this.getButton(i).isSelected()) {
        return i;
      }
    }
    return -1;
  }

  public ButtonItem getSelectedButton() {
    int index = this.getSelectedIndex();
    if (index == -1) {
      return null;
    }
    return this.getButton(index);
  }

  public void setEditable(boolean editable) {
    for (int i = 0; i < this.buttons.size(); i++) {
      this.getButton(i).setEnabled(editable);
    }
    // Enables or disables each button before storing the flag.
    super.setEditable(editable);
  }

  public Object getValue() {
    ButtonItem button = this.getSelectedButton();
    if (button == null) {
      return null;
    }
    return button.getText();
  }

  public void setValue(Object value) {
    String label = (String) value;
    // Everything is cleared first, so an unmatched or null label leaves nothing selected; if
    // several labels match, the last one wins because each setSelected call clears the others.
    this.setSelected(-1);
    for (int i = 0; i < this.buttons.size(); i++) {
      if (this.getButton(i).getText().equalsIgnoreCase(label)) {
        this.setSelected(i);
      }
    }
  }

  public void resetComponent() {
    // Selects the first button; with no buttons this does nothing.
    this.setSelected(0);
  }

}
