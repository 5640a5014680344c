/*
 * Drives the running program through its Edit menu, record form and main table as a user would,
 * then checks the stored records, often after reopening the data base so that only what was saved
 * is seen. Each test gets a fresh program from start() and closes it in close(), so no records or
 * open dialogs carry over between tests. Dialogs are found by their titles, form boxes and tool
 * bar buttons by field name and action command through the Records helpers, and message boxes are
 * answered with Ui.answer, whose returned text several assertions check.
 */
package pymo.records;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pymo.records.Records.*;

import java.awt.Dialog;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pymo.TestProgram;
import pymo.Ui;
import pymo.components.MOTextBox;
import pymo.dataBases.DataBase;

/** Edit menu jobs: new records, the record form's navigator bar, table cells, deleting. */
class RecordsTest {

  /**
   * The program under test; replaced before each test and closed after it.
   */
  private TestProgram p;

  @BeforeEach
  void start() throws Exception {
    p = TestProgram.start();
  }

  @AfterEach
  void close() throws Exception {
    p.close();
  }

  @Test
  void newRecordNeedsItsRequiredFieldsAndIsSaved() throws Exception {
    // template, a field that is not required, then the required ones
    String[][] forms = {{"Student Roster", "Phone", "Name (First)", "Name (Last)"}, {"Music Library", "Title", "Music Number"}};
    // Each row is a template, then its optional field, then its required ones; the loop types
    // every field but the last, so the first save must be refused naming only that last field.
    for (String[] f : forms) {
      DataBase db = p.newDataBase(f[0], f[0]);
      p.choose("Edit", "New Record");
      Dialog form = Ui.dialog("Record from " + f[0]);
      // For the roster row last is 3, so Phone gets v1 and Name (First) gets v2 while Name (Last)
      // stays empty; for the music row last is 2, so only Title is typed.
      int last = f.length - 1;
      for (int i = 1; i < last; i++)
        type(form, f[i], "v" + i);
      press(form, "save");
      // The refusal lists the empty required field on its own indented line.
      assertEquals("The following field(s) are required.\n    " + f[last] + "\n", Ui.answer("Record Manager", "OK"));
      type(form, f[last], "v" + last);
      press(form, "save");
      Ui.answer("Record Manager", "No");   // start another new record?
      // Reopening reads the records back from storage, so the checks below see what was saved
      // rather than what the form holds.
      db = p.reopen(db);
      assertEquals(1, db.getTotalRecords());
      for (int i = 1; i <= last; i++)
        assertEquals("v" + i, value(db, 0, f[i]));
    }
  }

