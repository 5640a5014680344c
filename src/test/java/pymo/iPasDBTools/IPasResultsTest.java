/*
 * Tests a student's iPAS results after they are turned in, either into the offline mirror folder
 * or onto a loopback FTP server, and then received. Each test lays out a fresh working directory,
 * builds the program on it, turns in and receives results through IPasClass, and then drives the
 * main table, the record form and the lesson viewer through Ui from the test thread. Settings must
 * be laid out before the TestProgram is built, because its constructor reads them. After each
 * test, close tears down the program and then any FTP server.
 */
package pymo.iPasDBTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import drasanor.iPasToolkit.interactive.IPasStudentTable;
import jbc.grid.JbcGridTable;
import pymo.IPasClass;
import pymo.LoopbackFtp;
import pymo.TestProgram;
import pymo.Ui;
import pymo.components.IPasTableComponent;

/**
 * A student's iPAS results in the main table, the record form and the lesson result viewer, on
 * an iPAS class whose students turned in results through the offline mirror or the FTP server.
 */
@Timeout(120)
class IPasResultsTest {

  /**
   * Each test sets this before it opens anything, and it is closed after each test.
   */
  TestProgram p;
  /**
   * Only the FTP test starts a server, so this stays null in the other tests.
   */
  LoopbackFtp ftp;

  @AfterEach
  void close() throws Exception {
    p.close();
    if (ftp != null)
      ftp.close();
  }

  /** Five lessons bridged from lib/wizard/, the librarian offline with its mirror in mirror/. */
  IPasClass startClass() throws Exception {
    // The librarian's local folder is temp/, which downloaded() later lists; its offline mirror is
    // mirror/, where the tests turn results in.
    TestProgram.layOut("[FTP]\nLocalPath=temp\nOfflineMirror=mirror\niPASBridge=lib/wizard/\n");
    // layOut does not delete mirror/, so results turned in by an earlier test are cleared here.
    TestProgram.delete(Path.of("mirror"));
    IPasClass.lessons("lib/wizard/", "Scales", 1, 2, 3, 4, 5);
    p = new TestProgram();
    IPasClass c = new IPasClass(p, "Band", "Ann Lee", "Bob Ray");
    c.assignAll(7);
    return c;
  }

