/*
 * Keeps an ordered list of AssignmentItem objects and reads or writes them as a run of item
 * records closed by a zero long.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AssignmentList { 
                                           
    Vector list = new Vector();
    
    // ------------- constructors -----------------
    public AssignmentList(DataInputStream dataIn) throws IOException {
    	readFromAsnFile(dataIn);    	 
    }    
    public AssignmentList() { 
    }
    
    // ------------ public methods ------------------
    public void addAssignment(AssignmentItem assignment) {
        list.addElement(assignment);
    }
    
    /**
     * An index outside 0 to size minus 1 yields null instead of an exception.
     */
    public AssignmentItem assignmentAt(int index) {
        if (index < 0) return null;
        if (index >= list.size()) return null;
        return (AssignmentItem)list.elementAt(index);
    }

    public int assignmentCount() {
        return list.size();
    }

    /**
     * Linear scan that returns the first item with this lesson ID, so a later duplicate is never
     * found.
     */
    public AssignmentItem findAssignment(long lessonID) {
        int len = list.size();
        for (int i=0; i<len; i++) {
            if (assignmentAt(i).lessonID == lessonID) {
                return assignmentAt(i);
            }
        }
        return null;
    }

    public void readFromAsnFile(DataInputStream dataIn) throws IOException {
        AssignmentItem item;
        // Appends items until the zero-ID terminator; if the stream ends first, DataInputStream
        // throws an EOFException.
        while ((item=AssignmentItem.readAssignmentListItem( dataIn )) != null) {        
            addAssignment(item);
        }
    }
    
    public void removeAll() {        
        list.removeAllElements();
    }

    // write this AssignmentList to the given DataOutputStream 
    public void writeToAsn( DataOutputStream dataOut ) throws IOException {    	
    	// Unassigned items are skipped, so they do not survive a write and read back.
    	for ( int i=0; i<this.assignmentCount(); i++ ) {
            if ( this.assignmentAt( i ).assigned ) 
                this.assignmentAt( i ).writeAssignmentListItem( dataOut );
        } 
        // This eight-byte zero is the value that the first readLong in readAssignmentListItem
        // checks for.
        dataOut.writeLong(0L);     
    }
    


}
