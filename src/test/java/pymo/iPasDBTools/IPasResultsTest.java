package pymo.iPasDBTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import jbc.grid.JbcGridTable;
import pymo.IPasClass;
import pymo.TestProgram;
import pymo.Ui;
import pymo.components.IPasTableComponent;

/**
 * A student's iPAS results in the main table, the record form and the lesson result viewer, on
 * an iPAS class whose students turned in results through the offline mirror.
 */
@Timeout(120)
class IPasResultsTest {

  TestProgram p;

  @AfterEach
  void close() throws Exception {
    p.close();
  }

  /** Five lessons bridged from lib/wizard/, the librarian offline with its mirror in mirror/. */
  IPasClass startClass() throws Exception {
    TestProgram.layOut("[FTP]\nLocalPath=temp\nOfflineMirror=mirror\niPASBridge=lib/wizard/\n");
    IPasClass.lessons("lib/wizard/", "Scales", 1, 2, 3, 4, 5);
    p = new TestProgram();
    IPasClass c = new IPasClass(p, "Band", "Ann Lee", "Bob Ray");
    c.assignAll(7);
    return c;
  }

  @Test
  void studentRowExpandsIntoItsGradeTableAndHeaderPagesThroughGradeIcons() throws Exception {
    IPasClass c = startClass();
    long fifth = c.ipas.descriptorItemAt(4).lessonID;
    c.turnIn("mirror", 0, fifth, 87, System.currentTimeMillis() - IPasClass.DAY);
    c.receive();

    JbcGridTable grid = Ui.find(c.db.getPanelManager().getMainTablePanel(), JbcGridTable.class, t -> true);
    int column = Ui.call(() -> grid.getColumnModel().getColumnIndex(grid.getColumnName(grid.getColumnCount() - 1)));
    TableColumn ipasColumn = grid.getColumnModel().getColumn(column);
    assertEquals("iPAS Lessons (Page #1)", ipasColumn.getHeaderValue());
    Ui.run(() -> { // four grade icons a page, as if dragged
      ipasColumn.setPreferredWidth(90);
      ipasColumn.setWidth(90);
    });
    Rectangle cell = Ui.call(() -> grid.getCellRect(0, column, false));

    Ui.mouse(grid, cell.x + 5, cell.y + 5, 2); // on the overall grade
    Ui.waitUntil(() -> !Ui.all(grid, IPasTableComponent.class, x -> true).isEmpty());
    IPasTableComponent grades = Ui.find(grid, IPasTableComponent.class, x -> true);
    assertEquals(3, grid.getRowCount());
    JTable table = Ui.find(grades, JTable.class, x -> true);
    assertEquals(5, table.getRowCount());
    assertEquals(c.id(0), grades.getIPasID());
    int row = Ui.call(() -> {
      for (int r = 0; r < 5; r++)
        if (table.getValueAt(r, 0).equals("Scales " + fifth))
          return r;
      return -1;
    });
    assertEquals(87, table.getValueAt(row, 4));

    Ui.mouse(grid.getTableHeader(), cell.x + 5, 5, 1);
    Ui.waitUntil(() -> "iPAS Lessons (Page #2)".equals(grid.getColumnModel().getColumn(column).getHeaderValue()));
    assertEquals(1, c.ipas.getIconViewPage());
    Ui.mouse(grid, cell.x + 28, cell.y + 5, 1); // the first icon of page 2
    Dialog viewer = Ui.dialog("iPAS Lesson Detail for Ann Lee");
    String details = Ui.find(viewer, JTextArea.class, x -> true).getText();
    assertTrue(details.startsWith("Scales " + fifth + "\n"), details);
    assertTrue(details.contains("Grade: 87"), details);
    Ui.click(viewer, "Exit");

    Ui.mouse(grid.getTableHeader(), cell.x + 5, 5, 1); // back to the first page
    Ui.waitUntil(() -> c.ipas.getIconViewPage() == 0);
  }
}
