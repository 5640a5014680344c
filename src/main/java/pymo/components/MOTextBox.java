package pymo.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import pymo.descriptors.AbstractFieldDescriptor;

/**
 * A labelled text box component.
 */
public class MOTextBox extends MOComponent {
	/**
	 * Fields are created before either constructor runs, so both constructors can configure the
	 * label and text field in initComponent.
	 */
	private LabelItem label = new LabelItem(this,"label");
	private TextFieldItem textField = new TextFieldItem(this);
	private String initialValue = "";
	private int maxChars = 0;
	private int textFieldWidth = 0;

	public MOTextBox() {
		try {
			initComponent();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public MOTextBox(AbstractFieldDescriptor descriptor) {
		super(descriptor);
		try {
			initComponent();
			// A limit of zero or less is ignored by setMaxChars, so the field keeps its default
			// size and accepts any length.
			setMaxChars(descriptor.getLimit());
			setTitle(descriptor.getSanatizedName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * initializes the component.
	 * @throws Exception
	 */
	private void initComponent() throws Exception {
		// A monospaced font makes every character the same width, which the width sum in
		// setMaxChars relies on.
		textField.setFont(new Font("Monospaced", Font.PLAIN, 12));
				
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				this_componentResized(e);
			}
		});

		add(label);
		add(textField);
	}

	/**
	 * The panel grows or shrinks by the same amount as the text field, so the label keeps its
	 * width.
	 */
	private void resizeTextField(int width) {
		int diff = width - textField.getWidth();
		setSize(getWidth() + diff,getHeight());
		textField.setSize(width,textField.getHeight());
		textFieldWidth = width;
	}

	/**
	 *sets the layout to vertical layout if value is true
	 */
	public void setVerticalLayout(boolean value) {
		if (value) {
			VerticalFlowLayout layout = new VerticalFlowLayout();
			layout.setVgap(0);
			layout.setHgap(0);
			layout.setAlignment(0);
			this.setLayout(layout);
		} else {
			FlowLayout layout = new FlowLayout();
			layout.setVgap(0);
			this.setLayout(layout);
		}
		this.revalidate();
	}

	public void setTitle(String title) {
		label.setText(title);
	}

	public void setText(String value) {
		textField.setText(value);
	}

	public String getText() {
		return textField.getText();
	}

	/**
	 * returns the text field
	 */
	public TextFieldItem getTextField() {
		return textField;
	}

	/**
	 *extra characters that need to be added to max string length for formatting
	 */
	public int extraFormatChars(int maxChars) {
		// One extra character of width is left as a gutter, so for 10 characters the field is 11
		// underscores wide.
		return 1;
	}

	/**
	 *sets the maximum number of characters the user can input and resizes
	 *the text field to hold that many characters.
	 */
	public void setMaxChars(int maxChars) {
		if (maxChars <= 0) {
			return;
		}
		textField.setMaxChars(maxChars);
		this.maxChars = maxChars;
		// Widths are measured with the panel's font, not the text field's monospaced font.
		FontMetrics metrics = getFontMetrics(this.getFont());
		// add some gutter
		int width = metrics.charWidth('_') * (maxChars + this.extraFormatChars(maxChars));
		this.resizeTextField(width);
	}

	public void setInitialValue(String value) {
		initialValue = value;
	}

	/**
	 * sets the cursor for the component.  the cursor is set for the text field and for the rest of the panel.
	 */
	public void setCursor(Cursor cursor) {
		textField.setCursor(cursor);
		super.setCursor(cursor);
	}

	public void setEditable(boolean value) {
		textField.setEditable(value);
		super.setEditable(value);
	}
	
	public void setValue(Object valueWrapper) {
		setText((String)valueWrapper);
	}

	public Object getValue() {
		return getText();
	}

	/**
	 * reset the component to it's original initial value
	 */
	public void resetComponent() {
		setText(initialValue);
	}

	/**
	 * Layouts reset child sizes on resize, so the stored width is applied again after each resize.
	 */
	void this_componentResized(ComponentEvent e) {
		// need to resize the text field
		if (textFieldWidth > 0) {
			this.resizeTextField(textFieldWidth);
		}
	}
	
	
	public int getTextBoxWidth() {
		// The 10 pixels of padding are added to the label and text field widths.
		int padding = 10;
		return label.getWidth() + textFieldWidth + padding;
	}
}
