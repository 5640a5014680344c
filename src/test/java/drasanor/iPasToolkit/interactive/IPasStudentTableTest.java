/*
 * Checks how IPasStudentTable merges results and computes grades. table builds a student's table
 * from an assignment list whose lessons are all due ten days before today, and result builds a row
 * with a given completion time and grade, reusing the completion time as the attachment ID so that
 * a test can tell which source a merged value came from. The first test writes rows to a log file,
 * reads it back and merges it into a table that already holds a locked grade and an extension. The
 * second test computes overall grades for two students that share one grading scheme.
 */
package drasanor.iPasToolkit.interactive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drasanor.toolkit.Utils;

class IPasStudentTableTest
{
    static final long DAY = IPasStudentTableRow.MILLIS_PER_DAY;
    /**
     * Truncated to the start of today before going back ten days, so due dates fall on whole days
     * and late counts do not depend on the time of the run.
     */
    static final long DUE = Utils.truncateDate(System.currentTimeMillis()) - 10 * DAY;

    /** A table with one assignment per lesson, all due ten days ago. */
    static IPasStudentTable table(String id, long... lessons)
    {
        AssignmentList list = new AssignmentList();
        for (long lesson : lessons)
            list.addAssignment(new AssignmentItem(lesson, true, DUE - 5 * DAY, DUE, true, true, false));
        IPasStudentTable table = new IPasStudentTable(id);
        table.mergeAssignmentList(list);
        return table;
    }

    static IPasStudentTableRow result(long lesson, long completed, int grade)
    {
        IPasStudentTableRow row = new IPasStudentTableRow(lesson);
        row.gradeSummary.completionDateTime = completed;
        row.gradeSummary.grade = (byte) grade;
        // The attachment ID repeats the completion time, so, for example, DUE + DAY on the merged
        // row at 590 shows that it came from the log.
        row.gradeDetail.attachmentID = completed;
        return row;
    }

    @Test
    void studentLogUpdatesResultsButKeepsLockedGradeAndExtension(@TempDir File dir) throws Exception
    {
        // The stored record: lesson 1 turned in and regraded (locked) by the teacher, lesson 2 extended.
        IPasStudentTable stored = new IPasStudentTable();
        stored.addRow(result(1, DUE - DAY, 60));
        stored.addRow(new IPasStudentTableRow(2));
        // Setting the grade through the table model's grade column locks row 0 at 90, which the
        // later log result for lesson 1 must not change.
        stored.setValueAt(90, 0, IPasStudentTable.GRADE_COLUMN);
        stored.setValueAt(3, 1, IPasStudentTable.EXTENSION_COLUMN);
        IPasStudentTable table = table("AL7", 1, 2, 3);
        // The stored record is merged first, so the table holds the lock and the extension before
        // the log arrives.
        table.updateStudentInfo(stored);

        // readStudentLog takes the student ID from the part of the file name before the first dot,
        // as the check for AL7 below shows.
        File log = new File(dir, "AL7.123.log");
        try (DataOutputStream os = new DataOutputStream(new FileOutputStream(log)))
        {
            result(1, DUE, 40).writeToLogFile(os);
            result(2, DUE + DAY, 75).writeToLogFile(os);
            // A zero long after the last row ends the row list in the log.
            os.writeLong(0);
        }
        IPasStudentTable student = IPasStudentTable.readStudentLog(log.getPath());
        assertEquals("AL7", student.getIPasID());
        table.updateStudentInfo(student);

        IPasStudentTableRow locked = table.find(1), extended = table.find(2);
        assertEquals(90, locked.getGrade());
        assertTrue(locked.isLocked());
        // The locked row also keeps its own completion time, DUE - DAY, rather than the log's DUE.
        assertEquals(DUE - DAY, locked.getCompletionDateTime());
        assertEquals(75, extended.getGrade());
        assertEquals(DUE + DAY, extended.getAttachmentID());
        // The unlocked row takes the log's grade and attachment but keeps the extension of 3 set
        // on the stored record.
        assertEquals(3, extended.getExtension());
        assertEquals(3, table.getRowCount());
        // Lesson 3 had no result in either source, so it stays not completed while the row count
        // stays at three.
        assertTrue(!table.find(3).isCompleted());
    }

    @Test
    void overallGradeIsRecalculatedForEachStudentOfASharedScheme()
    {
        // Student 1: 80 on time, 90 two days late (-10), lesson 3 overdue and missing: 160 / 3.
        IPasStudentTable first = table("A", 1, 2, 3), second = table("B", 1);
        IPasStudentTable results = new IPasStudentTable();
        results.addRow(result(1, DUE - DAY, 80));
        // Completed two days and one hour after DUE; the expected 53 follows the -10 noted above
        // for two days late.
        results.addRow(result(2, DUE + 2 * DAY + 3600000, 90));
        first.updateStudentInfo(results);
        IPasStudentTable other = new IPasStudentTable();
        other.addRow(result(1, DUE, 70));
        second.updateStudentInfo(other);

        GradingScheme scheme = new GradingScheme();
        first.setGradingScheme(scheme);
        second.setGradingScheme(scheme);
        assertEquals(53, first.recalculateOverallGrade());
        // Student B has one lesson, turned in on the due date at 70, so the overall grade is 70.
        assertEquals(70, second.recalculateOverallGrade());
        // After B's recalculation to 70, A's scheme still reports 53, so each table's result is
        // kept apart although they were given one scheme object.
        assertEquals(53, first.getGradingScheme().grade);
    }
}
