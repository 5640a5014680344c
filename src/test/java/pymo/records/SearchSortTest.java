/*
 * Tests the Search and Sort menus on a music library of three records, M1 to M3 with 3, 1 and 5
 * copies, laid out fresh before each test. A search or sort changes the current list, which is
 * read back in order through Records.list. Presets saved from a dialog become items of their menu
 * and are checked after reopening through the descriptors' model name lists. Choices in a dialog
 * are made by picking combo box items by their text and clicking buttons by their labels.
 */
package pymo.records;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pymo.records.Records.*;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jbc.beans.JbcDateTimeChooser;
import pymo.TestProgram;
import pymo.Ui;
import pymo.dataBases.DataBase;
import pymo.descriptors.SearchDescriptor;
import pymo.descriptors.SortDescriptor;

/** Search and Sort menu jobs, presets included, and sorting by a column header. */
class SearchSortTest {

  private TestProgram p;
  /**
   * The library made in start(); tests that reopen it store the new object here.
   */
  private DataBase db;

  @BeforeEach
  void start() throws Exception {
    p = TestProgram.start();
    db = p.newDataBase("Music Library", "Music");
    // Two Bach titles and one Ravel give each search and sort below a distinct outcome.
    add(db, "Music Number", "M1", "Title", "Bach Suite", "Composer", "Bach", "Copies", 3L);
    add(db, "Music Number", "M2", "Title", "Bach Air", "Composer", "Bach", "Copies", 1L);
    add(db, "Music Number", "M3", "Title", "Bolero", "Composer", "Ravel", "Copies", 5L);
  }

  @AfterEach
  void close() throws Exception {
    p.close();
  }

  /** Fills in one condition of the search dialog: field, comparer and the typed value. */
  private static void condition(Dialog search, String field, String comparer, String value) throws Exception {
    pick(search, field);
    pick(search, comparer);
    // Only a showing text field is taken for the typed value.
    Ui.type(Ui.find(search, JTextField.class, JTextField::isShowing), value);
  }

  /** Saves the dialog's summary as a preset under the name, as the Save button asks for it. */
  private static void savePreset(Dialog dialog, String name) throws Exception {
    // Save opens the New Preset input dialog, answered with the name.
    Ui.click(dialog, "Save");
    input("New Preset", name);
  }

  @Test
  void searchEntireDatabaseThenCurrentListThenDisplayAll() throws Exception {
    p.choose("Search", "Search entire database for...");
    Dialog search = Ui.dialog("Search Records");
    // Copies above 2 keeps M1 (3) and M3 (5) and drops M2 (1).
    condition(search, "Copies", "is greater than", "2");
    Ui.click(search, "Search");
    Ui.waitUntil(() -> !search.isShowing());
    assertEquals(List.of("M1", "M3"), list(db, "Music Number"));

    p.choose("Search", "Search current list for... (refine search)");
    Dialog refine = Ui.dialog("Search Records");
    // The refinement looks only at M1 and M3, and of those only M1's title contains Bach.
    condition(refine, "Title", "contains", "Bach");
    Ui.click(refine, "Search");
    Ui.waitUntil(() -> !refine.isShowing());
    assertEquals(List.of("M1"), list(db, "Music Number"));

    p.choose("Search", "Display All");
    // The count is polled until all three records are back in the list.
    Ui.waitUntil(() -> db.getTotalSelectedRecords() == 3);

    // Checks a date search: Ames started in January 2020 and Bell in June 2021 (months count from
    // 0), so less than January 1, 2021 keeps Ames only.
    DataBase students = p.newDataBase("Student Roster", "Students");
    add(students, "Name (Last)", "Ames", "Start Date", new GregorianCalendar(2020, 0, 10));
    add(students, "Name (Last)", "Bell", "Start Date", new GregorianCalendar(2021, 5, 1));
    p.choose("Search", "Search entire database for...");
    Dialog dates = Ui.dialog("Search Records");
    pick(dates, "Start Date");
    pick(dates, "is less than");
    // The date is set on the chooser itself, on the event thread, instead of being typed.
    Ui.run(() -> Ui.find(dates, JbcDateTimeChooser.class, c -> true).setTime(new GregorianCalendar(2021, 0, 1).getTimeInMillis()));
    Ui.click(dates, "Search");
    Ui.waitUntil(() -> !dates.isShowing());
    assertEquals(List.of("Ames"), list(students, "Name (Last)"));
  }

