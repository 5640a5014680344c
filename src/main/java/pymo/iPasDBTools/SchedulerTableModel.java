/*
 * Holds one row per lesson in the descriptor's lesson list and lays the descriptor's assignment
 * items over those rows, matched by lesson ID. The constructor builds the rows and installs the
 * model in the given JTable with column widths and date editors and renderers. It then loads the
 * assignments and records which rows started out assigned. Cell edits toggle the row flags and
 * keep Redo exclusive with Record and Graph whenever one of them is turned on. Assign toggles,
 * flag edits and assign-date edits keep the due date no earlier than the assign date. Every edit
 * sets the flag read by hasChanged, and updateDescriptor writes the assigned rows back.
 */
package pymo.iPasDBTools;

import java.awt.Frame;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import pymo.descriptors.IPasDescriptor;
import pymo.tableCellEditors.DateChooserCellEditor;

import drasanor.iPasToolkit.interactive.AssignmentItem;
import drasanor.iPasToolkit.interactive.LessonList;
import drasanor.toolkit.Utils;

public class SchedulerTableModel extends AbstractTableModel {

  /**
   * Column indices used by SchedulerDateCellRenderer and by every if-chain below. They must stay 0
   * to 7 to match getColumnCount and the width, name and class methods.
   */
  public static int SERIES_COLUMN = 0;
  public static int LESSON_COLUMN = 1;
  public static int ASSIGN_COLUMN = 2;
  public static int ASSIGN_DATE_COLUMN = 3;
  public static int DUE_DATE_COLUMN = 4;
  public static int REDOABLE_COLUMN = 5;
  public static int RECORD_COLUMN = 6;
  public static int GRAPH_COLUMN = 7;

  // The table rows, one per lesson
  private Vector rows = new Vector();

  /**
   * Set by every setValueAt call, even a cancelled one, and by resetAllAssignments when it clears
   * a row. It is never cleared, so an edit that is toggled back still triggers the save prompt.
   */
  private boolean changed = false;
  private Frame parentFrame;
  /**
   * Lets checkRecordOveruse show its notice at most once per model.
   */
  private boolean overuseWarned = false;

  /**
   * We need to remember whether the assignment flags were on when model was
   * created.  It's the only way we can really tell if we should prompt
   * for confirmation on the next "unassign".
   */
  private boolean[] assignedFlags;

  // Loads a table with the data provided by the descriptor.
  public SchedulerTableModel(Frame frame,
                             JTable table,
                             IPasDescriptor descriptor) {
    this.parentFrame = frame;

    // Go get our lessons
    LessonList lessonList = descriptor.getIPasFileLibrarian().getLessonList();

    // First load the lessons from the lesson list item
    int len = lessonList.size();
    // Rows follow the lesson list's order at build time; SchedulerTableModelRow copies series,
    // description and ID from each item.
    for(int i = 0; i < len; i++) {
      addRow( new SchedulerTableModelRow(lessonList.itemAt(i)) );
    }
    // Set the model in the table
    table.setModel(this);

    // Set the column widths and date editors
    for(int i = 0; i < getColumnCount(); i++) {
      // Once setModel is called, JTable creates columns from this model by default, so columns 0
      // to 7 exist here.
      TableColumn tableColumn = table.getColumnModel().getColumn(i);
      tableColumn.setPreferredWidth(getColumnWidth(i));
      // Both date columns get a date chooser editor and the renderer that blanks a zero date and
      // grays unassigned rows.
      if (i == DUE_DATE_COLUMN) {
        tableColumn.setCellEditor(new DateChooserCellEditor());
        tableColumn.setCellRenderer(new SchedulerDateCellRenderer());
      }
      if (i == ASSIGN_DATE_COLUMN) {
        tableColumn.setCellEditor(new DateChooserCellEditor());
        tableColumn.setCellRenderer(new SchedulerDateCellRenderer());
      }
    }

    // Now apply all assignments on the descriptor
    loadAssignments(descriptor);
  }


  /* -------------------- Private Setup Methods -------------------- */