  @Test
  void studentRowExpandsIntoItsGradeTableAndHeaderPagesThroughGradeIcons() throws Exception {
    IPasClass c = startClass();
    // Index 4 is the fifth lesson, which falls on page 2 when four icons fit on a page (lessons 1
    // to 4 on page 1, lesson 5 on page 2).
    long fifth = c.ipas.descriptorItemAt(4).lessonID;
    c.turnIn("mirror", 0, fifth, 87, System.currentTimeMillis() - IPasClass.DAY);
    c.receive();

    JbcGridTable grid = Ui.find(c.db.getPanelManager().getMainTablePanel(), JbcGridTable.class, t -> true);
    // The iPAS column is the last column of the grid.
    int column = grid.getColumnCount() - 1;
    TableColumn ipasColumn = grid.getColumnModel().getColumn(column);
    assertEquals("iPAS Lessons (Page #1)", ipasColumn.getHeaderValue());
    Ui.run(() -> { // four grade icons a page, as if dragged
      ipasColumn.setPreferredWidth(90);
      ipasColumn.setWidth(90);
    });
    // The cell of row 0 (Ann) in the iPAS column: x + 5 hits the overall grade, and x + 28 hits
    // the first grade icon.
    Rectangle cell = Ui.call(() -> grid.getCellRect(0, column, false));

    Ui.mouse(grid, cell.x + 5, cell.y + 5, 2); // on the overall grade
    // The double click is posted to the event thread, so the grade table may not be there yet.
    Ui.waitUntil(() -> !Ui.all(grid, IPasTableComponent.class, x -> true).isEmpty());
    IPasTableComponent grades = Ui.find(grid, IPasTableComponent.class, x -> true);
    // Ann's expanded grade table takes a row of its own, so Bob moves down to row 2.
    assertEquals(3, grid.getRowCount());
    JTable table = Ui.find(grades, JTable.class, x -> true);
    assertEquals(c.id(0), grades.getIPasID());
    // The grade table has one row per lesson; row 4 is the fifth lesson, and column 4 holds its
    // grade.
    assertEquals(5, table.getRowCount());
    assertEquals("Scales " + fifth, table.getValueAt(4, 0));
    assertEquals(87, table.getValueAt(4, 4));
    Rectangle bob = Ui.call(() -> grid.getCellRect(2, column, false)); // below Ann's open grade table
    // The click at x = 5 selects Bob's row; the next click lands on his first icon and opens his
    // lesson viewer.
    Ui.mouse(grid, 5, bob.y + 5, 1); // his row, then his first grade icon
    Ui.mouse(grid, bob.x + 28, bob.y + 5, 1);
    Ui.click(Ui.dialog("iPAS Lesson Detail for Bob Ray"), "Exit");

    // A click on the iPAS column header moves its icons on by one page.
    Ui.mouse(grid.getTableHeader(), cell.x + 5, 5, 1);
    Ui.waitUntil(() -> "iPAS Lessons (Page #2)".equals(grid.getColumnModel().getColumn(column).getHeaderValue()));
    // The page index counts from 0, so "Page #2" is 1.
    assertEquals(1, c.ipas.getIconViewPage());
    // The first icon of page 2 is the fifth lesson, so the viewer shows its grade of 87.
    Ui.mouse(grid, cell.x + 28, cell.y + 5, 1); // the first icon of page 2
    Dialog viewer = Ui.dialog("iPAS Lesson Detail for Ann Lee");
    String details = Ui.find(viewer, JTextArea.class, x -> true).getText();
    assertTrue(details.startsWith("Scales " + fifth + "\n"), details);
    assertTrue(details.contains("Grade: 87"), details);
    Ui.click(viewer, "Exit");
    Ui.mouse(grid.getTableHeader(), cell.x + 5, 5, 1); // back to the first page
    Ui.waitUntil(() -> c.ipas.getIconViewPage() == 0);
    // At 96 wide, all five lessons fit on one page, so the header click that follows stays on page
    // 0.
    Ui.run(() -> { // five icons a page, as many as the lessons: a click has no page to go to
      grid.getColumnModel().getColumn(column).setPreferredWidth(96);
      grid.getColumnModel().getColumn(column).setWidth(96);
    });
    Ui.mouse(grid.getTableHeader(), cell.x + 5, 5, 1);
    // Ui.mouse posts its events, so this empty wait on the event thread lets the click be handled
    // before the assertion reads the page.
    Ui.run(() -> { });
    assertEquals(0, c.ipas.getIconViewPage());
  }

  /** Edit > Edit Record on the student of the row, as the user opens the record form. */
  Dialog recordForm(IPasClass c, int student) throws Exception {
    JbcGridTable grid = Ui.find(c.db.getPanelManager().getMainTablePanel(), JbcGridTable.class, t -> true);
    // A click in column 0 selects the student's row, which Edit Record then opens.
    Ui.mouse(grid, 5, Ui.call(() -> grid.getCellRect(student, 0, false).y) + 5, 1);
    Ui.later(Ui.find(p.menus, JMenuItem.class, i -> "Edit Record".equals(i.getText()))::doClick);
    Dialog form = Ui.dialog("Record from Band");
    JTabbedPane tabs = Ui.find(form, JTabbedPane.class, t -> t.indexOfTab("iPAS") != -1);
    // The ID and the grades are shown on the iPAS tab.
    Ui.run(() -> tabs.setSelectedIndex(tabs.indexOfTab("iPAS")));
    return form;
  }

  void save(Dialog form) throws Exception {
    // The save button is found by its action command. Its click is posted because saving closes
    // the modal form.
    Ui.later(Ui.find(form, AbstractButton.class, b -> "save".equals(b.getActionCommand()))::doClick);
    Ui.waitUntil(() -> !form.isShowing());
  }

  void changeID(Dialog form, String id, String password) throws Exception {
    Ui.click(form, "Change ID & Password");
    Dialog editor = Ui.dialog("iPAS Student ID & Password");
    // The ID field only becomes editable after "Change the ID", so the wait comes before typing.
    Ui.click(editor, "Change the ID");
    List<JTextField> fields = Ui.all(editor, JTextField.class, f -> true);
    Ui.waitUntil(() -> fields.get(0).isEditable());
    // In the editor's component order, the ID field comes first and the password field second.
    Ui.type(fields.get(0), id);
    Ui.type(fields.get(1), password);
    Ui.click(editor, "Okay");
    Ui.waitUntil(() -> !editor.isShowing());
  }

