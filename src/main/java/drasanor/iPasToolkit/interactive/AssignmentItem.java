/*
 * Holds one lesson assignment and reads or writes it as a fixed binary record: lesson ID, assign
 * date and due date as longs, then the record, graph and redoable flags as one byte each.
 * AssignmentList chains these records and ends the chain with a zero lesson ID. So reading stops
 * at a zero ID and marks every item it reads as assigned.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AssignmentItem {
    public long lessonID;   // represents a lesson
    public boolean assigned;
    public long assignDate;
    public long dueDate;
    public boolean record;
    public boolean graph;
    public boolean redoable;
    
    /**
     * Starts from the defaults and then copies every field, including lessonID, from asgmt, so a
     * null asgmt throws a NullPointerException.
     */
    public AssignmentItem(AssignmentItem asgmt) {
    	assigned = false;
    	assignDate = 0;
    	dueDate = 0;
    	record = false;
    	graph = false;
    	redoable = false;
    	
    	this.lessonID = asgmt.lessonID;
    	this.assigned = asgmt.assigned;
        this.assignDate = asgmt.assignDate;
        this.dueDate = asgmt.dueDate;
        this.record = asgmt.record;
        this.graph = asgmt.graph;
        this.redoable = asgmt.redoable;
    }
    public AssignmentItem(long lessonID) {         
    	assigned = false;
    	assignDate = 0;
    	dueDate = 0;
    	record = false;
    	graph = false;
    	redoable = false;

        this.lessonID = lessonID; 
    }
    public AssignmentItem(long lessonID, 
    		boolean assigned, 
    		long assignDate, 
    		long dueDate, 
    		boolean record, 
    		boolean graph, 
    		boolean redoable) {    	
    	this.lessonID = lessonID;
    	this.assigned = assigned;
    	this.assignDate = assignDate;
    	this.dueDate = dueDate;
    	this.record = record;
    	this.graph = graph;
    	this.redoable = redoable;
    }
    /**
     * Leaves lessonID at 0; if such an item were written, a reader would take it as the end of the
     * list.
     */
    public AssignmentItem() {    	
    	assigned = false;
    	assignDate = 0;
    	dueDate = 0;
    	record = false;
    	graph = false;
    	redoable = false;
    }
    
    
    // ------------ static methods -------------------
    public static int getSize() {
        return 28;
    }
    
    // reads an item from file 
    public static AssignmentItem readAssignmentListItem(DataInputStream dataIn)
            throws IOException {      
        long lessonId = dataIn.readLong();
        // A zero lesson ID is the terminator that AssignmentList.writeToAsn writes, so nothing
        // more is read and the caller's loop ends on null.
        if (lessonId == 0L) return null;
        AssignmentItem item = new AssignmentItem( lessonId );
        item.assignDate = dataIn.readLong();
        item.dueDate = dataIn.readLong();
        item.record = dataIn.readByte() != 0;
        item.graph = dataIn.readByte() != 0;
        item.redoable = dataIn.readByte() != 0;
        // The assigned flag is not part of the record; only assigned items are written, so any
        // item read back is assigned.
        item.assigned = true;
        
        return item;        
    }
    
    // write this AssignmentItem to the given DataOutputStream 
    public void writeAssignmentListItem(DataOutputStream dataOut) throws IOException {    	
        
    	dataOut.writeLong( lessonID ); 
        dataOut.writeLong( assignDate );
        dataOut.writeLong( dueDate );

        // Each flag takes one byte, 1 or 0; the reader treats any nonzero byte as true.
        if (record) 
        	dataOut.writeByte(1); 
        else 
        	dataOut.writeByte(0); 

        if (graph) 
        	dataOut.writeByte(1); 
        else 
        	dataOut.writeByte(0);

        if (redoable) 
        	dataOut.writeByte(1); 
        else 
        	dataOut.writeByte(0);
    }
}