  private void loadAssignments(IPasDescriptor descriptor) {
    // Each descriptor item is matched to a row by lesson ID. Items whose lesson is not in the list
    // are skipped, and when several items share an ID the last one's values win. assignedFlags
    // records which rows started out assigned, so setValueAt asks for confirmation only when
    // unassigning those.
    int len = descriptor.getItemCount();
    assignedFlags = new boolean[getRowCount()]; // Are all false by default.
    for(int i = 0; i < len; i++) {
      AssignmentItem item = descriptor.descriptorItemAt(i);
      int index = findRowIndexByLessonId(item.lessonID);
      if ( index != -1 ) {
        assignedFlags[index] = true; // Assigned already on startup
        SchedulerTableModelRow row = rowAt(index);
        row.assigned = true;
        row.dueDate = item.dueDate;
        row.assignDate = item.assignDate;
        row.record = item.record;
        row.graph = item.graph;
        row.redoable = item.redoable;
      }
    }
  }

  /**
   * Used by Redo, Record and Graph edits. A row with no assign date gets today's truncated date
   * and is assigned automatically; then the due date is raised to at least the assign date.
   * Example: a row with assignDate 0 and dueDate 0 ends with both set to today, while a row that
   * already has an assign date keeps it.
   */
  private void initializeDates(int rowIndex) {
    SchedulerTableModelRow row = rowAt(rowIndex);
    if ( row.assignDate == 0 ) {
      row.assignDate = Utils.truncateDate(System.currentTimeMillis());
      row.assigned = true; // Autoassign
      this.fireTableCellUpdated(rowIndex, ASSIGN_COLUMN);
    }
    if (row.dueDate < row.assignDate) {
      row.dueDate = row.assignDate;
      this.fireTableCellUpdated(rowIndex, DUE_DATE_COLUMN);
    }
  }

  /**
   * Returns true only for Yes; No or closing the prompt keeps the assignment.
   */
  private boolean confirmRemoveAssignment(String asnName) {
    int rslt = JOptionPane.showConfirmDialog(parentFrame,
        "You are removing an assignment from the existing class schedule.\n"
        + "If any students have turned in results for this assignment, the results\n"
        + "will be deleted from their student record.\n\n"
        + "Assignment:  " + asnName + "\n"
        + "Okay to remove this assignment from the class schedule?",
        "iPAS Librarian Notice",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);
    return (rslt == JOptionPane.YES_OPTION);
  }


/* -------------------- Private Utility Methods -------------------- */

  /**
   * Add a row to the table model
   */
  private void addRow(SchedulerTableModelRow row) {
    rows.addElement(row);
  }
  /**
   * Find the index of the row with the given lesson ID
   */
  private int findRowIndexByLessonId(long lessonID) {

    // Search for the matching row
    for(int i = 0; i < rows.size(); i++ ) {
      SchedulerTableModelRow row = rowAt(i);
      // The first row with the ID is returned; -1 means no lesson in the list has it.
      if(row.id == lessonID) return i;
    }
    // Failure if we get here
    return -1;
  }
  /**
   * Easy access to specific rows
   */
  public SchedulerTableModelRow rowAt(int index) {
    return (SchedulerTableModelRow)rows.elementAt(index);
  }

