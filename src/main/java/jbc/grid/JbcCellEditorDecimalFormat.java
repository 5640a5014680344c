/*
 * Edits numbers in a right-aligned text field limited to a fixed count of decimal places. On entry
 * the delegate formats the incoming value with a "0.00"-style pattern. On exit it parses the text
 * back to a Double and falls back to zero when either step fails. DecimalDocument filters typing
 * so that only digits, the field locale's decimal separator and a leading minus get in.
 */
package jbc.grid;

import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JbcCellEditorDecimalFormat extends DefaultCellEditor {
	  JTextField textField = null;
	  private int decimalPlaces;
	  String pattern;

	  public JbcCellEditorDecimalFormat() {
	    this(2);
	  }

	  public JbcCellEditorDecimalFormat(int decimalPlaces) {
	    super(new JTextField());
	    setClickCountToStart(JbcGridTable.getClickCountToStart());
	    textField = (JTextField)getComponent();
	    this.decimalPlaces = decimalPlaces;
	    textField.setHorizontalAlignment(JTextField.RIGHT);
	    textField.setDocument(new DecimalDocument());
	    // Compares version strings lexically, and on runtimes ordered before "1.4" sets the
	    // field's locale to the default explicitly.
	    if (System.getProperty("java.version").compareTo("1.4")<0)
	    	textField.setLocale(java.util.Locale.getDefault());
	    // For decimalPlaces 2 the pattern becomes "0.00", so 3.14159 is shown as "3.14".
	    pattern = "0.";
	    for(int i=0; i<decimalPlaces; i++){
	    	pattern = pattern + '0';
	    }
	    delegate = new DefaultCellEditor.EditorDelegate() {
	      public void setValue(Object value) {
	        NumberFormat nf = new DecimalFormat(pattern);
	        String fmtValue = "0";
	        try{
	        	// The value goes through its string form, so null or non-numeric text makes the
	        	// parse throw and the field shows "0".
	        	fmtValue =  "" + nf.format(new Double("" + value));
	        } catch (Throwable e) {
	        	fmtValue = "0";
	        }
	        textField.setText(fmtValue);
	      }

	      public Object getCellEditorValue() {
	    	// Parses with the field's locale; parsing stops at the first unreadable character, and
	    	// empty text throws, which yields 0.0.
	    	NumberFormat nf = NumberFormat.getNumberInstance(textField.getLocale());
	        try {
	          Number num = nf.parse(textField.getText());
	          return new Double(num.doubleValue());
	        } catch (Throwable e) {
	          return new Double(0);
	        }
	      }

	      public boolean startCellEditing(EventObject anEvent) {
	        return true;
	      }

	      public boolean stopCellEditing() {
	          return super.stopCellEditing();
	      }

	      public void cancelCellEditing() {
	      }
	    };
	  }

	  private class DecimalDocument extends PlainDocument {

	    private DecimalDocument() {
	    };

	    public void remove(int offset, int length) throws BadLocationException {
	      super.remove(offset, length);
	    }

	    /**
	     * Validates every insertion, whether typed or pasted, before and after it reaches the
	     * document.
	     */
	    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
	      if (str == null) {
	        return;
	      }
	      int length = str.length();
	      if (length == 0)
	        return;
	      DecimalFormatSymbols dfs = new DecimalFormatSymbols(textField.getLocale());
	      // While a minus sits at position 0, nothing may be inserted in front of it.
	      if (offs == 0 && getLength() > 0 && getText(0,1).equals("-")){
	      	Toolkit.getDefaultToolkit().beep();
	      	return;
	      }
	      char[] chars = str.toCharArray();
	      int j = 0;
	      // A minus is accepted only as the first character of text inserted at offset 0, and it
	      // is skipped by the digit check.
	      if (offs == 0 && chars[0] == '-')
	      	j = 1; 
	      for (int i = j; i < chars.length; i++) {
	      	if (chars[i] != dfs.getDecimalSeparator()) {
			  if (chars[i] < '0' || chars[i] > '9') {
				Toolkit.getDefaultToolkit().beep();
				return;
			  }
			}
	      }
	      // The text is inserted first and the whole content is checked afterwards, so an error
	      // removes exactly the inserted characters. For example, with 2 places, typing "4" after
	      // "1.23" gives the fraction "234", which is longer than 2, so the "4" is removed and a
	      // beep sounds.
	      super.insertString(offs, new String(chars), a);
	      boolean error = false;
	      String s = getText(0, getLength());

	      int index = s.indexOf(dfs.getDecimalSeparator());
	      if (index != s.lastIndexOf(dfs.getDecimalSeparator()))
	        error = true;
	      else if (index != -1
	          && s.length() >= decimalPlaces
	          && (s.substring(index + 1).length() > decimalPlaces)) {
	        error = true;
	      }
	      if (error) {
	        this.remove(offs, length);
	        Toolkit.getDefaultToolkit().beep();
	      }
	    }
	  }
	  
	}
