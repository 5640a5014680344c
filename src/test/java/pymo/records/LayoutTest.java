/*
 * Tests that drive the Utilities menu through the program's real dialogs and then check what was
 * saved. Each test starts a fresh program, creates a "Student Roster" database and works its
 * dialogs with the Ui helpers and the statically imported Records helpers. Actions that may open a
 * modal dialog are posted, and the test waits for the next dialog or for the last one to close
 * before going on. Every test ends by reopening the database, so its checks read what was stored
 * rather than what is still on screen.
 */
package pymo.records;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pymo.records.Records.*;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pymo.TestProgram;
import pymo.Ui;
import pymo.components.MOTextBox;
import pymo.components.TextFieldItem;
import pymo.dataBases.DataBase;

/** Utilities menu jobs: the table's columns and the record layout editor. */
class LayoutTest {

  /**
   * One program per test: started before each test and closed after it, so no state carries from
   * one test to the next.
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

  /** Clicks the item in whichever of the dialog's lists holds it. */
  private static void clickItem(Container dialog, String item) throws Exception {
    // Each list's model is read on the event thread. The first index whose string form equals the
    // item is returned, or -1 if there is none, so the first list that holds the item wins. If no
    // list holds it, the method fails with an AssertionError.
    for (JList<?> list : Ui.all(dialog, JList.class, x -> true)) {
      int row = Ui.call(() -> {
        for (int i = 0; i < list.getModel().getSize(); i++)
          if (item.equals(String.valueOf(list.getModel().getElementAt(i))))
            return i;
        return -1;
      });
      if (row != -1) {
        // indexToLocation gives the cell's top-left corner, so the single click lands inside that
        // row.
        Point at = Ui.call(() -> list.indexToLocation(row));
        Ui.mouse(list, at.x, at.y, 1);
        return;
      }
    }
    throw new AssertionError("no " + item + " to click");
  }

  /**
   * Each column is reported as its name and its width in view order, for example "City 64", so one
   * list comparison checks which columns are shown, their order and their sizes.
   */
  private static List<String> columns(DataBase db) throws Exception {
    JTable table = db.getPanelManager().getMainTablePanel().getTable();
    return Ui.call(() -> {
      List<String> names = new ArrayList<String>();
      for (int i = 0; i < table.getColumnCount(); i++)
        names.add(table.getColumnName(i) + " " + table.getColumnModel().getColumn(i).getWidth());
      return names;
    });
  }

  @Test
  void changeColumnsChoosesOrdersAndSizesTheTableColumns() throws Exception {
    DataBase db = p.newDataBase("Student Roster", "Students");
    // The expected list holds City and not Phone, so "<--" takes Phone out of the shown columns,
    // "-->" puts City in, and "Up" moves City one place.
    p.choose("Utilities", "Change Columns");
    Dialog change = Ui.dialog("Change Columns");
    clickItem(change, "Phone");
    Ui.click(change, "<--");
    clickItem(change, "City");
    Ui.click(change, "-->");
    clickItem(change, "City");
    Ui.click(change, "Up");
    Ui.click(change, "Okay");
    Ui.waitUntil(() -> !change.isShowing());
    JTable table = db.getPanelManager().getMainTablePanel().getTable();
    Ui.run(() -> {
      // Column 1 becomes column 0, which is why "Name (First)" leads the expected list.
      table.moveColumn(1, 0);   // as the user drags a column by one place
      table.getColumnModel().getColumn(0).setWidth(150);   // and drags its edge
    });
    assertEquals(List.of("Name (First) 150", "Name (Last) 110", "E-Mail 160", "Instrument 100", "City 64", "Start Date 90"),
        columns(p.reopen(db)));
  }

  /** Types over the field editor's caption. */
  private static void caption(Dialog editor, String caption) throws Exception {
    // The caption's field is taken as the first text field in the same row as the label whose text
    // contains "caption".
    Container row = Ui.find(editor, JLabel.class, l -> String.valueOf(l.getText()).contains("caption")).getParent();
    Ui.type(Ui.find(row, JTextField.class, f -> true), caption);
  }

  /** Adds a field in the layout editor: the field editor's buttons clicked in turn, the caption, list items. */
  private static void addField(Dialog layout, String caption, String[] clicks, String... items) throws Exception {
    // clicks[0] is the field type; the remaining clicks are options. Items are added one at a time
    // through the "New Item" prompt. Once the editor is confirmed, the program shows a "Message"
    // pane whose text must name the caption in brackets.
    Ui.click(layout, "Add");
    Dialog editor = Ui.dialog("Field Editor");
    for (String click : clicks)
      Ui.click(editor, click);
    caption(editor, caption);
    if (items.length > 0) {
      // "Combo Box" picks the combo list editor; any other type with items, here only "Radio
      // Button", picks the radio list editor.
      Ui.click(editor, clicks[0].startsWith("Combo") ? "Edit Combo List" : "Edit Radio List");
      Dialog list = Ui.dialog("Edit Field Items");
      for (String item : items) {
        Ui.click(list, "Add");
        input("New Item", item);
      }
      Ui.click(list, "Okay");
    }
    Ui.click(editor, "Okay");
    assertTrue(Ui.answer("Message", "OK").contains("[" + caption + "]"));
  }

