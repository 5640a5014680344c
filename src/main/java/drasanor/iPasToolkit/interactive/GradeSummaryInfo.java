/*
 * Stores a student's completion time and grade for one assignment, filled from a stream, an
 * evaluation or another summary, and written back as an eight-byte long followed by one byte, the
 * same order the stream constructor reads them.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//////////////////////////////////////////////////////////////////////////
// A single class that holds the last graded date and grade of an assignment
// for a single student.
//////////////////////////////////////////////////////////////////////////
class GradeSummaryInfo {
	
    long completionDateTime = 0;
    byte grade = 0;

    public GradeSummaryInfo(DataInputStream is) throws IOException {
    	completionDateTime = is.readLong();
    	grade = is.readByte();
    }
    
    public GradeSummaryInfo() {
    }

    /**
     * A zero time means not completed, which is also the state left by the no-argument
     * constructor.
     */
    public boolean isCompleted() {
        return completionDateTime != 0;
    }

    public void setValues(EvaluationDatFile evaluation) {
    	completionDateTime = evaluation.creationDate;
    	grade = (byte)evaluation.grade;
    }

    public void setValues(GradeSummaryInfo item) {
    	grade = item.grade;
    	completionDateTime = item.completionDateTime;
    }
    
    public void write(DataOutputStream os) throws IOException {
    	os.writeLong(completionDateTime);
    	os.writeByte(grade);
    }
}