  public int getColumnCount() {
    return 8;
  }
  public int getRowCount() {
    return rows.size();
  }
  /**
   * Reading the Assign cell also reports both date cells of the row as updated, so they are
   * repainted with the gray or black that follows the assigned flag. Unset dates come back as a
   * Timestamp of 0, which the date renderer shows blank.
   */
  public Object getValueAt(int rowIndex, int columnIndex){
    SchedulerTableModelRow row = rowAt(rowIndex);
    if (columnIndex == ASSIGN_COLUMN )
      {
      fireTableCellUpdated(rowIndex, DUE_DATE_COLUMN);
      fireTableCellUpdated(rowIndex, ASSIGN_DATE_COLUMN);
      return new Boolean(row.assigned);
      }
    else if (columnIndex == GRAPH_COLUMN   ) return new Boolean(row.graph);
    else if (columnIndex == REDOABLE_COLUMN) return new Boolean(row.redoable);
    else if (columnIndex == RECORD_COLUMN  ) return new Boolean(row.record);
    else if (columnIndex == SERIES_COLUMN  ) return row.series;
    else if (columnIndex == LESSON_COLUMN  ) return row.lessonDesc;
    else if (columnIndex == DUE_DATE_COLUMN  ) {
       return new Timestamp(row.dueDate);
    } else if (columnIndex == ASSIGN_DATE_COLUMN  ) {
       return new Timestamp(row.assignDate);
    } else {
      return null;
    }
  }
  /**
   * Boolean columns toggle the row's flag and do not read value; the date columns expect the
   * Timestamp produced by the date chooser editor.
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex){
    changed = true; // Set even if the value did not really change
    SchedulerTableModelRow row = rowAt(rowIndex);
    if (columnIndex == ASSIGN_COLUMN ) {
      // Unassigning a previously assigned item?
      if ( row.assigned && assignedFlags[rowIndex] ) {
        if ( ! confirmRemoveAssignment(row.lessonDesc) ) return; // Cancelled
      }
      row.assigned = ! row.assigned;
      // Apply trivial dates on assignment
      if (row.assigned) {
        // Example: a row with assignDate 0 and dueDate 0 gets today for both. A future assign date
        // is kept, and a due date before it is raised to it. Unassigning keeps the dates.
        long today = Utils.truncateDate(System.currentTimeMillis());
        if ( row.assignDate < today ) row.assignDate = today;
        if ( row.dueDate < row.assignDate ) row.dueDate = row.assignDate;
      }
    } if ( columnIndex == REDOABLE_COLUMN ){
      // Turning Redo on clears Graph and Record and may assign the row through initializeDates;
      // turning it off touches nothing else.
      row.redoable = !row.redoable;
      if (row.redoable) {
        row.graph = false;
        row.record = false;
        this.fireTableCellUpdated(rowIndex, GRAPH_COLUMN);
        this.fireTableCellUpdated(rowIndex, RECORD_COLUMN);
        initializeDates(rowIndex);
      }
    } else if ( columnIndex == RECORD_COLUMN ){
      // Turning Record on clears Redo and may trigger the overuse notice. initializeDates runs
      // whether Record was turned on or off.
      row.record = !row.record;
      if (row.record) {
        row.redoable = false;
        checkRecordOveruse();
      }
      this.fireTableCellUpdated(rowIndex, REDOABLE_COLUMN);
      initializeDates(rowIndex);
    } else if ( columnIndex == GRAPH_COLUMN ){
      // Turning Graph on clears Redo; as with Record, initializeDates runs in both directions.
      row.graph = !row.graph;
      if (row.graph) {
        row.redoable = false;
      }
      this.fireTableCellUpdated(rowIndex, REDOABLE_COLUMN);
      initializeDates(rowIndex);
    } else if ( columnIndex == DUE_DATE_COLUMN ) {
      // The due date is stored after Utils.truncateDate with no check against the assign date.
      long date = ( (java.sql.Timestamp) value).getTime();
      row.dueDate = Utils.truncateDate(date);
    } else if ( columnIndex == ASSIGN_DATE_COLUMN ) {
      long date = ( (java.sql.Timestamp) value).getTime();
      // A later assign date drags the due date with it. Example: with the due date on the 3rd,
      // moving the assign date to the 5th also moves the due date to the 5th.
      row.assignDate = Utils.truncateDate(date);
      if ( row.dueDate < row.assignDate ) {
        row.dueDate = row.assignDate;
        fireTableCellUpdated(rowIndex, DUE_DATE_COLUMN);
      }
    }
  }

  /**
   * Class objects are looked up on first use and cached. JTable's default Boolean handling draws
   * checkboxes, while the date columns use the editor and renderer set in the constructor.
   */
  static Class booleanClass;
  static Class stringClass;
  static Class timestampClass;

  public Class getColumnClass (int columnIndex){
    if (columnIndex == ASSIGN_COLUMN   ) return booleanClass   == null ? (booleanClass   = classForName("java.lang.Boolean")  ) : booleanClass;
    if (columnIndex == RECORD_COLUMN   ) return booleanClass   == null ? (booleanClass   = classForName("java.lang.Boolean")  ) : booleanClass;
    if (columnIndex == GRAPH_COLUMN    ) return booleanClass   == null ? (booleanClass   = classForName("java.lang.Boolean")  ) : booleanClass;
    if (columnIndex == REDOABLE_COLUMN ) return booleanClass   == null ? (booleanClass   = classForName("java.lang.Boolean")  ) : booleanClass;
    if (columnIndex == DUE_DATE_COLUMN ) return timestampClass == null ? (timestampClass = classForName("java.sql.Timestamp") ) : timestampClass;
    if (columnIndex == ASSIGN_DATE_COLUMN ) return timestampClass == null ? (timestampClass = classForName("java.sql.Timestamp") ) : timestampClass;
    // Series, Lesson and any other index report String.
    return stringClass   == null ? (stringClass   = classForName("java.lang.String")  ) : stringClass;
  }

