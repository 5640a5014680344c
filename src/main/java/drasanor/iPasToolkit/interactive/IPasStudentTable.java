package drasanor.iPasToolkit.interactive;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * One student's iPAS results: a table model with one IPasStudentTableRow per lesson, plus the
 * student's iPAS ID, password and the grading scheme that rates the rows.
 */
public class IPasStudentTable extends AbstractTableModel
{
    // Column indexes; COMPLETED_COLUMN and ATTACHMENT_COLUMN are read by renderers and components.
    static final int LESSON_COLUMN = 0;
    static final int ASSIGNED_COLUMN = 1;
    static final int DUE_COLUMN = 2;
    public static final int COMPLETED_COLUMN = 3;
    static final int GRADE_COLUMN = 4;
    static final int EXTENSION_COLUMN = 5;
    public static final int ATTACHMENT_COLUMN = 6;

    private static final String[] COLUMN_NAMES = { "Lesson", "Assigned", "Due", "Completed", "Grade", "Ext.", "Detail" };
    private static final int[] COLUMN_WIDTHS = { 250, 70, 70, 70, 50, 40, 50 };

    /**
     * Students only view their results: future lessons read "(To Be Assigned)" and no cell is
     * editable. The default mode (0) is the teacher's.
     */
    public static final int STUDENT_EDIT = 1;

    private Vector<IPasStudentTableRow> rows = new Vector<IPasStudentTableRow>();
    private String iPasID;
    private String password;
    private GradingScheme gradingScheme = new GradingScheme();
    private int editMode = 0;

    public IPasStudentTable()
    {
        this("", "");
    }

    public IPasStudentTable(String iPasID)
    {
        this(iPasID, "");
    }

    public IPasStudentTable(String iPasID, String password)
    {
        this.iPasID = iPasID;
        this.password = password;
    }

    /**
     * Reads a student log downloaded from the school account. Only the rows are in the file; the
     * student ID is the name's first part, as in "<studentID>.<sn>.log".
     */
    public static IPasStudentTable readStudentLog(String fileName) throws Exception
    {
        String name = new File(fileName).getName();
        // "s12.ab.log" gives student ID "s12". A name without a dot throws
        // StringIndexOutOfBoundsException.
        IPasStudentTable table = new IPasStudentTable(name.substring(0, name.indexOf('.')));
        DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
        try
        {
            IPasStudentTableRow row;
            // Rows are read until createFromLogFile returns null. The stream is closed even when a
            // read fails.
            while ((row = IPasStudentTableRow.createFromLogFile(is)) != null)
                table.addRow(row);
        }
        finally
        {
            is.close();
        }
        return table;
    }

