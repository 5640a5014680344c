/*
 * Forwards Done button clicks to the report dialog's handler, which hides the dialog and so ends a
 * modal show() call.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DuplicateIDReport_jButton1_actionAdapter implements ActionListener{
  DuplicateIDReport adaptee;

  DuplicateIDReport_jButton1_actionAdapter(DuplicateIDReport adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