  @Test
  void recordFormChangesTheStudentsIDAndResetsTheResults() throws Exception {
    IPasClass c = startClass();
    long first = c.ipas.descriptorItemAt(0).lessonID;
    c.turnIn("mirror", 0, first, 92, System.currentTimeMillis() - IPasClass.DAY);
    c.receive();
    // A completed result is present before the reset, so the check after saving shows that the
    // reset cleared it.
    assertTrue(c.results(0).find(first).isCompleted());

    Dialog form = recordForm(c, 0);
    changeID(form, "ANN7", "tuba");
    assertEquals("ANN7", Ui.find(form, IPasTableComponent.class, x -> true).getIPasID());
    Ui.click(form, "Reset"); // shown only while Constants.OVERRIDE_SECURITY is set
    // Ui.answer returns the message of the confirmation pane before it clicks Yes.
    assertEquals("Are you sure you want to reset all grades?", Ui.answer("Delete All", "Yes"));
    save(form);
    assertEquals("ANN7", c.id(0));
    assertEquals("tuba", c.ipas.extractPassword(c.db.getRecords().getField(0, c.ipas.getFieldIndex())));
    assertFalse(c.results(0).find(first).isCompleted());

    // The editor takes an ID another student holds (it is given no other record); Send/Receive
    // reports the duplicate and does not start.
    form = recordForm(c, 0);
    changeID(form, c.id(1), "tuba");
    save(form);
    // The editor accepted the other student's ID, so both records now hold it.
    assertEquals(c.id(1), c.id(0));
    Ui.later(Ui.find(p.menus, JMenuItem.class, i -> "Send/Receive Assignments".equals(i.getText()))::doClick);
    Dialog report = Ui.dialog("IPas Librarian");
    // The librarian's report names the duplicate ID, in quotes, in its first cell.
    assertTrue(String.valueOf(Ui.find(report, JTable.class, x -> true).getValueAt(0, 0)).contains("\"" + c.id(1) + "\""));
    Ui.click(report, "Done");
    Dialog transporter = Ui.dialog("Assignment Transporter");
    assertFalse(Ui.find(transporter, AbstractButton.class, b -> "START".equals(b.getText())).isEnabled());
    Ui.click(transporter, "Exit");
  }

  /** The recordings and graphs in the librarian's local folder. */
  static Set<String> downloaded() {
    // Only recordings and graphs count, so the tests can compare the exact set of downloaded
    // files.
    return Set.of(new File("temp").list((dir, name) -> name.endsWith(".wav") || name.endsWith(".png")));
  }

  @Test
  void lessonViewerDownloadsEveryStudentsFilesFromTheMirrorShowsTheGraphAndPlaysTheRecording() throws Exception {
    IPasClass c = startClass();
    // Bob turns in one second after Ann, so their file names, which start with the turn-in time,
    // differ.
    long first = c.ipas.descriptorItemAt(0).lessonID, ann = System.currentTimeMillis() - IPasClass.DAY;
    c.turnIn("mirror", 0, first, 92, ann);
    c.turnIn("mirror", 1, first, 75, ann + 1000);
    c.receive();

    JbcGridTable grid = Ui.find(c.db.getPanelManager().getMainTablePanel(), JbcGridTable.class, t -> true);
    Rectangle cell = Ui.call(() -> grid.getCellRect(0, grid.getColumnCount() - 1, false));
    Ui.mouse(grid, cell.x + 28, cell.y + 5, 1); // Ann's first grade icon
    Dialog viewer = Ui.dialog("iPAS Lesson Detail for Ann Lee");
    String details = Ui.find(viewer, JTextArea.class, x -> true).getText();
    assertTrue(details.contains("Grade: 92\nNote Accuracy: 80%    Rhythm Accuracy: 90%    Pitch Accuracy: 85%    Tempo: 100%"), details);
    JLabel graph = Ui.find(viewer, JLabel.class, l -> l.getText() != null && l.getText().startsWith("The graph"));
    assertEquals("The graph is online; it has not been downloaded yet.", graph.getText());
    AbstractButton play = Ui.find(viewer, AbstractButton.class, b -> "Play Recording".equals(b.getText()));
    // The recording has not been downloaded yet, so it cannot be played.
    assertFalse(play.isEnabled());

    Ui.click(viewer, "Download Graph");
    Dialog choice = Ui.dialog("iPAS Librarian");
    // Two students, each with a recording and a graph, make 4 files online.
    assertTrue(Ui.find(choice, JTextArea.class, t -> t.getText().startsWith("Download the recordings")).getText().contains("There are 4 recordings and graphs online"));
    Ui.later(Ui.all(choice, JRadioButton.class, b -> true).get(1)::doClick); // all students
    Ui.click(choice, "Download");
    Ui.waitUntil(() -> graph.getIcon() != null && play.isEnabled());
    // A downloaded file is named after the turn-in time in hexadecimal, then the student's ID in
    // lower case; a time of 255 ms would give "ff.<id>.wav".
    String a = Long.toHexString(ann) + "." + c.id(0).toLowerCase(), b = Long.toHexString(ann + 1000) + "." + c.id(1).toLowerCase();
    assertEquals(Set.of(a + ".wav", a + ".png", b + ".wav", b + ".png"), downloaded());

    JLabel position = Ui.find(viewer, JLabel.class, l -> l.getParent() == play.getParent());
    Ui.later(play::doClick);
    // While the recording plays, the button reads Stop and the position label shows 0:00 to 0:02.
    Ui.waitUntil(() -> "Stop".equals(play.getText()) && position.getText().matches("0:0[0-2]"));
    Ui.waitUntil(() -> "Play Recording".equals(play.getText())); // played to the end
    Ui.click(viewer, "Exit");
  }

