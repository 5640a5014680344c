/*
 * Forwards Print button clicks to the report dialog's print handler, which builds and shows a
 * print preview of its table.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DuplicateIDReport_btnPrint_actionAdapter implements ActionListener{
  DuplicateIDReport adaptee;

  DuplicateIDReport_btnPrint_actionAdapter(DuplicateIDReport adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.btnPrint_actionPerformed(e);
  }
}