  public String getColumnName(int columnIndex){
    if (columnIndex == ASSIGN_COLUMN) return "Assign";
    else if (columnIndex == SERIES_COLUMN) return "Series";
    else if (columnIndex == LESSON_COLUMN) return "Lesson";
    else if (columnIndex == DUE_DATE_COLUMN) return "Due Date";
    else if (columnIndex == ASSIGN_DATE_COLUMN) return "Assign Date";
    else if (columnIndex == RECORD_COLUMN  ) return "Record";
    else if (columnIndex == REDOABLE_COLUMN) return "Redo";
    else if (columnIndex == GRAPH_COLUMN) return "Graph";
    else return "";
  }
  /**
   * Preferred pixel widths applied in the constructor; the eight columns add up to 820.
   */
  public int getColumnWidth(int columnIndex){
    if (columnIndex == ASSIGN_COLUMN) return 40;
    else if (columnIndex == SERIES_COLUMN) return 200;
    else if (columnIndex == LESSON_COLUMN) return 300;
    else if (columnIndex == DUE_DATE_COLUMN) return 80;
    else if (columnIndex == ASSIGN_DATE_COLUMN) return 80;
    else if (columnIndex == RECORD_COLUMN) return 40;
    else if (columnIndex == REDOABLE_COLUMN) return 40;
    else if (columnIndex == GRAPH_COLUMN) return 40;
    else return 0;
  }

  /**
   * Series and Lesson come from the lesson list and are read-only.
   */
  public boolean isCellEditable (int rowIndex,int columnIndex) {
    if ( columnIndex == DUE_DATE_COLUMN    ) return true;
    if ( columnIndex == ASSIGN_DATE_COLUMN ) return true;
    if ( columnIndex == ASSIGN_COLUMN   ) return true;
    if ( columnIndex == RECORD_COLUMN   ) return true;
    if ( columnIndex == REDOABLE_COLUMN ) return true;
    if ( columnIndex == GRAPH_COLUMN    ) return true;
    return false;
  }

  /**
   * A missing class is rethrown as NoClassDefFoundError with the original exception as cause, so
   * callers need no checked exception.
   */
  static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


  /* -------------------- Public Utility Methods -------------------- */

  public boolean hasChanged() { return changed; }



  /**
   * Counts rows that are both assigned and set to Record; a count above 15 (16 or more) shows the
   * notice. Until it has been shown, each call recounts, for example when the window opens and
   * each time Record is switched on.
   */
  public void checkRecordOveruse() {
    if ( overuseWarned ) return;  // Only do it once
    int len = getRowCount();
    int count = 0;
    for ( int i = 0; i < len; i++ ) {
      SchedulerTableModelRow row = rowAt(i);
      if ( row.assigned && row.record) count++;
    }
    if ( count > 15 ) {
      JOptionPane.showMessageDialog(parentFrame,
         "Assignments using the \"Record\" option will take longer for students\n"
         + "to transmit (upload) their results to the online school account.\n\n"
         + "Therefore, it is recommended that you do not select the \"Record\" option\n"
         + "for more assignments than you will have time to hear.\n\n"
         + "You currently have " + count + " assignments using the \"Record\" option.",
         "iPAS Librarian Notice",
         JOptionPane.INFORMATION_MESSAGE);
      overuseWarned = true;  // Only warn once
    }
  }


  /**
   * Only assigned rows are reset and only they set changed; unassigned rows keep any dates or
   * flags they carry. fireTableDataChanged repaints every cell.
   */
  public void resetAllAssignments() {
    for ( int i = 0; i < rows.size(); i++ ) {
      if ( rowAt(i).assigned ) {
        rowAt(i).reset();
        changed = true;
      }
    }
    fireTableDataChanged();
  }

  /**
   * Update the descriptor with the assignment settings in this table model.
   */

  public void updateDescriptor(IPasDescriptor descriptor) {
    // Replaces rather than merges: all descriptor items are removed, then one IPasMOAssignmentItem
    // is added per assigned row in table order. Settings on unassigned rows are not written.
    int len = getRowCount();

    // Take out the list
    descriptor.removeItems();

    // Add every assigned row
    for (int i = 0; i < len; i++) {
      SchedulerTableModelRow row = rowAt(i);
      if (row.assigned) {
        descriptor.addItem(new IPasMOAssignmentItem(row.id,
                                                    row.assigned,
                                                    row.assignDate,
                                                    row.dueDate,
                                                    row.record,
                                                    row.graph,
                                                    row.redoable));
      }
    }
  }
}