  @Test
  void lessonViewerFromTheIPasTabDownloadsOneStudentsFilesFromTheFtpServer(@TempDir Path home) throws Exception {
    // Remote access puts the librarian online, on the account that the server's folder is named
    // after.
    TestProgram.layOut("[FTP]\nLocalPath=temp\nRemoteAccess=true\nAccount=3456.Lincoln High\niPASBridge=lib/wizard/\n");
    // The server writes lib/settings/dat2.cmp, so it has to start after layOut has copied lib/
    // afresh.
    ftp = new LoopbackFtp(home);
    IPasClass.lessons("lib/wizard/", "Scales", 1, 2);
    p = new TestProgram();
    IPasClass c = new IPasClass(p, "Band", "Ann Lee", "Bob Ray");
    c.assignAll(7);
    long first = c.ipas.descriptorItemAt(0).lessonID, ann = System.currentTimeMillis() - IPasClass.DAY;
    // In the account's folder under the server user's home, the account's space is an underscore.
    String account = home.resolve("3456.Lincoln_High").toString();
    c.turnIn(account, 0, first, 92, ann);
    c.turnIn(account, 1, first, 75, ann + 1000);
    c.receive();
    assertEquals(92, c.results(0).find(first).getGrade());

    Dialog form = recordForm(c, 0);
    JTable grades = Ui.find(Ui.find(form, IPasTableComponent.class, x -> true), JTable.class, x -> true);
    // The attachment column is given as a model index, so it is converted to where the table shows
    // it.
    Rectangle detail = Ui.call(() -> grades.getCellRect(0, grades.convertColumnIndexToView(IPasStudentTable.ATTACHMENT_COLUMN), false));
    Ui.mouse(grades, detail.x + 5, detail.y + 5, 1);
    // Opened from the record form, the viewer's title names the student by ID.
    Dialog viewer = Ui.dialog("iPAS Lesson Detail for (ID#" + c.id(0) + ")");
    Ui.click(viewer, "Download Recording");
    // The dialog's default choice downloads this student's files only, so just Ann's two files
    // arrive.
    Ui.click(Ui.dialog("iPAS Librarian"), "Download"); // this student only
    // The graph label is the one inside a scroll pane's viewport.
    JLabel graph = Ui.find(viewer, JLabel.class, l -> l.getParent() instanceof JViewport);
    Ui.waitUntil(() -> graph.getIcon() != null);
    assertEquals(120, graph.getIcon().getIconWidth());
    String a = Long.toHexString(ann) + "." + c.id(0).toLowerCase();
    assertEquals(Set.of(a + ".wav", a + ".png"), downloaded());
    assertTrue(Ui.find(viewer, AbstractButton.class, b -> "Play Recording".equals(b.getText())).isEnabled());
    Ui.click(viewer, "Exit");
    // The form is cancelled without saving; the click is posted because the form is modal.
    Ui.later(Ui.find(form, AbstractButton.class, b -> "cancel".equals(b.getActionCommand()))::doClick);
  }
}
