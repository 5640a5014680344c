package pymo.records;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pymo.TestProgram;
import pymo.Ui;
import pymo.dataBases.DataBase;

/** Utilities menu jobs: the table's columns and the record layout editor. */
class LayoutTest {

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
    for (JList<?> list : Ui.all(dialog, JList.class, x -> true)) {
      int row = Ui.call(() -> {
        for (int i = 0; i < list.getModel().getSize(); i++)
          if (item.equals(String.valueOf(list.getModel().getElementAt(i))))
            return i;
        return -1;
      });
      if (row != -1) {
        Ui.mouse(list, Ui.call(() -> list.indexToLocation(row)), 1);
        return;
      }
    }
    throw new AssertionError("no " + item + " to click");
  }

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
    DataBase db = p.create("Student Roster", "Students");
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
      table.moveColumn(1, 0);   // as the user drags a column by one place
      table.getColumnModel().getColumn(0).setWidth(150);   // and drags its edge
    });
    assertEquals(List.of("Name (First) 150", "Name (Last) 110", "E-Mail 160", "Instrument 100", "City 64", "Start Date 90"),
        columns(p.reopen(db)));
  }
}
