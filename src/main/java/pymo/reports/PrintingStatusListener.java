/*
 * Turns J2Printer property-change events into status text on a label. A printing event marks start
 * and end, printDialogResponse reports whether the user went ahead or cancelled, and
 * pageBeingPrinted shows progress.
 */
package pymo.reports;

import com.pridarel.j2printerworks.J2Printer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/**
 * Listens for J2Printer events and displays a message
 * in a JLabel.
 * 
 */
class PrintingStatusListener
	implements PropertyChangeListener
{
	JLabel status;
	J2Printer printer;
	/**
	 * Page count captured when printing starts; progress messages show 0 as the total until that
	 * event has arrived.
	 */
	int totalPages;
	
	PrintingStatusListener(J2Printer printer, JLabel status){
		this.printer=printer;
		this.status=status;
	}
	
	public void propertyChange(PropertyChangeEvent evt){
		if (evt.getPropertyName().equals("printing")){
			if (printer.isPrinting()){
				status.setText("About to print...");
				totalPages = printer.getPageable().getNumberOfPages();
			}else{
				if (printer.isPrintDialogResponse())
					status.setText("Printing finished.");
			}
		}
		
		if (evt.getPropertyName().equals("printDialogResponse")){
			if (printer.isPrintDialogResponse()){
				status.setText("Start printing...");				
			}else{
				status.setText("Printing cancelled...");
			}
		}
		
		if (evt.getPropertyName().equals("pageBeingPrinted")){
			if (printer.isPrinting() && printer.getPageBeingPrinted()>0){
				int thisPage = printer.getPageBeingPrinted();				
				status.setText("Printing page "+thisPage+" of "+totalPages);
			}
		}
	}
	
	
}
