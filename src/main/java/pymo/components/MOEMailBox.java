/*
 * E-mail text field that, on losing focus, trims the entry and checks that it has an @ followed
 * later by a dot. A failing entry is reported in a dialog and replaced by the text the field held
 * when it gained focus; an empty entry is allowed.
 */
package pymo.components;

import java.awt.event.FocusEvent;

import javax.swing.JOptionPane;

import pymo.descriptors.AbstractFieldDescriptor;

public class MOEMailBox extends MOTextBox {
    
    /**
     * Text captured at focus gain and restored when an entry is rejected; empty until the first
     * focus gain.
     */
    private String lastValue = "";
   
    public MOEMailBox() {
        try {
            this.initComponent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public MOEMailBox(AbstractFieldDescriptor descriptor) {
        super(descriptor);
        try {
            this.initComponent();
            this.setTitle(descriptor.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void initComponent() throws Exception {
        this.getTextField().setHorizontalAlignment(this.getTextField().RIGHT);
        this.setInitialValue("");
        this.setMaxChars(32);
    }
    
    private String validateAddress(String email) {
        email = email.trim();
        if (email.length() == 0) {
            return email;
        }
        int index = email.indexOf('@');
        if (index == -1) {
            JOptionPane.showMessageDialog(null, "Address " + email + " is a bad format.");
            return lastValue;
        }
        String address  = email.substring(index, email.length()-1);
        if (address.indexOf('.') == -1) {
            JOptionPane.showMessageDialog(null, "Address " + email + " is a bad format.");
            return lastValue;
        }
        return email;
    }
    
    public void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);
        if (e.isTemporary()) {
            return;
        }
        // Only focus events from the inner text field are handled; the field is left-aligned while
        // edited and right-aligned otherwise.
        if (e.getSource().equals(this.getTextField())) {
            TextFieldItem textField = this.getTextField();
            if (e.getID() == e.FOCUS_GAINED) {
                textField.setHorizontalAlignment(TextFieldItem.LEFT);
                this.lastValue = textField.getText();
            }
            if (e.getID() == e.FOCUS_LOST) {
                textField.setHorizontalAlignment(TextFieldItem.RIGHT);
                String good = textField.getText();
                good = this.validateAddress(good);
                textField.setText(good);
            }
        }
    }
    
}
