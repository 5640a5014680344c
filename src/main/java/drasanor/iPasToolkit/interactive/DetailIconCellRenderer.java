/*
 * Draws a table cell as a centred icon from lib/images/, picked by which assessment attachments, a
 * PNG image or a WAV sound, the librarian reports for the table's student and the lesson ID held
 * in the cell.
 */
package drasanor.iPasToolkit.interactive;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import jbc.grid.JbcCellRendererDate;

public class DetailIconCellRenderer extends JbcCellRendererDate {

    IPasStudentTable data;
    boolean  hasLocalPng =false;
    boolean  hasLocalWav =false;
    boolean  hasOnlinePng =false;
    boolean  hasOnlineWav =false;
    IPasLibrarian librarian = null;
    String studentID;

// ---------- Create the cell renderer for icon cells 

	public DetailIconCellRenderer( IPasStudentTable data, IPasLibrarian librarian ) {
		this.data = data;
		// The student ID is taken once here, so every cell this renderer draws is checked against
		// the same student.
		this.studentID = data.getIPasID();
        this.librarian = librarian;
	}


	/**
	 * Local files win first and give a Green icon; online files are asked about only if the
	 * librarian has done its online check, and give a Yellow icon. For example, a local PNG alone
	 * gives lib/images/GreenPng.png. No local file, an online check done and only an online WAV
	 * give lib/images/YellowWav.png.
	 */
	private String imageNameFor(long colID) {
		String imageName = "lib/images/";
        // Without a librarian, a fixed gray file name is returned and no lookup is made.
        if (librarian == null) return imageName + "graynoattach.png";
        
		String suffix = "GrayNoAttach";

		hasLocalPng = librarian.isLocalAssessmentAvailable(
		      studentID, OnlineFileInfo.STUDENT_ASSESSMENT_PNG, colID );
		hasLocalWav = librarian.isLocalAssessmentAvailable(
		      studentID, OnlineFileInfo.STUDENT_ASSESSMENT_WAV, colID );

		// The non-short-circuit operators evaluate both sides, but the booleans are already
		// computed, so the result is the same.
		if (hasLocalPng | hasLocalWav) {
			if (hasLocalPng & !hasLocalWav)
			    suffix = "GreenPng";
			else
			if (!hasLocalPng & hasLocalWav)
			    suffix = "GreenWav";
			else
		    suffix = "GreenPngWav";
		} else 
        if (!librarian.isOnlineChecked()) {				
    		suffix = "GrayNoAttach";   		
		} 
		else {							  
			hasOnlinePng = librarian.isOnlineAssessmentAvailable(
			        studentID, OnlineFileInfo.STUDENT_ASSESSMENT_PNG, colID );
			hasOnlineWav = librarian.isOnlineAssessmentAvailable(
			        studentID, OnlineFileInfo.STUDENT_ASSESSMENT_WAV, colID );

			if (hasOnlinePng | hasOnlineWav) {
				if (hasOnlinePng & !hasOnlineWav)
				    suffix = "YellowPng";
				else
				if (!hasOnlinePng & hasOnlineWav)
				    suffix = "YellowWav";
				else
			    suffix = "YellowPngWav";
			}
		}

		return imageName + suffix + ".png";
	}


	public Component getTableCellRendererComponent( JTable table, Object value,
			  boolean isSelected, boolean hasFocus, int row, int col ) {		
		data.getRowAt(row);
		// The cell value must be a Long lesson ID; it is unboxed here, so a null value throws a
		// NullPointerException.
		String imageName = imageNameFor((Long)value);
		if ( imageName == null )
		    return null;

        ImageIcon iconPicture = new ImageIcon( imageName );
		JLabel label = new JLabel( iconPicture );
		label.setIconTextGap( 0 );
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setText(null);

		return label;
	}

}