  /** Selects a field in the layout editor as the user clicks it. */
  private static void select(Dialog layout, String field) throws Exception {
    Ui.mouse(((MOTextBox) box(layout, field)).getTextField(), 2, 2, 1);
  }

  @Test
  void recordLayoutEditorAddsMovesEditsAndDeletesFields() throws Exception {
    DataBase db = p.newDataBase("Student Roster", "Students");
    add(db, "Name (Last)", "Ames", "Name (First)", "Al", "Phone", "555", "City", "Rome");
    p.choose("Utilities", "Record Layout Editor");
    Dialog layout = Ui.dialog("Record from");
    // Each row is a caption followed by the buttons to click in turn. For example, "Paid" clicks
    // "Check Box" and then "Initially checked", which is why record 1 reads true without a click
    // on the form.
    String[][] fields = {{"Teacher", "Standard Text"}, {"Lessons", "Whole Numbers"}, {"Hours", "Real Numbers"},
        {"Fee", "Dollars and Cents"}, {"Birthday", "Date", "General Info Area"}, {"Paid", "Check Box", "Initially checked"},
        {"Parent E-Mail", "eMail Address"}};
    for (String[] f : fields)
      addField(layout, f[0], Arrays.copyOfRange(f, 1, f.length));
    addField(layout, "Level", new String[] {"Combo Box"}, "Beginner", "Advanced");
    addField(layout, "Day", new String[] {"Radio Button"}, "Mon", "Tue");

    TextFieldItem teacher = ((MOTextBox) box(layout, "Teacher")).getTextField();
    Point before = box(layout, "Teacher").getLocation();
    select(layout, "Teacher");
    // The drag is sent to the already selected box with button 1 held, and Ui.run waits for it, so
    // moved is read after the drag has been handled.
    Ui.run(() -> teacher.dispatchEvent(new MouseEvent(teacher, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
        InputEvent.BUTTON1_DOWN_MASK, 62, 17, 0, false)));
    Point moved = box(layout, "Teacher").getLocation();
    select(layout, "Fee");
    Ui.click(layout, "Edit");
    Dialog editor = Ui.dialog("Field Editor");
    caption(editor, "Fee Due");
    Ui.click(editor, "Okay");
    Ui.waitUntil(() -> !editor.isShowing());
    // The limit is read before the edit; after reopening, it must be unchanged.
    int limit = field(db, "Phone").getLimit();
    select(layout, "Phone");
    Ui.click(layout, "Edit");
    Dialog phone = Ui.dialog("Field Editor");
    Ui.click(phone, "Okay");   // unchanged, it keeps its character limit
    Ui.waitUntil(() -> !phone.isShowing());
    select(layout, "City");
    // City is deleted before saving, so looking it up after reopening must fail.
    Ui.click(layout, "Delete");
    Ui.click(layout, "Save");
    Ui.click(layout, "Exit");
    Ui.waitUntil(() -> !layout.isShowing());

    p.choose("Edit", "New Record");
    Dialog form = Ui.dialog("Record from");
    type(form, "Name (Last)", "Bell");
    type(form, "Name (First)", "Bo");
    type(form, "Teacher", "Kim");
    type(form, "Lessons", "12");
    type(form, "Fee Due", "30");
    type(form, "Parent E-Mail", "kim@example.org");
    assertEquals(NumberFormat.getCurrencyInstance().format(30), text(form, "Fee Due"));   // a money box, in the default locale
    pick(form, "Advanced");
    Ui.click(form, "Tue");
    press(form, "save");
    Ui.answer("Record Manager", "No");

    DataBase saved = p.reopen(db);
    assertEquals(moved, field(saved, "Teacher").getLocation());
    assertNotEquals(before, moved);
    assertThrows(AssertionError.class, () -> field(saved, "City"));
    // Record 0 is the one added before the layout changed. The new record has no typed phone and
    // so stores an empty string.
    assertEquals(List.of("Ames", "Bell"), list(saved, "Name (Last)"));
    assertEquals(List.of("555", ""), list(saved, "Phone"));
    assertEquals(limit, field(saved, "Phone").getLimit());
    // Values keep each field's type: whole numbers come back as a Long, and real and money fields
    // as Double. Hours was never typed, so it reads 0.0.
    assertEquals(List.of("Kim", 12L, 0.0, 30.0, true, "kim@example.org", "Advanced", "Tue"), Arrays.asList(value(saved, 1, "Teacher"),
        value(saved, 1, "Lessons"), value(saved, 1, "Hours"), value(saved, 1, "Fee Due"), value(saved, 1, "Paid"),
        value(saved, 1, "Parent E-Mail"), value(saved, 1, "Level"), value(saved, 1, "Day")));
  }
}