  @Test
  void editRecordMovesThroughTheListSavingAndTableCellsEdit() throws Exception {
    DataBase db = p.newDataBase("Student Roster", "Students");
    for (String name : new String[] {"Ames", "Bell", "Cole"})
      add(db, "Name (Last)", name, "Name (First)", "Al", "Phone", "1");
    // Highlighting row 1 makes Bell the record that Edit Record opens.
    Ui.run(() -> db.getPanelManager().getMainTablePanel().setHighlightedRow(1));
    p.choose("Edit", "Edit Record");
    Dialog form = Ui.dialog("Record from");
    assertEquals("Bell", text(form, "Name (Last)"));
    type(form, "Name (Last)", "");   // a save that fails keeps the form on the record
    press(form, "next");
    // Dismissing the required-field message leaves the form on Bell with the box still empty.
    Ui.answer("Record Manager", "OK");
    assertEquals("", text(form, "Name (Last)"));
    type(form, "Name (Last)", "Bell");
    type(form, "Phone", "12");
    press(form, "next");   // saves the change and moves on
    assertEquals("Cole", text(form, "Name (Last)"));
    // Row 1 is Bell, so moving on stored the new phone.
    assertEquals("12", value(db, 1, "Phone"));
    // Each move starts from the record the last one left: from Cole, first gives Ames, previous
    // stays on Ames since none comes before it, next gives Bell and last gives Cole.
    String[][] moves = {{"first", "Ames"}, {"previous", "Ames"}, {"next", "Bell"}, {"last", "Cole"}};
    for (String[] move : moves) {
      press(form, move[0]);
      assertEquals(move[1], text(form, "Name (Last)"), move[0]);
    }
    // The form is on Cole, row 2, so this save stores 13 there and closes the form.
    type(form, "Phone", "13");
    press(form, "save");
    Ui.waitUntil(() -> !form.isShowing());
    assertEquals("13", value(db, 2, "Phone"));

    p.choose("Edit", "Edit Record");
    Dialog again = Ui.dialog("Record from");
    String name = text(again, "Name (Last)");
    type(again, "Name (Last)", "");
    // Cancelling with an emptied required field asks whether to save; Yes tries the save, which
    // fails, so after its message the form must still be open.
    press(again, "cancel");
    Ui.answer("Close Record", "Yes");
    Ui.answer("Record Manager", "OK");
    assertTrue(Ui.call(again::isShowing));
    type(again, "Name (Last)", name);
    type(again, "Phone", "14");
    // Answering No this time drops the edits, so the 14 typed is not stored and row 1 keeps the 12
    // saved earlier.
    press(again, "cancel");
    assertEquals("Save changes before closing this record?", Ui.answer("Close Record", "No"));
    Ui.waitUntil(() -> !again.isShowing());
    assertEquals("12", value(db, 1, "Phone"));

    JTable table = db.getPanelManager().getMainTablePanel().getTable();
    // Edits a cell directly: start editing row 0's Phone, type into the editor component, then
    // stop editing to commit it.
    Ui.run(() -> table.editCellAt(0, table.getColumnModel().getColumnIndex("Phone")));
    Ui.type((JTextComponent) table.getEditorComponent(), "77");
    Ui.run(() -> table.getCellEditor().stopCellEditing());   // as Enter does
    // a date emptied in a cell, and one emptied in the form, stay empty in the table and the form
    Ui.run(() -> table.editCellAt(1, table.getColumnModel().getColumnIndex("Start Date")));
    Ui.type((JTextComponent) table.getEditorComponent(), "");
    Ui.run(() -> table.getCellEditor().stopCellEditing());
    // Row 2's date is emptied through the form instead of the table.
    Ui.run(() -> db.getPanelManager().getMainTablePanel().setHighlightedRow(2));
    p.choose("Edit", "Edit Record");
    Dialog dated = Ui.dialog("Record from");
    type(dated, "Start Date", "");
    press(dated, "save");
    Ui.waitUntil(() -> !dated.isShowing());
    DataBase saved = p.reopen(db);
    assertEquals("77", value(saved, 0, "Phone"));
    JTable shown = saved.getPanelManager().getMainTablePanel().getTable();
    int column = shown.getColumnModel().getColumnIndex("Start Date");
    // After reopening, rows 1 and 2 must render a blank date; a null label text counts as blank.
    for (int row : new int[] {1, 2}) {
      // prepareRenderer gives the component the table would paint, so its text is what the user
      // sees.
      JLabel cell = Ui.call(() -> (JLabel) shown.prepareRenderer(shown.getCellRenderer(row, column), row, column));
      assertEquals("", Objects.toString(cell.getText(), ""), "row " + row);
    }
    Ui.run(() -> saved.getPanelManager().getMainTablePanel().setHighlightedRow(1));
    p.choose("Edit", "Edit Record");
    Dialog empty = Ui.dialog("Record from");
    assertEquals("", text(empty, "Start Date"));
    press(empty, "cancel");
    Ui.waitUntil(() -> !empty.isShowing());

    // a date outside the two-digit-year window keeps its century in the form and in a cell
    Calendar early = new GregorianCalendar(1940, 0, 5);
    // The date goes in as a Calendar, not typed, so its full year is stored; after the three
    // earlier records it lands in row 3.
    add(saved, "Name (Last)", "Dunn", "Name (First)", "Al", "Start Date", early);
    Ui.run(() -> saved.getPanelManager().getMainTablePanel().setHighlightedRow(3));
    p.choose("Edit", "Edit Record");
    Dialog old = Ui.dialog("Record from");
    // The form shows the date in the default locale's medium style.
    assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(early.getTime()), text(old, "Start Date"));
    type(old, "Start Date", "1/2");   // not a date: the old one is put back on leaving the box
    MOTextBox phone = (MOTextBox) box(old, "Phone");
    // Moving focus to Phone leaves the date box, which brings up the message answered next.
    Ui.later(() -> phone.getTextField().requestFocusInWindow());
    Ui.answer("Message", "OK");
    press(old, "save");
    Ui.waitUntil(() -> !old.isShowing());
    // An edit started and stopped with nothing typed must still leave the year at 1940 once
    // reopened.
    Ui.run(() -> shown.editCellAt(3, column));
    Ui.run(() -> shown.getCellEditor().stopCellEditing());
    assertEquals(1940, ((Calendar) value(p.reopen(saved), 3, "Start Date")).get(Calendar.YEAR));
  }

  @Test
  void recordsAreDeletedByMenuTrashButtonAndWholeList() throws Exception {
    DataBase db = p.newDataBase("Student Roster", "Students");
    for (String name : new String[] {"Ames", "Bell", "Cole", "Dunn"})
      add(db, "Name (Last)", name, "Name (First)", "Al");
    // Deleting row 1 removes Bell, leaving Ames, Cole and Dunn.
    Ui.run(() -> db.getPanelManager().getMainTablePanel().setHighlightedRow(1));
    p.choose("Edit", "Delete Highlighted Record");
    Ui.answer("Record Manager", "Yes");
    // Row 0 is now Ames, which the form's trash button deletes next.
    Ui.run(() -> db.getPanelManager().getMainTablePanel().setHighlightedRow(0));
    p.choose("Edit", "Edit Record");
    Dialog form = Ui.dialog("Record from");
    press(form, "trash");
    Ui.answer("Delete Record", "Yes");
    assertEquals("Cole", text(form, "Name (Last)"));   // the next one is shown
    press(form, "cancel");
    Ui.waitUntil(() -> !form.isShowing());
    // Both deletions were kept, so only Cole and Dunn remain.
    assertEquals(List.of("Cole", "Dunn"), list(db, "Name (Last)"));

    p.choose("Edit", "Delete Current List");
    assertTrue(Ui.answer("Record Manager", "Yes").contains("ALL records"));
    Ui.answer("Record Manage", "Yes");   // are you sure?
    // The count is polled rather than read once, and reopening then shows the empty list was
    // stored.
    Ui.waitUntil(() -> db.getTotalRecords() == 0);
    assertEquals(0, p.reopen(db).getTotalRecords());
  }
}
