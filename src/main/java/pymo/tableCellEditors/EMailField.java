/*
 * Text field for an e-mail address. getValue trims the text and checks it; when the text lacks an
 * '@', or a '.' after the '@', it shows a dialog and returns the last text set through setText.
 */
package pymo.tableCellEditors;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class EMailField extends JTextField {
	private String lastValidText = null;

	public EMailField(String value, int columns) {
		super(columns);
		setHorizontalAlignment(LEFT);
		setValue(value);
	}

  private String checkAddress(String s) {
    s = s.trim();
    // Blank text is accepted as it is, so an address can be cleared.
    if (s.length() == 0) return s;

		int domainPos;
		domainPos = s.indexOf('@');
		if (domainPos == -1) {
			JOptionPane.showMessageDialog(null, "Address " + s + " is a bad format.");
			return lastValidText;
		}

    String domain = s.substring(domainPos, (s.length()-1));

		if (domain.indexOf('.') == -1) {
			JOptionPane.showMessageDialog(null, "Address " + s + " is a bad format.");
			return lastValidText;
    }
		return s;
	}

	public String getValue() {
		String s = getText();
		return checkAddress(s);
	}

	public void setValue(String value) {
		super.setText(value);
	}

	public void setText(String text) {
		super.setText(text);
		lastValidText = new String(text);
	}

	protected Document createDefaultModel() {
		return new PlainDocument();
	}
}
