/*
 * Paints one student's row of assignment badges into a table cell. The overall grade sits at the
 * left, followed by one 16-pixel slot per assignment on the current icon page. The constructor
 * captures the page, the slots per page, the librarian and the assignment list from the
 * descriptor. paintIcon finds the student's row for each assignment and hands it to drawRowStatus,
 * which picks the badge fill from where the attachment files are and draws the adjusted grade in
 * black or red.
 */
package pymo.iPasDBTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

import pymo.descriptors.IPasDescriptor;

import drasanor.iPasToolkit.interactive.AssignmentList;
import drasanor.iPasToolkit.interactive.GradingScheme;
import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasStudentTable;
import drasanor.iPasToolkit.interactive.IPasStudentTableRow;
import drasanor.iPasToolkit.interactive.OnlineFileInfo;

public class IPasMainTableIcon extends ImageIcon {
	IPasStudentTable		data = null;
	Color					backColor;
	int						iconsPerPage = 0;
	int						iconPageView = 0;
	IPasLibrarian			librarian;
	AssignmentList			assignments;

/**
 * Builds the IPasMainTableIcon class
 */
public IPasMainTableIcon() {
	}

/**
 * Builds the IPasMainTableIcon class
 */
public IPasMainTableIcon(IPasStudentTable data, IPasDescriptor descriptor, Color backColor, Rectangle r) {
	this.data = data;
	this.iconPageView = descriptor.getIconViewPage();
	this.backColor = backColor;
	// One 16-pixel slot is held back for the overall grade, so a 200-pixel cell gives 200/16 - 1 =
	// 11 assignment slots.
	this.iconsPerPage = (r.width / 16) - 1;
	this.librarian = descriptor.getIPasFileLibrarian();
	this.assignments = descriptor.getAssignmentList();
	}

/**
 * Draws the grade in the icon 
 */
private void drawGrade(Graphics g, int grade) {
	// Draw Grade
	int	xOffset;
	String gradeStr;
	if (grade == -1)
		gradeStr = "-";
	else
		gradeStr = grade + "";
	// Shifts short strings right and three-character strings left to keep the text near the badge
	// centre: "7" draws at x 7, "100" at x 2.
	xOffset = 0;
	if (gradeStr.length() == 1)
		xOffset = 2;
	if (gradeStr.length() == 2)
		xOffset = 0;
	if (gradeStr.length() == 3)
		xOffset = -3;
	g.setColor(Color.black);
	g.drawString(gradeStr, 5 + xOffset, 12);
	}

/**
 * Draw a rounded rectangle filled with a particular color
 */
private void drawBadge(Graphics g, int x, Color fillColor) {
	if (fillColor != null) {
		g.setColor(fillColor);
		// The badge spans x-4 to x+12, a 16-pixel square with 8-pixel rounded corners.
		g.fillRoundRect(x-4, 0, 16, 16, 8, 8);
		}
	g.setColor(Color.gray);
	g.drawRoundRect(x-4, 0, 16, 16, 8, 8);
	}

/**
 * Draw the status of the current assignment, ie has a recording, on-line, valid grade, etc.
 */
private void drawRowStatus(Graphics g, int x, IPasStudentTableRow item) {
	// Draw attachment status badge
	if ((!item.canAttachGraph() && !item.canAttachRecording()) | item.getAttachmentID() == 0)
		drawBadge(g, x, Color.white);
	else
	if (librarian.isLocalAssessmentAvailable(data.getIPasID(), OnlineFileInfo.STUDENT_ASSESSMENT_WAV, item.getAttachmentID()))
		drawBadge(g, x, Color.green);
	else
	if (librarian.isLocalAssessmentAvailable(data.getIPasID(), OnlineFileInfo.STUDENT_ASSESSMENT_PNG, item.getAttachmentID()))
		drawBadge(g, x, Color.green);
	else
	if (librarian.isOnlineAssessmentAvailable(data.getIPasID(), OnlineFileInfo.STUDENT_ASSESSMENT_WAV, item.getAttachmentID()))
		drawBadge(g, x, Color.yellow);
	else
	if (librarian.isOnlineAssessmentAvailable(data.getIPasID(), OnlineFileInfo.STUDENT_ASSESSMENT_PNG, item.getAttachmentID()))
		drawBadge(g, x, Color.yellow);
	else
		drawBadge(g, x, Color.lightGray);

	// Draw Lines
	boolean completed = item.isCompleted();			// Is assignment completed?
	boolean donePastDue = item.isCompletedPastDue();// Was assignment completed after due date?
	boolean overdue = item.isOverdue();				// Is it overdue?

	// color possiblities
	boolean black = true;
	// An assignment that is neither done nor overdue shows only a gray dash and no grade.
	if (!completed && !overdue)
		{g.setColor(Color.gray); g.drawLine(x, 8, x+8, 8); return;}	// not completed and not overdue
	if (!completed && !donePastDue && !overdue)
		black = true;
	if (!completed && !donePastDue && overdue)
		black = false;				// not done and overdue
	if (completed && !donePastDue && !overdue)
		black = true;				// done and not overdue
	if (completed && !donePastDue && overdue)
		black = true;
	if (completed && donePastDue && !overdue)
		black = false;				// done late
	if (completed && donePastDue && overdue)
		black = false;				// done late

	// Red marks work that is overdue and not done, or done after its due date; everything else
	// draws in black.
	if (black)
		g.setColor(Color.black);
	else
		g.setColor(Color.red);

	int grade = item.getGrade();
	GradingScheme scheme = data.getGradingScheme();
	// Average schemes subtract the overdue deduction from the raw grade. Merit schemes give 0
	// below meritPassScore and otherwise meritPassPoints less the deduction. With a pass score of
	// 70, 10 points and a deduction of 2, a grade of 85 shows as 8.
	if (scheme.gradeStyle == GradingScheme.GRADE_STYLE_AVERAGE)
		grade = grade - item.getOverdueDeduction(scheme);
	else {
		if (grade < scheme.meritPassScore)
			grade = 0;
		else
			grade = scheme.meritPassPoints - item.getOverdueDeduction(scheme);
		}
				
	// Draw Student Grade
	String gradeStr = new Integer(grade).toString();
	int xOffset = 0;
	if (gradeStr.length() == 1)
		xOffset = 2;
	if (gradeStr.length() == 2)
		xOffset = 0;
	if (gradeStr.length() == 3)
		xOffset = -3;
	g.drawString(gradeStr, x + xOffset, 12);
	}

/**
 * Triggered to paint the icon in the table cell
 */
public void paintIcon(Component c, Graphics g, int x, int y) {
	if (data == null)
		return;

	// Fills the clip area from the origin and ignores x and y.
	Rectangle r = g.getClipBounds();
	g.setColor(backColor);
	g.fillRect(0, 0, r.width, r.height);
	g.setFont(new Font("Dialog", 0, 9));

	int xCellWidth = 16;

	int xPos = xCellWidth + xCellWidth/2;

	// With 11 slots per page, page 2 covers assignments 22 to 32, clipped to the assignment count.
	int start = iconPageView * iconsPerPage;
	int stop = Math.min(start + iconsPerPage, assignments.assignmentCount());
	for (int i = start; i < stop; i++) {
		long id = assignments.assignmentAt(i).lessonID;
		IPasStudentTableRow row = data.find(id);
		// An assignment the student has no row for leaves an empty slot, but xPos still advances
		// so columns line up across students.
		if (row != null)
			drawRowStatus(g, xPos, row);
		xPos += xCellWidth;
		}
	
	drawGrade(g, data.getGradingScheme().grade);
	}
}
