package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * File layout: version byte, creation time as a long, top-10 flag, grading scheme, then
 * assignments ending with a zero lesson ID; full server files also hold per-student rows after
 * that.
 */
public class AssignmentFile {

    public static int ASSIGNMENT_FILE_VERSION = 1;  


    private AssignmentList assignments;
    private long creationDate;
    private GradingScheme gradingScheme; 
    private int version = 0;
    private Vector studentAsnRows;
    private boolean top10Enabled;


// ---------- constructors ----------- 

    // Create a  assignment object for all students
    // and read data from an already existing assignment file
    // 
    public AssignmentFile( DataInputStream is ) throws IOException {
        creationDate = 0;
        top10Enabled =true; 
        gradingScheme = new GradingScheme();  
        assignments = new AssignmentList();
        studentAsnRows = new Vector();
        // Reads only the header part; any student rows that follow are left unread in the stream.
        readAsnFile( is );
    }


    // Create an assignment object for a single student 
    // with information loaded from an assignment file.
    //
    // Note: Don't use this for local .asn files, use the
    // constructor AssignmentFile(String fullFileName) instead
    //
    public AssignmentFile( String fullFileName, String studentID ) throws IOException {
        creationDate = 0;
        top10Enabled = true;
        gradingScheme = new GradingScheme();  
        assignments = new AssignmentList();
        studentAsnRows = new Vector();
        DataInputStream is = new DataInputStream( 
            new FileInputStream( fullFileName )
        );
        readAsnFile( is );
        // Must come after readAsnFile, because student rows start right where the assignment list
        // ends.
        readStudentRows( is, studentID );
        // Not reached if reading throws, so the stream is then left open.
        is.close();
    }


    // Create an assignment object for a single student
    // with information loaded from a local .asn file
    //
    // Note: This works for local .asn files only and 
    // will not work for full server .asn files
    // Use AssignmentFile(String fullFileName, String studentID)
    // instead
    //
    public AssignmentFile( String fullFileName ) throws IOException {
        creationDate = 0;
        top10Enabled = true; 
        gradingScheme = new GradingScheme();  
        assignments = new AssignmentList();
        studentAsnRows = new Vector();
        readAsnFile( fullFileName );
    } 

    // Create an empty assignment object
    //
    public AssignmentFile() {
        creationDate = 0;
        top10Enabled = true;
        gradingScheme = new GradingScheme();  
        assignments = new AssignmentList();
        studentAsnRows = new Vector();
    }


// -------- public methods ----------

    public AssignmentList getAssignmentList() {
        return assignments;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public GradingScheme getGradingScheme() {
        return gradingScheme;
    }

    public IPasStudentTableRow[] getStudentAsnInfo() {
        IPasStudentTableRow[] asnRows = new IPasStudentTableRow[ studentAsnRows.size() ];
        for ( int i=0; i<asnRows.length; i++ )
            asnRows[i] = (IPasStudentTableRow)studentAsnRows.elementAt( i );
        return asnRows;
    }


    public boolean isTop10Enabled() {
        return top10Enabled;
    }


    // ----------------------------------------------------------------------
    //  readAsnFile
    //  
    //  Description:  Reads from an .asn file without student table rows.
    //                Useful for reading local .asn files without a student
    //                table. The grading scheme and assignment list are
    //                filled with the data from the file
    // ----------------------------------------------------------------------

    public void readAsnFile( DataInputStream is ) throws IOException { 
        // Stored but never compared with ASSIGNMENT_FILE_VERSION, so files of a newer version are
        // read with the same layout.
        version = is.readByte();
        creationDate = is.readLong();
        top10Enabled = is.readBoolean();
        gradingScheme.readFromAsnFile( is );
        assignments.readFromAsnFile( is );
   } 


    // ----------------------------------------------------------------------
    //  readAsnFile
    //  
    //  Description:  Reads from a file. This is useful for reading local
    //                .asn files
    //                
    public void readAsnFile( String fullFileName ) throws IOException {
        DataInputStream is = new DataInputStream( 
            new FileInputStream( fullFileName )
        );
        readAsnFile( is );
        is.close();
    }



// ------ private methods --------------


    private void readStudentRows( DataInputStream is, String studentID )
     throws IOException {
        // A signed 16-bit count; a value of zero or less means no rows are read.
        int studentCount = is.readShort();
        boolean found = false;
        // Stops after the matching student, so the rows of later students are never read.
        for ( int i=0; i<studentCount && !found; i++ ) {
            String id = readStudentID( is ); 
            found = studentID.compareToIgnoreCase( id ) == 0; 
            IPasStudentTableRow tableRow;
            // Rows of other students must still be read in full, just to move past them in the
            // stream.
            while ( (tableRow=IPasStudentTableRow.readFromAsnFile(is)) != null ) {
                if ( found ) 
                    studentAsnRows.addElement( tableRow );
            } 
        }
    }


    private static String readStudentID( DataInputStream is ) throws IOException {
        // The length byte is signed, so a value above 127 becomes negative and the array
        // allocation throws.
        int len = is.readByte();
        byte ids[] = new byte[ len ];
        // A single read() may return fewer bytes than len, leaving the rest of the ID in the
        // stream.
        is.read( ids ); 
        // Uses the platform default charset; trim() removes the padding before the
        // case-insensitive match.
        return (new String(ids)).trim(); 
    }

// --------------------------------

   public static void writeToAsnFile( 
       DataOutputStream os, boolean top10Enable, GradingScheme grades, AssignmentList assignmentList
   ) throws IOException {
 
       os.writeByte( ASSIGNMENT_FILE_VERSION );
       // The creation date is always the time of writing, not a value passed in by the caller.
       os.writeLong( System.currentTimeMillis() );                                

       os.writeBoolean( top10Enable );      // top 10 
    
       grades.writeToAsn( os ); 
       assignmentList.writeToAsn( os ) ;
  } 


}
