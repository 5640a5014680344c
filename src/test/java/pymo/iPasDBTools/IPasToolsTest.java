package pymo.iPasDBTools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.awt.Dialog;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pymo.TestProgram;
import pymo.Ui;
import pymo.components.MOTextBox;
import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.IPasDescriptor;

import drasanor.iPasToolkit.interactive.AssignmentItem;
import drasanor.iPasToolkit.interactive.GradingScheme;
import drasanor.iPasToolkit.interactive.IPasStudentTableRow;
import drasanor.toolkit.Utils;

/** The iPAS tools of the iPAS menu, on a student database made from the shipped template. */
class IPasToolsTest {

  static final long DAY = IPasStudentTableRow.MILLIS_PER_DAY;

  TestProgram p;

  @AfterEach
  void close() throws Exception {
    if (p != null)
      p.close();
  }

  /** A student database with these students, as first and last names. */
  DataBase students(String name, String... names) throws Exception {
    DataBase db = p.newDataBase("Student Roster", name);
    Ui.call(() -> {
      for (int i = 0; i < names.length; i += 2) {
        db.newRecord();
        int index = db.getRecords().getRecordCount() - 1;
        for (String field : new String[] {"~Name (First)", "~Name (Last)"}) {
          AbstractFieldDescriptor d = db.getDescriptors().getFieldDescriptor(field);
          db.getRecords().putField(index, d.getFieldIndex(), d.toField(names[i + (field.endsWith("(Last)") ? 1 : 0)]));
        }
      }
      db.save();
      return null;
    });
    return db;
  }

  void menu(String text) {
    JMenuItem item = Ui.find(p.menus, JMenuItem.class, i -> text.equals(i.getText()));
    Ui.later(item::doClick);
  }

