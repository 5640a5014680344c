/*
 * Passes the Preview button's action events to btnPreview_actionPerformed, which builds the report
 * queue and then shows the printer's preview dialog.
 */
package pymo.iPasDBTools.reports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasStudentReportCard_btnPreview_actionAdapter implements ActionListener
{
  IPasStudentReportCard adaptee;

  IPasStudentReportCard_btnPreview_actionAdapter(IPasStudentReportCard adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnPreview_actionPerformed(e);
  }
}
