package pymo.iPasDBTools;

import drasanor.iPasToolkit.interactive.LessonListItem;

/**
 * Holds one lesson's scheduler state. A date of 0 means the date is unset.
 */
public class SchedulerTableModelRow {

  public String series;          // The description of the assignment series
  public String lessonDesc;      // The description of this assignment
  public long id;                // Set from the lesson list item, corresponds to the
                                 //   lesson id

  // Represents an assignment
  public boolean assigned = false;
  /**
   * Dates are epoch milliseconds, which the model truncates to the day.
   */
  public long dueDate = 0;
  public long assignDate = 0;

  // Represents student access rights
  public boolean record = false;
  public boolean graph = false;
  public boolean redoable  = false;

  public SchedulerTableModelRow(LessonListItem item) {
    this.series = item.series;
    this.lessonDesc = item.lessonDesc;
    this.id = item.getID();
  }
  /**
   * Returns the row to its unassigned state with unset dates. The lesson identity fields are kept.
   */
  public void reset() {
    assigned = false;
    dueDate = 0L;
    assignDate = 0L;
    record = false;
    graph = false;
    redoable = false;
  }


}
