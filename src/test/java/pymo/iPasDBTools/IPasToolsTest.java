/*
 * Drives the program's iPAS tools end to end on student databases built from the Student Roster
 * template. Each test lays out fresh settings and folders, starts a TestProgram, adds students,
 * then works the menus and dialogs through Ui as a user would. It checks the student field, the
 * database's descriptor and the files written. Results are injected by packing rows in the byte
 * layout a student's field stores and merging them with updateStudentInfo, so grading and removal
 * are checked without a real student log. The fields p and server are set by start and released by
 * close after each test.
 */
package pymo.iPasDBTools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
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

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pymo.LoopbackFtp;
import pymo.TestProgram;
import pymo.Ui;
import pymo.components.MOTextBox;
import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.IPasDescriptor;

import drasanor.iPasToolkit.interactive.AssignmentItem;
import drasanor.iPasToolkit.interactive.GradingScheme;
import drasanor.iPasToolkit.interactive.IPasStudentTableRow;
import drasanor.iPasToolkit.interactive.StudentRoster;
import drasanor.toolkit.Utils;

/** The tools of the iPAS menu, on student databases made from the shipped template. */
class IPasToolsTest {

  /**
   * One day as the row class counts it; every assign and due date below is TODAY plus whole
   * multiples of it.
   */
  static final long DAY = IPasStudentTableRow.MILLIS_PER_DAY;
  /**
   * Today truncated by Utils.truncateDate, so a default assign date can be compared exactly, as
   * the Clapping assignment's assign date equal to TODAY shows.
   */
  static final long TODAY = Utils.truncateDate(System.currentTimeMillis());

  TestProgram p;
  LoopbackFtp server;

  @AfterEach
  void close() throws Exception {
    // Either may be null: the first test builds p without start, and only the online test gets a
    // server.
    if (p != null)
      p.close();
    if (server != null)
      server.close();
  }

  /** Starts the program on fresh folders with these settings, and an FTP server on this home if not null. */
  void start(String settings, Path ftpHome) throws Exception {
    // Clearing these first keeps mirror logs, online copies and lessons from an earlier test out
    // of this one.
    for (String folder : new String[] {"online", "mirror", "ipas"})
      TestProgram.delete(Path.of(folder));
    TestProgram.layOut(settings);
    if (ftpHome != null)
      server = new LoopbackFtp(ftpHome);
    p = new TestProgram();
  }

  /** A student database with these students, given as first and last names. */
  DataBase students(String name, String... names) throws Exception {
    DataBase db = p.newDataBase("Student Roster", name);
    Ui.call(() -> {
      // Names come in first/last pairs, so i steps by two; "Ann", "Lee", "Bob", "King" gives
      // records 0 and 1.
      for (int i = 0; i < names.length; i += 2) {
        db.newRecord();
        // newRecord appends, so the new record is the last one, at count minus one.
        int index = db.getRecords().getRecordCount() - 1;
        for (int n = 0; n < 2; n++) {
          AbstractFieldDescriptor d = db.getDescriptors().getFieldDescriptor(n == 0 ? "~Name (First)" : "~Name (Last)");
          db.getRecords().putField(index, d.getFieldIndex(), d.toField(names[i + n]));
        }
      }
      // Saved once, after all students are in, on the same Ui call.
      db.save();
      return null;
    });
    return db;
  }

  void menu(String text) {
    // The item is found by exact text and clicked through Ui.later, the pattern used wherever a
    // click opens a dialog the test answers next.
    Ui.later(Ui.find(p.menus, JMenuItem.class, i -> text.equals(i.getText()))::doClick);
  }

  /** Opens the iPAS menu item; a database without the iPAS field is configured first. */
  <T extends Dialog> T ipasTool(String item, Class<T> dialog, boolean configure) throws Exception {
    menu(item);
    // An unconfigured database first asks to be configured; Yes configures it, then the
    // confirmation message is dismissed before the tool's own dialog appears.
    if (configure) {
      Ui.answer("iPAS Database Manager", "Yes");
      Ui.answer("Message", "OK");
    }
    return Ui.dialog(dialog);
  }

  static void close(Dialog d, String button) throws InterruptedException {
    Ui.click(d, button);
    // Waiting until it is hidden keeps the next step from running while the dialog still works.
    Ui.waitUntil(() -> !d.isShowing());
  }

