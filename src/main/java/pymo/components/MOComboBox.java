/*
 * A form field that pairs a label with a combo box of string choices loaded from a
 * ComboBoxDescriptor. When the descriptor marks the list as modifiable, a prompt entry is inserted
 * at index 0; choosing it asks the user for a new item, which is then appended and selected. While
 * the list is modifiable, each selection is reported as a value change, and resetComponent selects
 * index 0 with the listener detached. Width can be set in pixels or as a count of underscore
 * widths.
 */
package pymo.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.ComboBoxDescriptor;

public class MOComboBox extends MOComponent
{
	private LabelItem label = new LabelItem(this, "label");
	private ComboBoxItem comboBox = new ComboBoxItem(this);
	private boolean modifiable = false;
	/**
	 * Prompt text; setModifiable adds it at index 0 and removes it from there.
	 */
	private static String addItemPrompt = "Add item to this list.";
	/**
	 * Attached only while modifiable is true; ComboBoxItem's own listener reports changes in
	 * either case.
	 */
	private ItemListener itemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) { onItemStateChanged(e); }
	};

	public MOComboBox()
	{
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public MOComboBox(AbstractFieldDescriptor descriptor) {
		super(descriptor);
		try {
			jbInit();
			String[] list = getComboBoxDescriptor().getValues();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					comboBox.addItem(list[i]);
				}
			}
			setModifiable(getComboBoxDescriptor().isModifiable());
			setTitle(getOwnerDescriptor().getSanatizedName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void jbInit()
	{
		// Assumes the inherited layout is a FlowLayout; any other layout makes this cast throw.
		FlowLayout layout = (FlowLayout) getLayout();
		layout.setVgap(0);
		add(label);
		add(comboBox);
	}



	private ComboBoxDescriptor getComboBoxDescriptor()
	{
		return ((ComboBoxDescriptor) getOwnerDescriptor());
	}

	private void onItemStateChanged(ItemEvent e)
	{
		// Skips the deselect event so that each switch is handled once.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		if (((String)comboBox.getSelectedItem()).compareTo(addItemPrompt) == 0) {
			String s = JOptionPane.showInputDialog(this, "Add an item to this field.", "Add Item", JOptionPane.QUESTION_MESSAGE);
			// A cancelled or empty input leaves the prompt selected.
			if (s != null && !s.equals("")) {
				addItem(s);
				comboBox.setSelectedItem(s);
			}
		}
		// Runs whether or not an item was added; when one was, the setSelectedItem above has
		// already caused a nested call that reported the new item too.
		processValueChangedInComponent(new MOComponentEvent(this));
	}

   public void setValue(Object valueWrapper)
   {
      comboBox.setSelectedItem((String)valueWrapper);
   }

   public Object getValue()
   {
      // Returns a copy of the selected text, which may be the prompt entry when that is selected.
      return new String((String)comboBox.getSelectedItem());
   }

   public void resetComponent()
   {
      if (comboBox.getItemCount() == 0)
         return;
      // The listener is detached so that selecting index 0, the prompt in a modifiable list, does
      // not open the add-item dialog.
      if (modifiable)
         comboBox.removeItemListener(itemListener);
      comboBox.setSelectedIndex(0);
      if (modifiable)
         comboBox.addItemListener(itemListener);
   }

	public void setEditable(boolean value)
	{
		super.setEditable(value);
		comboBox.setEditable(value);
	}

	public void setModifiable(boolean canModify) {
		// Acts only when the state changes, so repeated calls never insert a second prompt or
		// remove a real item.
		if (!modifiable && canModify) {
			comboBox.insertItemAt(addItemPrompt, 0);
			comboBox.addItemListener(itemListener);
		} else if (modifiable && !canModify) {
			comboBox.removeItemListener(itemListener);
			comboBox.removeItemAt(0);
		}
		modifiable = canModify;
	}

	public void setTitle(String title)
	{
		label.setText(title);
	}

	public void setWidth(int width)
	{
		int diff = width - comboBox.getWidth();
		setSize(getWidth() + diff, getHeight());
		comboBox.setSize(width, comboBox.getHeight());
	}
	public void setWidthChars(int numChars)
	{
		FontMetrics metrics = getFontMetrics(getFont());
		// Uses this panel's font, not the combo box's; with an underscore 7 pixels wide, 10
		// characters set the combo box to 70 pixels.
		setWidth(metrics.charWidth('_') * numChars);
	}

	public void addItem(Object object)
	{
		comboBox.addItem(object);
	}
	public void addItems(Vector list)
	{
		for (int i = 0; i < list.size(); i++) {
			comboBox.addItem(list.elementAt(i));
		}
	}

	public int getSelectedIndex()
	{
		return comboBox.getSelectedIndex();
	}
	public void setSelectedIndex(int index)
	{
		comboBox.setSelectedIndex(index);
	}

	public void setVerticalLayout(boolean vertical)
	{
		if (vertical) {
			VerticalFlowLayout layout = new VerticalFlowLayout();
			layout.setVgap(0);
			layout.setHgap(0);
			layout.setAlignment(0);
			setLayout(layout);
		} else {
			FlowLayout layout = new FlowLayout();
			layout.setVgap(0);
			setLayout(layout);
		}
		revalidate();
	}
}
