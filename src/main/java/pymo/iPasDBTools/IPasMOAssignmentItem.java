/*
 * Reads and writes an assignment item in a fixed binary layout. The layout is lesson ID, assigned
 * flag, assign date, due date, then the record, graph and redoable flags. Each long takes eight
 * bytes and each flag one byte.
 */
package pymo.iPasDBTools;

import java.io.IOException;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

import drasanor.iPasToolkit.interactive.AssignmentItem;

public class IPasMOAssignmentItem extends AssignmentItem {

/**
 * Builds the IPasMOAssignmentItem class
 */
public IPasMOAssignmentItem() {
	}

/**
 * Builds the IPasMOAssignmentItem class
 */
public IPasMOAssignmentItem(long lessonID, boolean assigned, long assignDate, long dueDate, boolean record, boolean graph, boolean redoable) {
	super(lessonID, assigned, assignDate, dueDate, record, graph, redoable);
	}

/**
 * Builds the IPasMOAssignmentItem class
 */
public IPasMOAssignmentItem(MOFileReader reader) throws IOException {
	// Fields must be read in exactly the order write emits them, or every later value is
	// misaligned; any nonzero flag byte reads as true.
	lessonID = reader.readLong();
	assigned = reader.readByte() == 0 ? false : true;
	assignDate = reader.readLong();
	dueDate = reader.readLong();
	record = reader.readByte() == 0 ? false : true;
	graph = reader.readByte() == 0 ? false : true;
	redoable = reader.readByte() == 0 ? false : true;
	}

/**
 * Flags are stored as 1 or 0, which the reading constructor turns back into booleans.
 */
public void write(MOFileWriter writer) throws IOException {
	writer.writeLong(lessonID);
	if (assigned)
		writer.writeByte(1);
	else
		writer.writeByte(0);
	writer.writeLong(assignDate);
	writer.writeLong(dueDate);
	if (record)
		writer.writeByte(1);
	else
		writer.writeByte(0);
	if (graph)
		writer.writeByte(1);
	else
		writer.writeByte(0);
	if (redoable)
		writer.writeByte(1);
	else
		writer.writeByte(0);
	}
}
