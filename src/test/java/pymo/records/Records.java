package pymo.records;

import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import pymo.Ui;
import pymo.components.MOComponent;
import pymo.components.MOTextBox;
import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;

/** Fields by the names the program shows, and the record form's boxes and buttons. */
final class Records {

  /**
   * Only static helpers, so no instances.
   */
  private Records() {
  }

  static AbstractFieldDescriptor field(DataBase db, String name) {
    for (AbstractFieldDescriptor d : db.getDescriptors().getFieldDescriptorList())
      if (d.getSanatizedName().equals(name))
        return d;
    throw new AssertionError("no field " + name);
  }

  /** The value in the field of the current list's row, as the program wraps it. */
  static Object value(DataBase db, int row, String name) throws Exception {
    AbstractFieldDescriptor d = field(db, name);
    // The descriptor's field index picks the column in the selected records, and toWrapper turns
    // the stored field into the value compared in the tests.
    return d.toWrapper(db.getSelectedRecords().getField(row, d.getFieldIndex()));
  }

  /** The field's values down the current list. */
  static List<Object> list(DataBase db, String name) throws Exception {
    List<Object> values = new ArrayList<Object>();
    // Only the rows of the current list are read, so a search or sort changes what is returned.
    for (int row = 0; row < db.getTotalSelectedRecords(); row++)
      values.add(value(db, row, name));
    return values;
  }

  /** Selects the item in whichever of the dialog's combo boxes holds it, as the user picks it. */
  static void pick(Container dialog, String item) throws Exception {
    Ui.run(() -> {
      for (JComboBox<?> c : Ui.all(dialog, JComboBox.class, x -> true))
        for (int i = 0; i < c.getItemCount(); i++)
          if (item.equals(String.valueOf(c.getItemAt(i)))) {
            // Setting the index fires the combo's listeners, so the dialog reacts as it does to a
            // user's pick. Only the first combo holding the item is changed.
            c.setSelectedIndex(i);
            return;
          }
      throw new AssertionError("no " + item + " to pick");
    });
  }

  /**
   * Adds a record through the data base, with the named fields set: name, value, name, value...
   * A record takes its ID from the clock, so no two are made in the same millisecond.
   */
  static void add(DataBase db, Object... values) throws Exception {
    // Two milliseconds make sure the clock has moved on since the record before.
    Thread.sleep(2);
    Ui.run(() -> {
      try {
        // The new record's row is looked up in the selected records so its fields can be written
        // by row and field index.
        int row = db.getSelectedRecords().indexOf(db.newRecord());
        // Values come in name/value pairs, e.g. "Phone", "555". An odd count fails at values[i +
        // 1].
        for (int i = 0; i < values.length; i += 2) {
          AbstractFieldDescriptor d = field(db, (String) values[i]);
          db.getSelectedRecords().putField(row, d.getFieldIndex(), d.toField(values[i + 1]));
        }
      }
      catch (Exception e) {
        // The lambda cannot throw checked exceptions, so they leave wrapped.
        throw new IllegalStateException(e);
      }
    });
  }

  /** Answers the input dialog with the text. */
  static void input(String title, String text) throws Exception {
    Dialog ask = Ui.dialog(title);
    Ui.type(Ui.find(ask, JTextField.class, f -> true), text);
    Ui.click(ask, "OK");
    // Waiting for the dialog to close keeps the next step from finding it again.
    Ui.waitUntil(() -> !ask.isShowing());
  }

  /** The form's box for the field, once the event thread is done with what it was doing. */
  static MOComponent box(Container form, String name) throws Exception {
    // Components without an owner descriptor are skipped. A match is made on the descriptor's
    // sanitized name, the name the program shows.
    return Ui.call(() -> Ui.find(form, MOComponent.class,
        c -> c.getOwnerDescriptor() != null && name.equals(c.getOwnerDescriptor().getSanatizedName())));
  }

  static String text(Container form, String name) throws Exception {
    return ((MOTextBox) box(form, name)).getText();
  }

  static void type(Container form, String name, String text) throws Exception {
    Ui.type(((MOTextBox) box(form, name)).getTextField(), text);
  }

  /** Clicks a tool bar button, which shows only an icon, by its action command. */
  static void press(Container form, String command) {
    JButton b = Ui.find(form, JButton.class, x -> command.equals(x.getActionCommand()));
    // The click is queued, not waited for, so a modal dialog it opens can be answered by the next
    // step.
    Ui.later(b::doClick);
  }
}
