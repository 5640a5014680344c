/*
 * A form field made of one small titled check box whose value is a Boolean. The descriptor
 * constructor takes the title from the descriptor's name, and resetComponent restores the
 * descriptor's initial value. Cursor and editability are passed down to the inner check box, and
 * the layout can switch between a horizontal flow and a vertical flow with no gaps.
 */
package pymo.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Cursor;
import java.awt.FlowLayout;

import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.CheckBoxDescriptor;

public class MOCheckBox extends MOComponent
{
   /**
    * Created with this field as owner so its events reach it; the placeholder title is replaced
    * when a descriptor is given.
    */
   private CheckBoxItem checkBox = new CheckBoxItem(this, "untitled");

   public MOCheckBox()
   {
      try {
         initComponent();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

	public MOCheckBox(AbstractFieldDescriptor descriptor) {
		super(descriptor);
		try {
			initComponent();
			setTitle(getOwnerDescriptor().getName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initComponent() throws Exception
	{
		setVerticalLayout(false);
		checkBox.setFont(new java.awt.Font("Dialog", 0, 10));
		add(checkBox, null);
	}

	private void setCheckBoxWidth(int width)
	{
		// Resizes this field by the same amount as the check box; a 100-wide box set to 150 widens
		// the field by 50.
		int diff = width - checkBox.getWidth();
		setSize(getWidth() + diff, getHeight());
		checkBox.setSize(width, checkBox.getHeight());
	}

	public void setValue(Object valueWrapper)
	{
		// Expects a Boolean; null or any other type throws.
		checkBox.setSelected(((Boolean) valueWrapper).booleanValue());
	}

	public Object getValue()
	{
		return new Boolean(checkBox.isSelected());
	}

	public void resetComponent()
	{
      CheckBoxDescriptor descriptor = (CheckBoxDescriptor) getOwnerDescriptor();
		// The descriptor's initial value must be a Boolean, as in setValue.
		boolean initialValue = ((Boolean)descriptor.getInitialValue()).booleanValue();
		checkBox.setSelected(initialValue);
	}

	// MOComponent interface
	public void setCursor(Cursor cursor)
	{
		super.setCursor(cursor);
		checkBox.setCursor(cursor);
	}
	public void setTitle(String title)
	{
		checkBox.setText(title);
	}
	public void setEditable(boolean value)
	{
		checkBox.setEditable(value);
		super.setEditable(value);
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