    /**
     * Installs this model and the package's renderers on the table; the librarian (null when
     * printing) tells the detail column which attachments are at hand.
     */
    public void setTable(JTable table, IPasLibrarian librarian, GradingScheme gradingScheme)
    {
        setGradingScheme(gradingScheme);
        table.setModel(this);

        // Renderers and COLUMN_WIDTHS follow the column indexes above. Reordering columns needs
        // all three changed together.
        TableCellRenderer[] renderers = { new LessonDescCellRenderer(this), new IPasDateCellRenderer(),
            new DueDateCellRenderer(), new IPasDateCellRenderer(), new GradeCellRenderer(this),
            new ExtensionCellRenderer(this), new DetailIconCellRenderer(this, librarian) };
        for (int i = 0; i < renderers.length; i++)
        {
            table.getColumnModel().getColumn(i).setCellRenderer(renderers[i]);
            table.getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTHS[i]);
        }
    }

    public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }

    /**
     * Under merit grading the grade column shows grade and points, e.g. 100|5.
     */
    public String getColumnName(int column)
    {
        if (column == GRADE_COLUMN && gradingScheme.gradeStyle == GradingScheme.GRADE_STYLE_MERIT)
            return "Grd|Pt";
        return COLUMN_NAMES[column];
    }

    public Class<?> getColumnClass(int column)
    {
        if (column == LESSON_COLUMN)
            return String.class;
        if (column == GRADE_COLUMN || column == EXTENSION_COLUMN)
            return Integer.class;
        if (column == ATTACHMENT_COLUMN)
            return Long.class;
        return Date.class;
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public IPasStudentTableRow getRowAt(int index)
    {
        return rows.elementAt(index);
    }

    /**
     * Dates of 0 stand for none; the date renderers leave them blank.
     */
    public Object getValueAt(int rowIndex, int column)
    {
        IPasStudentTableRow row = getRowAt(rowIndex);
        switch (column)
        {
            case LESSON_COLUMN: return row.getDescription();
            case ASSIGNED_COLUMN: return new Date(row.getAssignedDate());
            case DUE_COLUMN: return new Date(row.getDueDate());
            case COMPLETED_COLUMN: return new Date(row.getCompletionDateTime());
            case GRADE_COLUMN: return Integer.valueOf(row.getGrade());
            case EXTENSION_COLUMN: return Integer.valueOf(row.getExtension());
            // Any column past EXTENSION_COLUMN lands here.
            default: return Long.valueOf(row.getAttachmentID()); // the detail column's icons
        }
    }

    /**
     * The teacher may extend any lesson, and may change a turned-in grade.
     */
    public boolean isCellEditable(int rowIndex, int column)
    {
        if (editMode == STUDENT_EDIT)
            return false;
        // A grade can be changed only on a completed row.
        return column == EXTENSION_COLUMN || (column == GRADE_COLUMN && getRowAt(rowIndex).isCompleted());
    }

    /**
     * A grade the teacher sets is locked, so later student logs do not replace it. An emptied
     * cell arrives as null and counts as 0.
     */
    public void setValueAt(Object value, int rowIndex, int column)
    {
        IPasStudentTableRow row = getRowAt(rowIndex);
        // byteValue keeps the low 8 bits: 300 becomes 44 and 200 becomes -56.
        byte number = value == null ? 0 : ((Number) value).byteValue();
        if (column == EXTENSION_COLUMN)
            row.studentModifier.extension = number;
        else if (column == GRADE_COLUMN)
        {
            row.gradeSummary.grade = number;
            row.studentModifier.gradeLock = (byte) IPasStudentTableRow.GRADE_LOCKED;
        }
        fireTableRowsUpdated(rowIndex, rowIndex); // an extension also recolours the grade
    }

    public void addRow(IPasStudentTableRow row)
    {
        rows.addElement(row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void removeRow(int index)
    {
        rows.removeElementAt(index);
        fireTableRowsDeleted(index, index);
    }

    public void removeAllRows()
    {
        rows.removeAllElements();
        fireTableDataChanged();
    }

    public IPasStudentTableRow find(long lessonID)
    {
        for (IPasStudentTableRow row : rows)
            if (row.getLessonID() == lessonID)
                return row;
        return null;
    }

    /**
     * Adds a row for each new assignment and refreshes the dates and options of existing ones.
     */
    public void mergeAssignmentList(AssignmentList assignments)
    {
        for (int i = 0; i < assignments.assignmentCount(); i++)
        {
            AssignmentItem item = assignments.assignmentAt(i);
            IPasStudentTableRow row = find(item.lessonID);
            if (row == null)
                addRow(new IPasStudentTableRow(item));
            else
                row.classModifier.setValues(item);
        }
    }

    /**
     * Merges stored rows or a student's log into this table by lesson. A newer completion
     * replaces the results unless the teacher locked the grade; the lock and extension come
     * only from a source that has them, so a log (which has none) keeps the teacher's. Rows for
     * lessons not in this table are added.
     */
    public void updateStudentInfo(IPasStudentTable other)
    {
        for (int i = 0; i < other.getRowCount(); i++)
        {
            IPasStudentTableRow source = other.getRowAt(i);
            IPasStudentTableRow row = find(source.getLessonID());
            if (row == null)
            {
                addRow(new IPasStudentTableRow(source));
                continue;
            }
            // The completion time must be strictly newer; an equal time keeps the existing
            // results.
            if (!row.isLocked() && source.isCompleted() && source.getCompletionDateTime() > row.getCompletionDateTime())
            {
                row.gradeSummary.setValues(source.gradeSummary);
                row.gradeDetail.setValues(source.gradeDetail);
            }
            // The whole modifier is copied, extension and lock together.
            if (source.isLocked() || source.isExtended())
                row.studentModifier.setValues(source.studentModifier);
        }
        // One change event covers the updates, besides the insert events that addRow fires for new
        // rows.
        fireTableDataChanged();
    }

    public void mergeLessonDescriptions(LessonList lessons)
    {
        for (IPasStudentTableRow row : rows)
            row.setDescription(lessons);
        fireTableDataChanged();
    }

    /**
     * Orders the lessons by due date.
     */
    public void sort()
    {
        // The sort is stable, so rows with the same due date keep their order. Rows with no due
        // date (0) come first.
        rows.sort(Comparator.comparingLong(IPasStudentTableRow::getDueDate));
        fireTableDataChanged();
    }

    public int recalculateOverallGrade()
    {
        return gradingScheme.recalcOverallGrade(this);
    }

    /**
     * One scheme is shared by all students of a class and holds the last student's overall
     * grade, so it is recalculated for this student before anyone reads it.
     */
    public GradingScheme getGradingScheme()
    {
        recalculateOverallGrade();
        return gradingScheme;
    }

    public void setGradingScheme(GradingScheme gradingScheme)
    {
        this.gradingScheme = gradingScheme;
    }

    public String getIPasID()
    {
        return iPasID;
    }

    public void setIPasID(String iPasID)
    {
        this.iPasID = iPasID;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public int getEditMode()
    {
        return editMode;
    }

    public void setEditMode(int editMode)
    {
        this.editMode = editMode;
    }
}