  static IPasDescriptor ipas(DataBase db) {
    return (IPasDescriptor) db.getDescriptors().getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE);
  }

  /** The iPAS data of the student at this record index. */
  static IPasMOStudentTable student(DataBase db, int index) throws Exception {
    // Reads the stored field at the descriptor's column of that record and converts it with
    // toWrapper, so it reflects whatever was last put into the record.
    return (IPasMOStudentTable) ipas(db).toWrapper(db.getRecords().getField(index, ipas(db).getFieldIndex()));
  }

  /** A result row as a student's field stores it: lesson, completion time, grade. */
  static IPasStudentTableRow result(long lesson, long completed, int grade) {
    // Bytes go in the order lesson (8), completion time (8), grade (1), from offset 0 of a buffer
    // rowByteSize long; any bytes after these stay zero.
    return new IPasStudentTableRow(ByteBuffer.allocate(IPasStudentTableRow.rowByteSize()).putLong(lesson).putLong(completed).put((byte) grade).array(), 0);
  }

  /** Merges the results into the first student's record and saves, as a student log is merged. */
  static void results(DataBase db, IPasStudentTableRow... rows) throws Exception {
    Ui.call(() -> {
      // Only record 0 is changed: the rows form a table that updateStudentInfo merges into the
      // stored one.
      IPasMOStudentTable student = student(db, 0), done = new IPasMOStudentTable();
      for (IPasStudentTableRow row : rows)
        done.addRow(row);
      student.updateStudentInfo(done);
      // The merged wrapper is converted back with toField and put into the record before saving.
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
    // Opening by title returns a DataBase of its own, so callers go on with the returned one
    // rather than db.
    return p.open(db.getHeader().getTitle());
  }

  /**
   * Two lessons as LessonList reads them (lessons/series/[Scripts/]name.scp, the header on the first
   * line): one in lib/wizard/, one in an iPAS installation; the lesson paths as a bridge sets them.
   */
  void lessons() throws IOException {
    // Each pair is a script path and its first line; ID=1A and ID=2B are the lesson ids 0x1A and
    // 0x2B used in the result rows below.
    for (String[] lesson : new String[][] {{"lib/wizard/lessons/Warm Ups/scale.scp", "Scales: lesson=C Major Scale/ID=1A/"},
        {"ipas/lessons/Rhythm/Scripts/clap.scp", "lesson=Clapping/ID=2B/"}}) {
      Files.createDirectories(Path.of(lesson[0]).getParent());
      Files.writeString(Path.of(lesson[0]), lesson[1] + "\n");
    }
    // Both roots are listed, so the scheduler shows C Major Scale from the first and Clapping from
    // the second, in that order.
    p.librarian.setLessonListPaths(new String[] {"lib/wizard/", "ipas/"});
  }

  /** iPAS > Send/Receive Assignments > START; returns the message that ends the transfer. */
  String sendReceive() throws Exception {
    menu("Send/Receive Assignments");
    Ui.click(Ui.dialog("Assignment Transporter"), "START");
    // The text of the closing message is returned for the caller to check, whether it reports
    // success or refusal.
    return Ui.answer("iPAS Online Librarian", "OK");
  }

  @Test
  void configuringGivesEveryStudentAnIdAndPasswordAndANewStudentGetsThemOnSave() throws Exception {
    // Only layOut, not start: the folders are not cleared here.
    TestProgram.layOut("");
    // Passwords are compared upper-cased, the case the pool entries must match.
    List<String> pool = Files.readAllLines(Path.of("lib/settings/password.pool.txt")).stream().map(String::toUpperCase).toList();
    p = new TestProgram();
    DataBase db = students("Strings", "Ann", "Lee", "Bob", "King");
    // Declined, the database stays as it is, and the scheduler opens empty, unable to save.
    Thread edt = Ui.call(Thread::currentThread);
    Throwable[] failure = new Throwable[1];
    // Any exception on the event thread is kept in failure, so a button that throws while nothing
    // is configured fails the assertNull below.
    edt.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
    menu("Schedule Assignments");
    Ui.answer("iPAS Database Manager", "No");
    Scheduler declined = Ui.dialog(Scheduler.class);
    assertFalse(declined.btnSave.isEnabled());
    for (String button : new String[] {"Find Lessons", "Grading Options", "Clear Schetule"})
      Ui.click(declined, button);   // each does nothing then
    close(declined, "Cancel");
    // The handler is removed before asserting, so later event-thread errors are not swallowed.
    edt.setUncaughtExceptionHandler(null);
    assertNull(failure[0]);
    assertNull(ipas(db));

    menu("Edit Announcements");
    // Yes configures: each student gets an ID from initials and a running count, so records 0 and
    // 1 get AL0 and BK1.
    assertTrue(Ui.answer("iPAS Database Manager", "Yes").contains("[Strings] needs to be configured"));
    Ui.answer("Message", "OK");
    close(Ui.dialog(IPasAnnouncementEditor.class), "Cancel");
    assertEquals(List.of("AL0", "BK1"), List.of(student(db, 0).getIPasID(), student(db, 1).getIPasID()));
    assertTrue(pool.contains(student(db, 0).getPassword()) && pool.contains(student(db, 1).getPassword()));

    menu("New Record");
    Dialog form = Ui.dialog("Record from Strings");
    for (String[] name : new String[][] {{"~Name (First)", "Cy"}, {"~Name (Last)", "Moss"}})
      Ui.type(Ui.find(form, MOTextBox.class, b -> name[0].equals(b.getOwnerDescriptor().getName())).getTextField(), name[1]);
    Ui.later(Ui.find(form, AbstractButton.class, b -> "Save changes and exit".equals(b.getToolTipText()))::doClick);
    // Saving a new record shows its ID and password; runs of whitespace are collapsed so the text
    // compares regardless of line breaks.
    Dialog shown = Ui.dialog("iPAS Librarian");
    String told = Ui.find(shown, JTextArea.class, a -> a.getText().contains("CM2")).getText().replaceAll("\\s+", " ").trim();
    Ui.click(shown, "Exit");
    Ui.answer("Record Manager", "No");
    assertEquals("CM2", student(db, 2).getIPasID());
    assertEquals("iPAS Student ID: CM2 Password: " + student(db, 2).getPassword(), told);
    assertTrue(pool.contains(student(db, 2).getPassword()));
    // The running count is a long at the start of this file; three IDs issued (0, 1, 2) leave it
    // at 3.
    try (DataInputStream next = new DataInputStream(new FileInputStream("lib/settings/iPAS.NextID.dat"))) {
      assertEquals(3, next.readLong());
    }
  }

  @Test
  void schedulingAssignsLessonsAndSavingDropsResultsOfRemovedAssignments() throws Exception {
    start("", null);
    lessons();
    DataBase db = students("Band", "Ann", "Lee");
    Scheduler s = ipasTool("Schedule Assignments", Scheduler.class, true);
    Ui.run(() -> {
      // Rows follow the order set in lessons().
      assertEquals(List.of("C Major Scale", "Clapping"), List.of(s.model.rowAt(0).lessonDesc, s.model.rowAt(1).lessonDesc));
      for (int row = 0; row < 2; row++) {
        s.table.setValueAt(true, row, SchedulerTableModel.ASSIGN_COLUMN);
        // Row 0 is due TODAY + 7 days, row 1 TODAY + 8 days.
        s.table.setValueAt(new Timestamp(TODAY + (7 + row) * DAY), row, SchedulerTableModel.DUE_DATE_COLUMN);
      }
    });
    close(s, "Save");
    // One result per lesson: 80 for 0x1A and 90 for 0x2B.
    results(db, result(0x1A, System.currentTimeMillis(), 80), result(0x2B, System.currentTimeMillis(), 90));

    // Checking after a reopen shows the schedule was read back from the file.
    DataBase band = reopen(db);
    AssignmentItem clapping = ipas(band).findAssignment(0x2B);
    assertEquals(2, ipas(band).getItemCount());
    // The assign date was left at its default; the due date is the 8 days set on row 1.
    assertEquals(List.of(TODAY, TODAY + 8 * DAY), List.of(clapping.assignDate, clapping.dueDate));
    Scheduler again = ipasTool("Schedule Assignments", Scheduler.class, false);
    // Unticking Clapping, which has a result, raises a notice naming it; Yes confirms the removal.
    Ui.later(() -> again.table.setValueAt(false, 1, SchedulerTableModel.ASSIGN_COLUMN));
    assertTrue(Ui.answer("iPAS Librarian Notice", "Yes").contains("Assignment:  Clapping"));
    close(again, "Save");
    assertEquals(1, ipas(band).getItemCount());
    // Saving drops the 0x2B result; the 0x1A row stays with its grade of 80.
    assertEquals(1, student(band, 0).getRowCount());
    assertEquals(80, student(band, 0).find(0x1A).getGrade());

    Scheduler cleared = ipasTool("Schedule Assignments", Scheduler.class, false);
    // Clearing asks twice; both questions are answered Yes.
    Ui.click(cleared, "Clear Schetule");
    Ui.answer("iPAS Librarian Notice", "Yes");
    Ui.answer("iPAS Librarian Notice", "Yes");
    close(cleared, "Save");
    assertEquals(0, ipas(band).getItemCount());
    assertEquals(0, student(band, 0).getRowCount());
  }

  @Test
  void gradingOptionsAreStoredWithTheDatabaseAndRateTheOverallGrade() throws Exception {
    start("", null);
    lessons();
    DataBase db = students("Choir", "Ann", "Lee");
    Scheduler s = ipasTool("Schedule Assignments", Scheduler.class, true);
    Ui.run(() -> {
      for (int row = 0; row < 2; row++)
        s.table.setValueAt(true, row, SchedulerTableModel.ASSIGN_COLUMN);
      // Lesson 0x1A was assigned 10 days ago and due 5 days ago; 0x2B keeps its default dates.
      s.table.setValueAt(new Timestamp(TODAY - 10 * DAY), 0, SchedulerTableModel.ASSIGN_DATE_COLUMN);
      s.table.setValueAt(new Timestamp(TODAY - 5 * DAY), 0, SchedulerTableModel.DUE_DATE_COLUMN);
    });
    close(s, "Save");
    // 80 turned in two days late, 40 on time
    results(db, result(0x1A, TODAY - 3 * DAY + 3600000, 80), result(0x2B, System.currentTimeMillis(), 40));
    assertEquals("Grade Average=55", student(db, 0).getGradingScheme().getResultStr());

    Scheduler again = ipasTool("Schedule Assignments", Scheduler.class, false);
    Ui.click(again, "Grading Options");
    GradingOptions options = Ui.dialog(GradingOptions.class);
    // Each click toggles a setting; the past-due box starts ticked, since after this click
    // canTurnInPastDue is expected false.
    for (String choice : new String[] {"Grade by Merit Points", "Allow students to turn in assignments past due.",
        "Use the custom Grading Tolerances below.", "Absolute Settings"})
      Ui.click(options, choice);
    Ui.run(() -> {
      options.spinPointsForMerit.setValue(10);
      options.spinDemeritPerDay.setValue(3);
      options.comboAbsPitch.setSelectedItem("+/-10 cents (difficult)");
    });
    close(options, "Save");
    close(again, "Cancel"); // the schedule is unchanged; the options are kept all the same

    DataBase choir = reopen(db);
    GradingScheme scheme = ipas(choir).getGradingScheme();
    // Values in the order listed: style, 10 merit points, 3 off per day, no turning in past due,
    // custom tolerances, absolute type, 10 cents.
    assertEquals(List.of(GradingScheme.GRADE_STYLE_MERIT, 10, 3, false, true, GradingScheme.TOLERANCE_ABSOLUTE, 10),
        List.of(scheme.gradeStyle, scheme.meritPassPoints, scheme.demeritPerDayPastDue, scheme.canTurnInPastDue,
            scheme.useCustomTolerances, scheme.toleranceType, scheme.absPitch));
    assertEquals("Overall Grade=20  (Merit Points 4 of 20)", student(choir, 0).getGradingScheme().getResultStr());
  }

  @Test
  void sendReceiveOfflineMergesStudentLogsPutsClassFilesInTheMirrorAndLogsTheUse() throws Exception {
    // Offline mode: both folders are ones start cleared, and no server is started.
    start("[FTP]\nLocalPath=online\nOfflineMirror=mirror\n", null);
    // Three students, whose records get AL0, BK1 and AZ2 in order.
    DataBase db = students("Band", "Ann", "Lee", "Bob", "King", "Zoë", "Adams");   // Zoë's record is written first
    IPasAnnouncementEditor editor = ipasTool("Edit Announcements", IPasAnnouncementEditor.class, true);
    Ui.type(editor.tbAnnouncement, "Concert on Friday");
    close(editor, "Save");
    assertEquals("Concert on Friday", ipas(db).getAnnouncement());
    Files.createDirectories(Path.of("mirror"));
    // The log is named by student ID and a number, and holds one result row followed by a zero
    // long.
    try (DataOutputStream log = new DataOutputStream(new FileOutputStream("mirror/AL0.77001.log"))) {
      result(0x1A, System.currentTimeMillis(), 85).writeToLogFile(log);
      log.writeLong(0);
    }
    Files.createDirectories(Path.of("lib/wizard"));
    // A three-byte package in lib/wizard, expected in the mirror after the transfer.
    Files.write(Path.of("lib/wizard/lessons.pkg"), new byte[] {1, 2, 3});

    assertTrue(sendReceive().contains("successfully transferred"));
    assertEquals(85, student(db, 0).find(0x1A).getGrade());
    // The log is not copied to the online folder.
    assertFalse(Files.exists(Path.of("online/AL0.77001.log")));
    // Mirror files are named by the database ID; the .anc file holds the announcement text, as the
    // next check reads.
    long id = db.getHeader().getDataBaseID();
    try (Stream<Path> mirror = Files.list(Path.of("mirror"))) {
      assertEquals(Set.of("AL0.77001.log", "students.lst", "lessons.pkg", id + ".asn", id + ".anc"),
          mirror.map(f -> f.getFileName().toString()).collect(Collectors.toSet()));
    }
    assertEquals("Concert on Friday", Files.readString(Path.of("mirror/" + id + ".anc")));
    StudentRoster roster = new StudentRoster("mirror/students.lst");
    // The roster lists all three students, each with the ID of the database holding their record.
    assertEquals(List.of(3, "Bob King", id), List.of(roster.getStudentCount(), roster.findStudent("BK1").getFullName(), roster.getDataBaseID("BK1")));

    editor = ipasTool("Edit Announcements", IPasAnnouncementEditor.class, false);
    Ui.click(editor, "Clear");
    Ui.answer("iPAS Online Manager", "Yes");
    close(editor, "Save");
    assertTrue(sendReceive().contains("successfully transferred"));
    // Clearing the announcement and sending again removes its file from the mirror.
    assertFalse(Files.exists(Path.of("mirror/" + id + ".anc")));

    menu("iPAS Reports");
    Ui.click(Ui.dialog("IPas Reports"), "Student Use Log");
    Dialog history = Ui.dialog("Student Use Log");
    String shown = Ui.find(history, JTextPane.class, t -> true).getText();
    // One row, from the merged log: the student's name and the number 77001 taken from the log's
    // file name.
    assertTrue(shown.matches("(?s)Student Use Log\nDate\tName\tiPAS SN\t\n[^\n]+\tAnn Lee\t77001\t\n"), shown);
    close(history, "Okay");
  }

  @Test
  void duplicateIdsAreReportedBeforeTheTransfer() throws Exception {
    start("", null);
    students("Band", "Ann", "Lee");
    close(ipasTool("Edit Announcements", IPasAnnouncementEditor.class, true), "Cancel");
    Files.delete(Path.of("lib/settings/iPAS.NextID.dat")); // the count starts again, as in a new installation
    // The count restarted at 0, and the first student here has the same initials, so this one also
    // gets AL0.
    students("Choir", "Al", "Lane");
    close(ipasTool("Edit Announcements", IPasAnnouncementEditor.class, true), "Cancel");

    menu("Send/Receive Assignments");
    Dialog report = Ui.dialog("IPas Librarian");
    assertEquals(" The iPAS Student ID \"AL0\"  is used by both Ann Lee in Band and Al Lane in Choir.",
        Ui.find(report, JTable.class, t -> true).getValueAt(0, 0));
    close(report, "Done");
    Dialog transporter = Ui.dialog("Assignment Transporter");
    // START stays disabled after duplicates were reported.
    assertFalse(Ui.find(transporter, AbstractButton.class, b -> "START".equals(b.getText())).isEnabled());
    close(transporter, "Exit");
  }

  @Test
  void sendReceiveOnlineIsRefusedByTheAccountChecks(@TempDir Path home) throws Exception {
    // A school account on a local FTP server: the system settings at the root, the account's below.
    Path account = Files.createDirectories(home.resolve("1001.Test_School"));
    // Blocking is off system-wide and the account status is good, yet the account check still
    // denies access.
    Files.writeString(home.resolve("system.prefs.txt"), "[Block All]\nBlock=false\n");
    Files.writeString(account.resolve("prefs.txt"), "[Account]\nSN=IPSM-1001\nStatus=good\n[Install]\nValidCIDs=000\n");
    start("[FTP]\nRemoteAccess=true\nAccount=1001.Test School\nLocalPath=online\n", home);
    students("Band", "Ann", "Lee");
    assertEquals("The iPAS Student information was not successfully transferred.\n\nReason:  Access to the iPAS Online account is denied.",
        sendReceive());
    try (Stream<Path> files = Files.list(account)) {
      // Only prefs.txt is in the account folder.
      assertEquals(List.of(account.resolve("prefs.txt")), files.toList()); // nothing was sent
    }
  }
}
