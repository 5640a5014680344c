/*
 * Receives database notices, one method for each kind of event, all taking a DataBaseEvent.
 */
package pymo.dataBases;

import java.util.EventListener;

/**
 * The methods are empty, so a listener overrides only the notices it needs and ignores the rest.
 */
public class DataBaseListener implements EventListener {

    
	public void dbOpened(DataBaseEvent e) {}
    
	public void dbClosed(DataBaseEvent e) {}
    
	public void dbClosing(DataBaseEvent e) {}
    
	public void dbBroughtForward(DataBaseEvent e) {}
    
	public void dbSelectionChanged(DataBaseEvent e) {}
    
	public void dbRecordAdded(DataBaseEvent e) {}
    
	public void dbRecordChanged(DataBaseEvent e) {}
    
	public void dbRecordDeleted(DataBaseEvent e) {}
    
	public void dbSaved(DataBaseEvent e) {}
    
	public void dbRecordHighlighted(DataBaseEvent e) {}
    
	public void dbTitleChanged(DataBaseEvent e) {}

	public void dbStatusInfoChanged(DataBaseEvent e) {}
}