  static IPasDescriptor ipas(DataBase db) {
    return (IPasDescriptor) db.getDescriptors().getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE);
  }

  /** The student's iPAS data of record index. */
  static IPasMOStudentTable student(DataBase db, int index) throws Exception {
    return (IPasMOStudentTable) ipas(db).toWrapper(db.getRecords().getField(index, ipas(db).getFieldIndex()));
  }

  @Test
  void configuringGivesEveryStudentAnIdAndPasswordAndANewStudentGetsThemOnSave() throws Exception {
    TestProgram.layOut("");
    Files.writeString(Path.of("lib/settings/password.pool.txt"), "tulip\n");
    p = new TestProgram();
    DataBase db = students("Strings", "Ann", "Lee", "Bob", "King");

    menu("Edit Announcements");
    assertTrue(Ui.answer("iPAS Database Manager", "Yes").contains("[Strings] needs to be configured"));
    Ui.answer("Message", "OK");
    Ui.click(Ui.dialog("Announcement Editor"), "Cancel");

    assertEquals("AL0", student(db, 0).getIPasID());
    assertEquals("BK1", student(db, 1).getIPasID());
    assertEquals("TULIP", student(db, 1).getPassword());

    menu("New Record");
    Dialog form = Ui.dialog("Record from Strings");
    for (String[] name : new String[][] {{"~Name (First)", "Cy"}, {"~Name (Last)", "Moss"}})
      Ui.type(Ui.find(form, MOTextBox.class, b -> name[0].equals(b.getOwnerDescriptor().getName())).getTextField(), name[1]);
    Ui.later(Ui.find(form, AbstractButton.class, b -> "Save changes and exit".equals(b.getToolTipText()))::doClick);
    Dialog shown = Ui.dialog("iPAS Librarian");
    assertEquals("iPAS Student ID: CM2 Password: TULIP", Ui.find(shown, JTextArea.class, a -> a.getText().contains("CM2")).getText().replaceAll("\\s+", " ").trim());
    Ui.click(shown, "Exit");
    Ui.answer("Record Manager", "No");
    assertEquals("CM2", student(db, 2).getIPasID());
    try (DataInputStream next = new DataInputStream(new FileInputStream("lib/settings/iPAS.NextID.dat"))) {
      assertEquals(3, next.readLong());
    }
  }

  /** A lesson script as LessonList reads it: lessons/<series>/[Scripts/]<name>.scp, its header first. */
  static void lesson(String path, String header) throws IOException {
    Files.createDirectories(Path.of(path).getParent());
    Files.writeString(Path.of(path), header + "\n");
  }

  /** A result row as stored in a student's field: lesson, completion time, grade. */
  static IPasStudentTableRow result(long lesson, long completed, int grade) {
    return new IPasStudentTableRow(ByteBuffer.allocate(IPasStudentTableRow.rowByteSize()).putLong(lesson).putLong(completed).put((byte) grade).array(), 0);
  }

  /** The lessons the test made, found through the bridged lesson paths (lib/wizard/ and an installation). */
  void lessons() throws IOException {
    lesson("lib/wizard/lessons/Warm Ups/scale.scp", "Scales: lesson=C Major Scale/ID=1A/");
    lesson("ipas/lessons/Rhythm/Scripts/clap.scp", "lesson=Clapping/ID=2B/");
    p.librarian.setLessonListPaths(new String[] {"lib/wizard/", "ipas/"});
  }

  /** Merges these results into the first student's record and saves, as a student log is merged. */
  static void results(DataBase db, IPasStudentTableRow... rows) throws Exception {
    Ui.call(() -> {
      IPasMOStudentTable student = student(db, 0), done = new IPasMOStudentTable();
      for (IPasStudentTableRow row : rows)
        done.addRow(row);
      student.updateStudentInfo(done);
      db.getRecords().putField(0, ipas(db).getFieldIndex(), ipas(db).toField(student));
      db.save();
      return null;
    });
  }

  /** Closes the database (which saves it) and opens it again. */
  DataBase reopen(DataBase db) throws Exception {
    Ui.call(() -> {
      p.manager.closeDataBase(db);
      return null;
    });
    return p.open(db.getHeader().getTitle());
  }

  /** Opens the scheduler; a database without the iPAS field is configured first. */
  Scheduler scheduler(boolean configure) throws Exception {
    menu("Schedule Assignments");
    if (configure) {
      Ui.answer("iPAS Database Manager", "Yes");
      Ui.answer("Message", "OK");
    }
    return (Scheduler) Ui.dialog("iPAS Assignment Scheduler");
  }

  @Test
  void schedulingAssignsLessonsAndSavingDropsResultsOfRemovedAssignments() throws Exception {
    p = TestProgram.start();
    lessons();
    DataBase db = students("Band", "Ann", "Lee");
    Scheduler s = scheduler(true);
    long today = Utils.truncateDate(System.currentTimeMillis()), due = today + 7 * DAY;
    Ui.run(() -> {
      assertEquals(List.of("C Major Scale", "Clapping"), List.of(s.model.rowAt(0).lessonDesc, s.model.rowAt(1).lessonDesc));
      for (int row = 0; row < 2; row++) {
        s.table.setValueAt(true, row, SchedulerTableModel.ASSIGN_COLUMN);
        s.table.setValueAt(new Timestamp(due + row * DAY), row, SchedulerTableModel.DUE_DATE_COLUMN);
      }
    });
    Ui.click(s, "Save");
    Ui.waitUntil(() -> !s.isShowing());
    results(db, result(0x1A, System.currentTimeMillis(), 80), result(0x2B, System.currentTimeMillis(), 90));

    DataBase band = reopen(db);
    AssignmentItem clapping = ipas(band).findAssignment(0x2B);
    assertEquals(2, ipas(band).getItemCount());
    assertEquals(List.of(today, due + DAY), List.of(clapping.assignDate, clapping.dueDate));
    Scheduler again = scheduler(false);
    Ui.later(() -> again.table.setValueAt(false, 1, SchedulerTableModel.ASSIGN_COLUMN));
    assertTrue(Ui.answer("iPAS Librarian Notice", "Yes").contains("Assignment:  Clapping"));
    Ui.click(again, "Save");
    Ui.waitUntil(() -> !again.isShowing());
    assertEquals(1, ipas(band).getItemCount());
    assertEquals(1, student(band, 0).getRowCount());
    assertEquals(80, student(band, 0).find(0x1A).getGrade());

    Scheduler cleared = scheduler(false);
    Ui.click(cleared, "Clear Schetule");
    Ui.answer("iPAS Librarian Notice", "Yes");
    Ui.answer("iPAS Librarian Notice", "Yes");
    Ui.click(cleared, "Save");
    Ui.waitUntil(() -> !cleared.isShowing());
    assertEquals(0, ipas(band).getItemCount());
    assertEquals(0, student(band, 0).getRowCount());
  }

  @Test
  void gradingOptionsAreStoredWithTheDatabaseAndRateTheOverallGrade() throws Exception {
    p = TestProgram.start();
    lessons();
    DataBase db = students("Choir", "Ann", "Lee");
    Scheduler s = scheduler(true);
    long today = Utils.truncateDate(System.currentTimeMillis());
    Ui.run(() -> {
      for (int row = 0; row < 2; row++)
        s.table.setValueAt(true, row, SchedulerTableModel.ASSIGN_COLUMN);
      s.table.setValueAt(new Timestamp(today - 10 * DAY), 0, SchedulerTableModel.ASSIGN_DATE_COLUMN);
      s.table.setValueAt(new Timestamp(today - 5 * DAY), 0, SchedulerTableModel.DUE_DATE_COLUMN);
    });
    Ui.click(s, "Save");
    Ui.waitUntil(() -> !s.isShowing());
    // 80 turned in two days late, 40 on time
    results(db, result(0x1A, today - 3 * DAY + 3600000, 80), result(0x2B, System.currentTimeMillis(), 40));
    assertEquals("Grade Average=55", student(db, 0).getGradingScheme().getResultStr());

    Scheduler again = scheduler(false);
    Ui.click(again, "Grading Options");
    GradingOptions options = (GradingOptions) Ui.dialog("iPAS Grading Options for Choir");
    for (String choice : new String[] {"Grade by Merit Points", "Allow students to turn in assignments past due.",
        "Use the custom Grading Tolerances below.", "Absolute Settings"})
      Ui.click(options, choice);
    Ui.run(() -> {
      options.spinPointsForMerit.setValue(10);
      options.spinDemeritPerDay.setValue(3);
      options.comboAbsPitch.setSelectedItem("+/-10 cents (difficult)");
    });
    Ui.click(options, "Save");
    Ui.waitUntil(() -> !options.isShowing());
    Ui.click(again, "Cancel"); // the schedule is unchanged; the options are kept all the same
    Ui.waitUntil(() -> !again.isShowing());

    DataBase choir = reopen(db);
    GradingScheme scheme = ipas(choir).getGradingScheme();
    assertEquals(List.of(GradingScheme.GRADE_STYLE_MERIT, 10, 3, GradingScheme.TOLERANCE_ABSOLUTE, 10),
        List.of(scheme.gradeStyle, scheme.meritPassPoints, scheme.demeritPerDayPastDue, scheme.toleranceType, scheme.absPitch));
    assertFalse(scheme.canTurnInPastDue);
    assertTrue(scheme.useCustomTolerances);
    assertEquals("Overall Grade=20  (Merit Points 4 of 20)", student(choir, 0).getGradingScheme().getResultStr());
  }

  /**
   * Edits the front database's announcement, configuring the database for iPAS first if asked:
   * types the text, or clears it when null, and saves.
   */
  void announce(boolean configure, String text) throws Exception {
    menu("Edit Announcements");
    if (configure) {
      Ui.answer("iPAS Database Manager", "Yes");
      Ui.answer("Message", "OK");
    }
    IPasAnnouncementEditor editor = (IPasAnnouncementEditor) Ui.dialog("Announcement Editor");
    if (text != null)
      Ui.type(editor.tbAnnouncement, text);
    else {
      Ui.click(editor, "Clear");
      Ui.answer("iPAS Online Manager", "Yes");
    }
    Ui.click(editor, "Save");
    Ui.waitUntil(() -> !editor.isShowing());
  }

  /** iPAS > Send/Receive Assignments > START; returns the message that ends the transfer. */
  String sendReceive() throws Exception {
    menu("Send/Receive Assignments");
    Ui.click(Ui.dialog("Assignment Transporter"), "START");
    return Ui.answer("iPAS Online Librarian", "OK");
  }

  @Test
  void sendReceiveOfflineMergesStudentLogsAndPutsTheClassFilesInTheMirror() throws Exception {
    TestProgram.layOut("[FTP]\nLocalPath=online\nOfflineMirror=mirror\n");
    p = new TestProgram();
    DataBase db = students("Band", "Ann", "Lee", "Bob", "King");
    announce(true, "Concert on Friday");
    assertEquals("Concert on Friday", ipas(db).getAnnouncement());
    Files.createDirectories(Path.of("mirror"));
    try (DataOutputStream log = new DataOutputStream(new FileOutputStream("mirror/AL0.77001.log"))) {
      result(0x1A, System.currentTimeMillis(), 85).writeToLogFile(log);
      log.writeLong(0);
    }
    Files.createDirectories(Path.of("lib/wizard"));
    Files.write(Path.of("lib/wizard/lessons.pkg"), new byte[] {1, 2, 3});

    assertTrue(sendReceive().contains("successfully transferred"));
    assertEquals(85, student(db, 0).find(0x1A).getGrade());
    assertFalse(Files.exists(Path.of("online/AL0.77001.log")));
    long id = db.getHeader().getDataBaseID();
    try (Stream<Path> mirror = Files.list(Path.of("mirror"))) {
      assertEquals(Set.of("AL0.77001.log", "students.lst", "lessons.pkg", id + ".asn", id + ".anc"),
          mirror.map(f -> f.getFileName().toString()).collect(Collectors.toSet()));
    }
    assertEquals("Concert on Friday", Files.readString(Path.of("mirror/" + id + ".anc")));

    announce(false, null);
    assertTrue(sendReceive().contains("successfully transferred"));
    assertFalse(Files.exists(Path.of("mirror/" + id + ".anc")));

    menu("iPAS Reports");
    Ui.click(Ui.dialog("IPas Reports"), "Student Use Log");
    Dialog history = Ui.dialog("Student Use Log");
    String shown = Ui.find(history, JTextPane.class, t -> true).getText();
    assertTrue(shown.matches("(?s)Student Use Log\nDate\tName\tiPAS SN\t\n[^\n]+\tAnn Lee\t77001\t\n"), shown);
    Ui.click(history, "Okay");
  }
}
