/*
 * Turns printer property changes into status text on a JLabel. It keeps the page count read when
 * printing starts, so later page messages can show "page n of total".
 */
package pymo.reports.labelWizard;

import com.pridarel.j2printerworks.J2Printer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/**
 * observes printing status events and updates the JLabel
 */
class PrintingStatusListener
    implements PropertyChangeListener {

  JLabel status;
  J2Printer printer;
  int totalPages;

  PrintingStatusListener(J2Printer printer, JLabel status) {
    this.printer = printer;
    this.status = status;
  }

  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("printing")) {
      if (printer.isPrinting()) {
        status.setText("About to print...");
        // The page messages below rely on this count; it stays 0 until a "printing" event arrives
        // while isPrinting is true.
        totalPages = printer.getPageable().getNumberOfPages();
      } else if (printer.isPrintDialogResponse()) {
        status.setText("Printing finished.");
      }
    }
    if (evt.getPropertyName().equals("printDialogResponse")) {
      if (printer.isPrintDialogResponse()) {
        status.setText("Start printing...");
      } else {
        status.setText("Printing cancelled...");
      }
    }
    // Page updates are shown only while printing and only for page numbers above zero.
    if (evt.getPropertyName().equals("pageBeingPrinted") &&
        printer.isPrinting() &&
        printer.getPageBeingPrinted() > 0) {
      int thisPage = printer.getPageBeingPrinted();
      status.setText("Printing page " + thisPage + " of " + totalPages);
    }
  }
}