  @Test
  void savedSearchRunsFromTheSearchMenuAndTheDialogDeletesIt() throws Exception {
    p.choose("Search", "Search entire database for...");
    Dialog search = Ui.dialog("Search Records");
    condition(search, "Title", "contains", "Bach");
    Ui.click(search, "Add");
    // Add puts the condition into the summary before it is saved as the Bach preset; Cancel then
    // closes the dialog.
    savePreset(search, "Bach");
    Ui.click(search, "Cancel");
    Ui.waitUntil(() -> !search.isShowing());
    // Reopening gives the whole list back, so the preset is seen filtering a full list.
    db = p.reopen(db);
    p.choose("Search", "Bach");
    // Running the preset leaves M1 and M2, the two Bach titles.
    Ui.waitUntil(() -> db.getTotalSelectedRecords() == 2);
    assertEquals(List.of("M1", "M2"), list(db, "Music Number"));

    p.choose("Search", "Search entire database for...");
    Dialog again = Ui.dialog("Search Records");
    pick(again, "Bach");
    Ui.click(again, "Delete");
    Ui.answer("Delete Preset", "Yes");
    Ui.click(again, "Cancel");
    Ui.waitUntil(() -> !again.isShowing());
    // After the deletion the reopened data base holds no search presets.
    assertEquals(List.of(), SearchDescriptor.aquire(p.reopen(db).getDescriptors()).getModelNameList());
  }

  @Test
  void sortByTwoKeysSavesRunsAndDeletesPresets() throws Exception {
    p.choose("Sort", "Sort current list...");
    Dialog sort = Ui.dialog("Sort Records");
    pick(sort, "Copies");
    pick(sort, "descending");
    Ui.click(sort, "Add");
    savePreset(sort, "By copies");
    // Clear empties the keys once the first preset is saved; the second preset sorts by Composer,
    // still descending, then by Copies ascending.
    Ui.click(sort, "Clear");
    pick(sort, "Composer");
    Ui.click(sort, "Add");   // still descending
    pick(sort, "Copies");
    pick(sort, "ascending");
    Ui.click(sort, "Add");
    savePreset(sort, "By composer");
    Ui.click(sort, "Sort");
    Ui.waitUntil(() -> !sort.isShowing());
    // Composer descending puts Ravel's M3 first; of the Bach titles Copies ascending puts M2 (1)
    // before M1 (3).
    assertEquals(List.of("M3", "M2", "M1"), list(db, "Music Number"));

    db = p.reopen(db);   // the whole list again, in the order records were added
    p.choose("Sort", "By copies");
    Ui.run(() -> {});   // it has run
    // Copies descending is 5, 3, 1, giving M3, M1, M2.
    assertEquals(List.of("M3", "M1", "M2"), list(db, "Music Number"));

    p.choose("Sort", "Sort current list...");
    Dialog again = Ui.dialog("Sort Records");
    pick(again, "By composer");   // the second preset
    Ui.click(again, "Delete");
    Ui.answer("Delete Preset", "Yes");
    Ui.click(again, "Cancel");
    Ui.waitUntil(() -> !again.isShowing());
    // Only the first preset survives the deletion.
    assertEquals(List.of("By copies"), SortDescriptor.aquire(p.reopen(db).getDescriptors()).getModelNameList());
  }

  @Test
  void clickingAColumnHeaderSortsByThatColumnAlsoAfterADrag() throws Exception {
    JTableHeader header = db.getPanelManager().getMainTablePanel().getTable().getTableHeader();
    Ui.run(() -> { // a step to the left, as a drag moves it
      int copies = header.getColumnModel().getColumnIndex("Copies");
      header.getTable().moveColumn(copies, copies - 1);
    });
    // getColumnIndex gives the column's view index after the move, and getValueAt takes view
    // indexes, so this reads the Copies column even in its new place.
    assertEquals(3L, Ui.call(() -> header.getTable().getValueAt(0, header.getColumnModel().getColumnIndex("Copies"))));   // M1's, under its header
    Rectangle r = Ui.call(() -> header.getHeaderRect(header.getColumnModel().getColumnIndex("Copies")));
    // One click at the header's center sorts by Copies ascending, 1, 3, 5, giving M2, M1, M3.
    Ui.mouse(header, (int) r.getCenterX(), (int) r.getCenterY(), 1);
    Ui.run(() -> { });   // after the click has been handled
    assertEquals(List.of("M2", "M1", "M3"), list(db, "Music Number"));
  }
}
