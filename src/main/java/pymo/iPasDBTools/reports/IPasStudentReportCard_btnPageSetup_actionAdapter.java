/*
 * Passes the Page Setup button's action events to btnPageSetup_actionPerformed, which opens the
 * shared printer's page setup dialog for the report dialog.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasStudentReportCard_btnPageSetup_actionAdapter implements ActionListener
{
  IPasStudentReportCard adaptee;

  IPasStudentReportCard_btnPageSetup_actionAdapter(IPasStudentReportCard adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnPageSetup_actionPerformed(e);
  }
}
