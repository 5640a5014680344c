/*
 * Holds one student's record for one lesson: completion time and grade, detailed grading data,
 * teacher overrides for the student, and class settings for the assignment. From these it derives
 * due-date, overdue and attachment-name answers. Rows come from an assignment item, a lesson ID,
 * another row, a fixed 34-byte record, an evaluation, or two stream formats. The assignment file
 * pairs the summary with the student overrides, while the log file pairs it with the grade detail.
 * mergeBackupLogItem folds a log row into an existing row.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Date;

import drasanor.toolkit.Utils;

public class IPasStudentTableRow
{
    public static int GRADE_LOCKED = 1;
    public static int GRADE_NOT_LOCKED = 0;

    public static int METHOD_SOE = 2;

    public static int METHOD_STANDARD = 1;

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used to turn an extension in days into a
     * due-date offset.
     */
    public static long MILLIS_PER_DAY = 86400000L;

    /**
     * Length of the record written by toByteArray and read by decodeFromBytes: three longs (24
     * bytes) plus ten single bytes at offsets 16 to 25, so 34; it must change along with both
     * methods.
     */
    public static int rowByteSize()
    {
        return 34;
    }

    ClassModifier classModifier; // teacher managed parameters for this assignment

    String description;

    GradeDetailInfo gradeDetail; // detailed grade info for the lesson

    GradeSummaryInfo gradeSummary; // non-detailed grade info

    long instrumentID;

    long lessonID; // lesson ID from iPas system

    /**
     * Set true only by setValues(EvaluationDatFile); the lesson-description renderer shows such
     * rows in orange.
     */
    boolean setByEvaluation;

    StudentModifier studentModifier; // override params managed by teacher for this student

    /**
     * Starts a row for a new assignment: the lesson ID and class settings come from the assignment
     * item, and every grade field keeps its default.
     */
    public IPasStudentTableRow(AssignmentItem descriptorItem)
    {
        instrumentID = 0;
        gradeSummary = new GradeSummaryInfo();
        gradeDetail = new GradeDetailInfo();
        classModifier = new ClassModifier();
        studentModifier = new StudentModifier();
        description = "";
        setByEvaluation = false;

        lessonID = descriptorItem.lessonID;
        classModifier.setValues(descriptorItem);
    }

    /**
     * Rebuilds a row from a record laid out by toByteArray; fields outside that layout, such as
     * the class settings and description, keep their defaults.
     */
    public IPasStudentTableRow(byte[] data, int offset)
    {
        instrumentID = 0;
        gradeSummary = new GradeSummaryInfo();
        gradeDetail = new GradeDetailInfo();
        classModifier = new ClassModifier();
        studentModifier = new StudentModifier();
        description = "";
        setByEvaluation = false;

        decodeFromBytes(data, offset);
    }

    /**
     * The row gets its own holder objects from this(lessonID), which are then filled from the
     * other row through their setValues methods.
     */
    public IPasStudentTableRow(IPasStudentTableRow item)
    {
        this(item.lessonID);

        gradeSummary.setValues(item.gradeSummary);
        gradeDetail.setValues(item.gradeDetail);
        studentModifier.setValues(item.studentModifier);
        classModifier.setValue(item.classModifier);
        description = item.description;
    }

    public IPasStudentTableRow(long lessonID)
    {
        instrumentID = 0;
        gradeSummary = new GradeSummaryInfo();
        gradeDetail = new GradeDetailInfo();
        classModifier = new ClassModifier();
        studentModifier = new StudentModifier();
        description = "";
        setByEvaluation = false;

        this.lessonID = lessonID;
    }

    public boolean canAttachGraph()
    {
        return (classModifier.graph);
    }

    public boolean canAttachRecording()
    {
        return (classModifier.record);
    }

    /**
     * Reads one record in the form writeToLogFile writes: lesson ID, grade summary, grade detail.
     * A lesson ID of 0 marks the end and returns null without reading further, so callers loop
     * until null.
     */
    public static IPasStudentTableRow createFromLogFile(DataInputStream is) throws Exception
    {
        long lessonID = is.readLong();
        if (0 == lessonID)
            return null;

        IPasStudentTableRow item = new IPasStudentTableRow(lessonID);
        item.gradeSummary = new GradeSummaryInfo(is);
        item.gradeDetail = new GradeDetailInfo(is);
        return item;
    }

    /**
     * Reads the toByteArray layout in ByteBuffer's default big-endian order from the given offset;
     * data must hold at least rowByteSize() bytes from there.
     */
    private void decodeFromBytes(byte[] data, int offset)
    {
        ByteBuffer buf = ByteBuffer.wrap(data);
        buf.position(offset);

        lessonID = buf.getLong(); // offset 0

        gradeSummary.completionDateTime = buf.getLong(); // offset 8
        gradeSummary.grade = buf.get(); // offset 16

        gradeDetail.gradeMethod = buf.get(); // offset 17

        studentModifier.gradeLock = buf.get(); // offset 18
        studentModifier.extension = buf.get(); // offset 19

        gradeDetail.subGrade1 = buf.get(); // offset 20
        gradeDetail.subGrade2 = buf.get(); // offset 21
        gradeDetail.subGrade3 = buf.get(); // offset 22
        gradeDetail.subGrade4 = buf.get(); // offset 23

        gradeDetail.tempoFactor = buf.get(); // offset 24
        gradeDetail.timer = buf.get(); // offset 25

        gradeDetail.attachmentID = buf.getLong(); // offset 26
    }

    public long getAssignedDate()
    {
        return (classModifier.assignedDate);
    }

    public String getAssignedDateStr()
    {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        return dateFormat.format(new Date(getAssignedDate()));
    }

    public long getAttachmentID()
    {
        return (gradeDetail.attachmentID);
    }

    /**
     * Completion time passed through Utils.truncateDate, the form compared with due dates in
     * isCompletedPastDue and getOverdueDeduction.
     */
    public long getCompletionDate()
    {
        return Utils.truncateDate(getCompletionDateTime());
    }

    public long getCompletionDateTime()
    {
        return (gradeSummary.completionDateTime);
    }

    public String getDescription()
    {
        return (description);
    }

    public long getDueDate()
    {
        return (classModifier.dueDate);
    }

    /**
     * Due date pushed back by the extension in whole days; an extension of 3 adds 3 × 86400000 =
     * 259200000 ms.
     */
    public long getExtendedDueDate()
    {
        return (getDueDate() + ((long) getExtension() * MILLIS_PER_DAY));
    }

    public int getExtension()
    {
        return (studentModifier.extension);
    }

    public int getGrade()
    {
        return (gradeSummary.grade);
    }

    public String getInstrument()
    {
        return (gradeDetail.instrument);
    }

    public long getLessonID()
    {
        return (lessonID);
    }

    /**
     * The scheme gets the extended due date, the truncated completion date and the raw grade, and
     * decides the points to subtract.
     */
    public int getOverdueDeduction(GradingScheme gradingScheme)
    {
        return (gradingScheme.calcOverdueDeduction(getExtendedDueDate(), getCompletionDate(), getGrade()));
    }

    public String getSubGradeInfo(int index)
    {
        return (gradeDetail.getSubGradeStr(index));
    }

    public int getTempoFactor()
    {
        return (gradeDetail.tempoFactor);
    }

    public int getTimer()
    {
        return (gradeDetail.timer);
    }

    /**
     * Compares the class assignment date with today's value from Utils.truncateDate; the
     * description renderer greys out rows where this is true.
     */
    public boolean hasFutureAssignmentDate()
    {
        return (getAssignedDate() > Utils.truncateDate(System.currentTimeMillis()));
    }

    public boolean isCompleted()
    {
        return (gradeSummary.isCompleted());
    }

    public boolean isCompletedPastDue()
    { // return true if completed after the extended due date
        if (false == isCompleted())
            return false;

        return (getCompletionDate() > getExtendedDueDate());
    }

    /**
     * Empty means nothing student-specific is stored: no completion, no grade lock and no
     * extension days.
     */
    public boolean isEmpty()
    {
        return (false == gradeSummary.isCompleted() && false == studentModifier.isLocked()
            && 0 == studentModifier.extension);
    }

    public boolean isExtended()
    {
        return (getExtension() > 0);
    }

    public boolean isLocked()
    {
        return studentModifier.isLocked();
    }

    public boolean isOverdue()
    {  // always uses current date to determine if overdue
        return (Utils.truncateDate(System.currentTimeMillis()) > getExtendedDueDate());
    }

    public boolean isRedoable()
    {
        return (classModifier.redoable);
    }

    public boolean isSetByEvaluation()
    {
        return (setByEvaluation);
    }

    /**
     * Name is the attachment ID in lowercase hex, a dot, the student ID and ".png"; ID 255 and
     * student "s1" give "ff.s1.png". Returns null when the ID is 0, the assignment is redoable or
     * graphs are not allowed.
     */
    public String makePngAttachmentName(String studentID)
    {
        long attachmentID;
        attachmentID = gradeDetail.attachmentID;

        if (0 == attachmentID | classModifier.redoable // no graph name for redoable assignments
            | false == classModifier.graph)
            return null;

        StringBuffer buf = new StringBuffer();
        buf.append(Long.toHexString(attachmentID));
        buf.append('.');
        buf.append(studentID);
        buf.append(".png");
        return buf.toString();
    }

    /**
     * Same naming as makePngAttachmentName with ".wav", gated on recordings being allowed instead
     * of graphs.
     */
    public String makeWavAttachmentName(String studentID)
    {
        long attachmentID;
        attachmentID = gradeDetail.attachmentID;

        if (0 == attachmentID | classModifier.redoable // no recording name for redoable assignments
            | false == classModifier.record)
            return null;

        StringBuffer buf = new StringBuffer();
        buf.append(Long.toHexString(attachmentID));
        buf.append('.');
        buf.append(studentID);
        buf.append(".wav");
        return buf.toString();
    }

    /**
     * The guards run in order: nothing changes for a missing or uncompleted backup item, for a
     * locked row, or when the backup completion falls before the assignment date.
     */
    public void mergeBackupLogItem(IPasStudentTableRow backItem)
    {
        if (null == backItem) // nothing to merge
            return;
        if (isLocked()) // locked grades are not changed by the backup log
            return;
        if (false == backItem.isCompleted()) // nothing to merge
            return;
        if (backItem.getCompletionDate() < getAssignedDate()) // backup item predates the assignment
            return;

        // An uncompleted row takes the backup summary whole; its completion time then equals the
        // backup's, so the detail step below also runs if this row has no detail yet.
        if (false == isCompleted())
        {
            gradeSummary.setValues(backItem.gradeSummary); // copy completion info from backup log
        }

        // at this point, both this and backItem are completed
        if (getCompletionDateTime() == backItem.getCompletionDateTime() && false == gradeDetail.hasDetail())
        {
            // Detail is taken only when both rows record the same completion moment, so a row
            // completed at another time keeps its own detail.
            gradeDetail.setValues(backItem.gradeDetail);
        }

        if (isRedoable()) // redoable assignments drop the attachment
        {
            gradeDetail.attachmentID = 0;
        }
    }

    /**
     * Reads one record in the form writeToAsnFile writes: lesson ID, grade summary, student
     * overrides. ID 0 ends a student's records and yields null, which is how LessonList.buildTop10
     * stops its loop.
     */
    public static IPasStudentTableRow readFromAsnFile(DataInputStream is) throws IOException
    {
        long lessonID = is.readLong();
        if (0 == lessonID)
            return null;

        IPasStudentTableRow item = new IPasStudentTableRow(lessonID);
        item.gradeSummary = new GradeSummaryInfo(is);
        item.studentModifier = new StudentModifier(is);
        return item;
    }

    public void setDescription(LessonList lessonDesc)
    {
        description = lessonDesc.findDescription(lessonID);
    }

    /**
     * Keeps only the low byte via Integer.byteValue, so 300 is stored as 44, and returns that
     * stored byte widened to int.
     */
    public int setTimer(int timer)
    {
        return (gradeDetail.timer = new Integer(timer).byteValue());
    }

    /**
     * Replaces lesson, instrument, summary and detail from the evaluation; class settings and
     * student overrides are left as they were.
     */
    public void setValues(EvaluationDatFile evaluation)
    {
        lessonID = evaluation.lessonID;
        instrumentID = evaluation.instrumentID;
        gradeSummary.setValues(evaluation);
        gradeDetail.setValues(evaluation);

        setByEvaluation = true;
    }

    /**
     * Every offset here must match decodeFromBytes; class settings, description and instrument ID
     * are not part of the record.
     */
    public byte[] toByteArray()
    {
        ByteBuffer buf = ByteBuffer.allocate(rowByteSize());

        buf.putLong(lessonID); // offset 0

        buf.putLong(gradeSummary.completionDateTime); // offset 8
        buf.put(gradeSummary.grade); // offset 16

        buf.put(gradeDetail.gradeMethod); // offset 17

        buf.put(studentModifier.gradeLock); // offset 18

        buf.put(studentModifier.extension); // offset 19

        buf.put(gradeDetail.subGrade1); // offset 20
        buf.put(gradeDetail.subGrade2); // offset 21
        buf.put(gradeDetail.subGrade3); // offset 22
        buf.put(gradeDetail.subGrade4); // offset 23
        buf.put(gradeDetail.tempoFactor); // offset 24
        buf.put(gradeDetail.timer); // offset 25

        buf.putLong(gradeDetail.attachmentID); // offset 26

        return buf.array();
    }

    /**
     * With no deduction this falls back to toString(). Otherwise the reduced grade is floored at
     * zero, so grade 80 with deduction 90 ends in "(80-90) 0".
     */
    public String toString(GradingScheme gradingScheme)
    {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        int deduction = getOverdueDeduction(gradingScheme);

        if (0 == deduction)
            return toString();

        int newGrade = getGrade() - deduction;
        if (newGrade < 0)
            newGrade = 0;
        StringBuffer buf = new StringBuffer();
        buf.append(getDescription());
        buf.append(" Due:");
        buf.append(dateFormat.format(new Date(getDueDate())));
        buf.append(" Done:");
        buf.append(dateFormat.format(new Date(getCompletionDate())));
        buf.append(" Overdue Deduction:");
        buf.append(deduction);
        buf.append(" Grade:");
        buf.append("(").append(getGrade()).append("-").append(deduction).append(")").append(' ');
        buf.append(newGrade);
        return (buf.toString());
    }

    public String toString()
    {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        StringBuffer buf = new StringBuffer();
        buf.append(getDescription());
        buf.append(" Due:");
        buf.append(dateFormat.format(new Date(getDueDate())));
        buf.append(" Done:");
        buf.append(dateFormat.format(new Date(getCompletionDate())));
        buf.append(" Grade:");
        buf.append(getGrade());
        return (buf.toString());
    }

    public void writeToAsnFile(DataOutputStream os) throws IOException
    {
        os.writeLong(lessonID);
        gradeSummary.write(os);
        studentModifier.write(os);
    }

    /**
     * No end marker is written here; readers stop at a lesson ID of 0.
     */
    public void writeToLogFile(DataOutputStream os) throws Exception
    {
        os.writeLong(lessonID);
        gradeSummary.write(os);
        gradeDetail.write(os);
    }
}
