package pymo.records;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pymo.records.Records.*;

import java.awt.Dialog;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jbc.beans.JbcDateTimeChooser;
import pymo.TestProgram;
import pymo.Ui;
import pymo.dataBases.DataBase;

/** Search and Sort menu jobs, presets included, and sorting by a column header. */
class SearchSortTest {

  private TestProgram p;
  private DataBase db;

  @BeforeEach
  void start() throws Exception {
    p = TestProgram.start();
    db = p.create("Music Library", "Music");
    add(db, "Music Number", "M1", "Title", "Bach Suite", "Copies", 3L);
    add(db, "Music Number", "M2", "Title", "Bach Air", "Copies", 1L);
    add(db, "Music Number", "M3", "Title", "Ravel Bolero", "Copies", 5L);
  }

  @AfterEach
  void close() throws Exception {
    p.close();
  }

  /** Fills in one condition of the search dialog: field, comparer and the typed value. */
  private static void condition(Dialog search, String field, String comparer, String value) throws Exception {
    pick(search, field);
    pick(search, comparer);
    Ui.type(Ui.find(search, JTextField.class, JTextField::isShowing), value);
  }

  @Test
  void searchEntireDatabaseThenCurrentListThenDisplayAll() throws Exception {
    p.choose("Search", "Search entire database for...");
    Dialog search = Ui.dialog("Search Records");
    condition(search, "Copies", "is greater than", "2");
    Ui.click(search, "Search");
    Ui.waitUntil(() -> !search.isShowing());
    assertEquals(List.of("M1", "M3"), list(db, "Music Number"));

    p.choose("Search", "Search current list for... (refine search)");
    Dialog refine = Ui.dialog("Search Records");
    condition(refine, "Title", "contains", "Bach");
    Ui.click(refine, "Search");
    Ui.waitUntil(() -> !refine.isShowing());
    assertEquals(List.of("M1"), list(db, "Music Number"));

    p.choose("Search", "Display All");
    Ui.waitUntil(() -> db.getTotalSelectedRecords() == 3);

    DataBase students = p.create("Student Roster", "Students");
    add(students, "Name (Last)", "Ames", "Start Date", new GregorianCalendar(2020, 0, 10));
    add(students, "Name (Last)", "Bell", "Start Date", new GregorianCalendar(2021, 5, 1));
    p.choose("Search", "Search entire database for...");
    Dialog dates = Ui.dialog("Search Records");
    pick(dates, "Start Date");
    pick(dates, "is less than");
    Ui.run(() -> Ui.find(dates, JbcDateTimeChooser.class, c -> true).setTime(new GregorianCalendar(2021, 0, 1).getTimeInMillis()));
    Ui.click(dates, "Search");
    Ui.waitUntil(() -> !dates.isShowing());
    assertEquals(List.of("Ames"), list(students, "Name (Last)"));
  }
}
