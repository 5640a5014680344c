package pymo.iPasDBTools;

import javax.swing.JTable;

import pymo.components.IPasTableComponent;
import pymo.components.MOComponentEvent;
import pymo.descriptors.IPasDescriptor;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasStudentTable;
import drasanor.iPasToolkit.interactive.IPasStudentTableRow;

public class IPasMOStudentTable extends IPasStudentTable {
	IPasTableComponent		ownerComponent = null;

/**
 * Build the IPasMOStudentTable class
 */
public IPasMOStudentTable() {
	}

/**
 * Build the IPasMOStudentTable class
 */
public IPasMOStudentTable(String iPasStudentID) {
	super(iPasStudentID);
	}

/**
 * Build the IPasMOStudentTable class
 */
public IPasMOStudentTable(String iPasStudentID, String password) {
	super(iPasStudentID, password);
	}

/**
 * Sets the JTable and iPas librarian to use
 */
public void setTable(JTable aTable, IPasLibrarian librarian, IPasTableComponent component) {
	// The component's owner descriptor must be an IPasDescriptor, since the grading scheme is
	// taken from it.
	super.setTable(aTable, librarian, ((IPasDescriptor)component.getOwnerDescriptor()).getGradingScheme());
	ownerComponent = component;
	}

/**
 * Updates the value of a cell
 */
@Override
public void setValueAt(Object value, int rowIndex, int columnIndex) {
	// Listeners are notified after the superclass updates, so they see the new value.
	super.setValueAt(value, rowIndex, columnIndex);
	// Tables not bound to a component, such as ones built from stored fields, change silently.
	if (ownerComponent != null)
		ownerComponent.processValueChangedInComponent(new MOComponentEvent(ownerComponent));
	}

/**
 * Appends a row to the end of the table.
 */
@Override
public void addRow(IPasStudentTableRow row) {
	// Each edit path fires a value-changed event so the owning component can mark the record
	// modified.
	super.addRow(row);
	if (ownerComponent != null)
		ownerComponent.processValueChangedInComponent(new MOComponentEvent(ownerComponent));
	}

/**
 * Removes all rows in the table.
 */
@Override
public void removeAllRows() {
	super.removeAllRows();
	if (ownerComponent != null)
		ownerComponent.processValueChangedInComponent(new MOComponentEvent(ownerComponent));
	}
}
