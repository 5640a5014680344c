/*
 * Exercises the File menu's database jobs through the running program's own menus and dialogs, and
 * checks the files they leave under My Databases, Backups and lib/templates. A TestProgram is
 * started before each test and closed after it, and then every remaining window is disposed so the
 * next test starts without stray dialogs. Most tests build their databases with create, which goes
 * through File Manager, act through menu, which clicks an item found by its text, and wait on
 * files or dialogs with Ui.waitUntil. The start-and-Exit test also launches this class as a
 * process of its own, whose main works File > Exit.
 */
package pymo.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import pymo.TestProgram;
import pymo.Ui;
import pymo.dataBases.BackupWriter;
import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.TextDescriptor;
import pymo.panels.MOControlPanel;
import pymo.reports.FontChooserPanel;
import pymo.security.Constants;

/**
 * The File menu's database jobs, done as the user does them in the program started behind the
 * licence checks: File Manager, Backup / Restore, Template Library, Database Preferences, start
 * and Exit; and the header rule of the files they all write.
 */
@Timeout(120)
class DatabaseJobsTest {

  /**
   * The start-and-Exit test closes it and sets it to null, so close skips it.
   */
  TestProgram p;

  @BeforeEach
  void start() throws Exception {
    p = TestProgram.start();
  }

  @AfterEach
  void close() throws Exception {
    if (p != null)
      p.close();
    Ui.run(() -> {
      for (Window w : Window.getWindows())
        w.dispose();   // what a failed test left showing
    });
  }

  @Test
  void createANewDatabaseFromEachTemplate() throws Exception {
    create("Violin Studio", "Student Roster");
    create("Band Library", "Music Library");
    // Tab titles are the database titles.
    assertEquals(Set.of("Violin Studio", "Band Library"), tabTitles());
    DataBase students = p.manager.getDataBase("Violin Studio.moj");
    DataBase music = p.manager.getDataBase("Band Library.moj");
    assertEquals(Constants.STUDENT_FILE_TYPE, students.getHeader().getFileType());
    assertTrue(fieldNames(students).containsAll(List.of("~Name (First)", "~Name (Last)", "~Notes")));
    assertEquals(Constants.MUSIC_LIBRARY_FILE_TYPE, music.getHeader().getFileType());
    assertTrue(fieldNames(music).contains("~Music Number"));
  }

  @Test
  void aNewDatabaseIsWrittenToAFolderOnAnotherFileSystem() throws Exception {
    Path folder = Path.of("My Databases");   // where the new file cannot be renamed into
    Files.deleteIfExists(folder);
    // Needs /dev/shm and permission to make symbolic links; the link takes the place of the
    // databases folder, so its target holds the new file.
    Files.createSymbolicLink(folder, Files.createTempDirectory(Path.of("/dev/shm"), "databases"));
    create("Choir", "Student Roster");
    assertTrue(fieldNames(p.manager.getDataBase("Choir.moj")).contains("~Name (Last)"));
  }

  @Test
  void takeOfflinePutOnlineAndDelete() throws Exception {
    create("Choir", "Student Roster");
    create("Scores", "Music Library");
    FileManagerDialog fm = fileManager();
    select(fm.activeList, "Choir");
    Ui.click(fm, ">>> Take Offline >>>");
    // Take Offline turns Choir.moj into Choir.moa, and Put Online turns it back; each is waited
    // for because the files change after the click returns.
    Ui.waitUntil(() -> exists("Choir.moa") && !exists("Choir.moj"));
    select(fm.inactiveList, "Choir");
    Ui.click(fm, "<<< Put Online <<<");
    Ui.waitUntil(() -> exists("Choir.moj") && !exists("Choir.moa"));
    select(fm.activeList, "Choir");
    Ui.click(fm, ">>> Take Offline >>>");
    Ui.waitUntil(() -> exists("Choir.moa"));
    select(fm.inactiveList, "Choir");
    Ui.click(fm, "Delete Archive");
    Ui.answer("File Manager", "Yes");
    select(fm.activeList, "Scores");
    Ui.click(fm, "Delete Database");
    Ui.answer("File Manager", "Yes");
    Ui.click(fm, "Done");
    // An empty Ui.run is the barrier after Done, before the checks.
    Ui.run(() -> {});
    // Both databases are gone: Choir archived and then deleted as an archive, Scores deleted while
    // online.
    assertEquals(0, new File("My Databases").list().length);
    assertEquals(0, p.manager.getDataBaseCount());
  }

  @Test
  void sendCopyToThenGetCopyFrom(@TempDir Path elsewhere) throws Exception {
    create("Recital", "Student Roster");
    File copy = elsewhere.resolve("Recital.moj").toFile();
    // A file already stands there with the text old, so Send Copy To must ask before overwriting
    // it.
    Files.writeString(copy.toPath(), "old");
    FileManagerDialog fm = fileManager();
    select(fm.activeList, "Recital");
    Ui.click(fm, "Send Copy To");
    SaveFileDialog save = Ui.dialog(SaveFileDialog.class);
    assertTrue(save.chooser.accept(copy.getParentFile()));
    choose(save.chooser, copy);
    Dialog[] ask = new Dialog[1];   // "overwrite it?", closed by its close box instead of answered
    Ui.waitUntil(() -> (ask[0] = confirmBox()) != null);
    Ui.run(() -> ask[0].dispatchEvent(new WindowEvent(ask[0], WindowEvent.WINDOW_CLOSING)));
    Ui.waitUntil(() -> !ask[0].isShowing());
    // Closing the question without an answer leaves the save dialog showing and the old file as it
    // was.
    assertTrue(Ui.call(save::isShowing));
    assertEquals("old", Files.readString(copy.toPath()));
    // Second try: Yes overwrites, then OK dismisses the message that follows.
    choose(save.chooser, copy);
    Ui.answer("File Manager", "Yes");
    Ui.answer("File Manager", "OK");
    select(fm.activeList, "Recital");
    // Deleting the database means Get Copy From has to bring it back.
    Ui.click(fm, "Delete Database");
    Ui.answer("File Manager", "Yes");
    Ui.click(fm, "Get Copy From");
    LoadFileDialog load = Ui.dialog(LoadFileDialog.class);
    // The load chooser accepts the .moj copy but not a template file.
    assertTrue(load.chooser.accept(copy));
    assertFalse(load.chooser.accept(new File("lib/templates/Student Roster.tpt")));
    choose(load.chooser, copy);
    assertTrue(Ui.answer("File Manager", "OK").startsWith("The file was successfully copied."));
    Ui.click(fm, "Done");
    Ui.run(() -> {});
    assertEquals("Recital", p.manager.getDataBase("Recital.moj").getHeader().getTitle());
  }

  @Test
  void backUpRotateAndRestore() throws Exception {
    create("Piano", "Student Roster");
    create("Organ", "Student Roster");
    // One record is added before each backup, so backup k holds k records; five backups leave
    // Piano.1 with 5 records down to Piano.4 with 2, the first one no longer kept.
    for (int records = 1; records <= 5; records++) {
      front("Piano");
      Ui.call(p.manager.getFrontDataBase()::newRecord);
      // The last round backs up every open database, which gives Organ its only backup, Organ.1.
      backUp(records == 5 ? "Backup all opened database files." : "Backup currently displayed database.");
    }
    for (String name : new String[] {"Piano.1", "Piano.2", "Piano.3", "Piano.4", "Organ.1"})
      assertTrue(new File("Backups/" + name + ".moj").isFile(), name);
    assertFalse(new File("Backups/Piano.5.moj").exists());
    assertEquals(5, p.manager.getDataBase("Piano.moj").getTotalRecords());
    menu("Backup / Restore");
    BackupRestore dialog = Ui.dialog(BackupRestore.class);
    Ui.click(dialog, "Restore a database to one of its backups.");
    Ui.run(() -> {
      for (int row = 0; row < dialog.jTable2.getRowCount(); row++)
        if (String.valueOf(dialog.jTable2.getValueAt(row, 1)).endsWith("Piano.4.moj"))
          dialog.jTable2.setRowSelectionInterval(row, row);
    });
    Ui.click(dialog, "Restore");
    Ui.click(dialog, "Overwrite");
    Ui.answer("Message", "OK");
    Ui.waitUntil(() -> !dialog.isShowing());
    // Piano.4 was taken after the second record, so restoring it leaves 2 records.
    assertEquals(2, p.manager.getDataBase("Piano.moj").getTotalRecords());
  }

  @Test
  void addRenameAndDeleteATemplate() throws Exception {
    create("Brass", "Music Library");
    Dialog editor = templateLibrary();
    Ui.click(editor, "Add Template");
    Dialog add = Ui.dialog("Create a Template");
    // The empty field is where the template name goes.
    Ui.type(Ui.find(add, JTextField.class, f -> f.getText().isEmpty()), "Brass Parts");
    Ui.click(add, "Okay");
    JList<?> templates = Ui.find(editor, JList.class, l -> true);
    select(templates, "Brass Parts");
    Ui.click(editor, "Rename Template");
    Dialog rename = Ui.dialog("Rename");
    // The rename field is set outright, replacing the name it shows.
    Ui.run(() -> Ui.find(rename, JTextField.class, f -> true).setText("Brass Folders"));
    Ui.click(rename, "OK");
    select(templates, "Brass Folders");
    Ui.click(editor, "Okay");
    create("Horns", "Brass Folders");
    // A database made from the renamed template has the same fields as the one the template was
    // made from.
    assertEquals(fieldNames(p.manager.getDataBase("Brass.moj")), fieldNames(p.manager.getDataBase("Horns.moj")));
    editor = templateLibrary();
    select(templates = Ui.find(editor, JList.class, l -> true), "Brass Folders");
    Ui.click(editor, "Delete Template");
    Ui.answer("Template Editor", "Yes");
    // Two files are expected once the added template is gone.
    Ui.waitUntil(() -> new File("lib/templates").list().length == 2);
    Ui.click(editor, "Okay");
  }

  @Test
  void databasePreferencesStoreTitleAndTableFont() throws Exception {
    create("Guitar", "Student Roster");
    menu("Database Preferences");
    Dialog prefs = Ui.dialog("Database Preferences");
    Ui.type(Ui.find(prefs, JTextField.class, f -> "Guitar".equals(f.getText())), "Saturday Guitarists");
    FontChooserPanel font = Ui.find(prefs, FontChooserPanel.class, f -> true);
    Ui.run(() -> Ui.find(font, JList.class, l -> true).setSelectedValue("Monospaced", true));
    Ui.type(Ui.find(font, JTextField.class, f -> true), "14");
    Ui.click(prefs, "Save");
    Ui.run(() -> {});
    reopen();
    // The tab shows only the first 16 characters: "Saturday Guitarists" becomes "Saturday
    // Guitari".
    assertEquals(Set.of("Saturday Guitari"), tabTitles());
    DataBase db = p.manager.getDataBase("Guitar.moj");
    assertEquals(new Font("Monospaced", Font.PLAIN, 14), db.getPanelManager().getMainTablePanel().getTableFont());
  }

  @Test
  void startOpensEveryDatabaseInItsTabAndExitSavesThem() throws Exception {
    create("Strings", "Student Roster");
    create("Sheet Music", "Music Library");
    p.close();
    p = new TestProgram();
    // A fresh program on the same folder opens each database from disk in a tab of its own.
    assertEquals(Set.of("Strings", "Sheet Music"), tabTitles());
    JTabbedPane tabs = tabs();
    for (int i = 0; i < tabs.getTabCount(); i++) {
      front(tabs.getTitleAt(i));
      assertEquals(tabs.getTitleAt(i), p.manager.getFrontDataBase().getHeader().getTitle());
    }
    // the control panel shows the front database, also after the File menu saved the one behind
    DataBase front = p.manager.dataBaseAt(0);   // saved first, the one behind it after it
    front(front.getHeader().getTitle());
    // Each database other than the front one gets a new record before the File menu is opened and
    // closed.
    for (DataBase db : p.manager.getDataBases())
      if (db != front)
        Ui.call(db::newRecord);
    JMenu fileMenu = Ui.find(p.menus, JMenu.class, m -> "File".equals(m.getText()));
    Ui.run(() -> fileMenu.menuSelectionChanged(true));
    Ui.run(() -> fileMenu.menuSelectionChanged(false));
    List<String> shown = controlPanel();
    assertTrue(shown.contains("Title: " + front.getHeader().getTitle()) && shown.contains("File Name: " + front.getFullFileName()), shown.toString());
    p.close();
    // After close, every label of the control panel is empty.
    assertEquals(Set.of(""), new HashSet<String>(controlPanel()));
    p = null;
    // File > Exit ends the program, so it runs in a program of its own (main below)
    String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    // The class path surefire passes is preferred; outside it, this JVM's class path is used.
    String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    // The child runs main of this class with the same java binary.
    Process exit = new ProcessBuilder(java, "-cp", path, getClass().getName()).inheritIO().start();
    boolean ended = exit.waitFor(60, TimeUnit.SECONDS);
    // destroyForcibly makes sure a child still running after 60 seconds does not outlive the test.
    exit.destroyForcibly();
    assertTrue(ended);
    assertEquals(0, exit.exitValue());
    for (String name : new String[] {"Strings", "Sheet Music"}) {
      MOFileReader file = new MOFileReader("My Databases/" + name + ".moj");
      // Titles were changed only in the child's memory, so " Old" in each file shows that Exit
      // saved them.
      assertEquals(name + " Old", new MOFileHeader(file).getTitle());
      file.close();
    }
  }

  /** The program again on the same files: every title changed, not yet saved, then File > Exit. */
  public static void main(String[] args) throws Exception {
    TestProgram program = new TestProgram();
    Ui.run(() -> {
      for (DataBase db : program.manager.getDataBases())
        db.setTitle(db.getHeader().getTitle() + " Old");
    });
    Ui.later(item(program, "Exit")::doClick);
    // Sleeping keeps main from returning, so the process ends through Exit within the parent's
    // 60-second wait.
    Thread.sleep(60000);
  }

  // The header rule: a file written from scratch is read past its header, and what is appended
  // to it reads back; after a backup compacts it, a change to the column list reaches the file.
  @Test
  void headerRuleAndDescriptorsAfterCompaction() throws Exception {
    // RESET starts the file empty; the header and one text field descriptor follow, written
    // directly rather than through a template.
    MOFileWriter writer = new MOFileWriter("My Databases/Scratch.moj", MOFileWriter.RESET);
    new MOFileHeader(Constants.MUSIC_LIBRARY_FILE_TYPE, 7L, "Scratch").create(writer);
    TextDescriptor number = new TextDescriptor();
    number.setName("~Music Number");
    number.setInitialValue("");
    number.appendTo(writer);
    writer.close();
    DataBase db = p.open("Scratch");
    // The file opens with exactly the one descriptor written above.
    assertEquals(List.of("~Music Number"), fieldNames(db));
    Ui.call(db::newRecord);
    tableFont(db, "Dialog");   // the column list is written at the end of the file
    tableFont(db, "Monospaced");   // it grows, and moves to the end again
    Ui.call(() -> {
      new BackupWriter(p.frame, p.settings).backup(db);
      return null;
    });
    tableFont(db, "Serif");   // shorter: rewritten where the column list now stands
    Ui.call(() -> {
      p.manager.closeDataBase(db);
      return null;
    });
    DataBase again = p.open("Scratch");
    // The record added before the backup survives the compaction and the later rewrites.
    assertEquals(1, again.getTotalRecords());
    // The last font saved, after compaction, is the one read back.
    assertEquals("Serif", again.getPanelManager().getMainTablePanel().getTableFont().getName());
  }

  private void tableFont(DataBase db, String name) throws Exception {
    Ui.call(() -> {
      db.getPanelManager().getMainTablePanel().setTableFont(new Font(name, Font.PLAIN, 12));
      // Saving writes the column list, with the table font, to the file.
      db.save();
      return null;
    });
  }

  /** File Manager > Create a New Database, then Done, which opens every database again. */
  private void create(String title, String template) throws Exception {
    FileManagerDialog fm = fileManager();
    Ui.click(fm, "Create a New Database");
    NewDataBaseDialog d = Ui.dialog(NewDataBaseDialog.class);
    Ui.run(() -> Ui.find(d, JComboBox.class, c -> true).setSelectedItem(template));
    Ui.type(Ui.all(d, JTextField.class, f -> true).get(0), title);   // the title; the file name follows it
    Ui.click(d, "Okay");
    // The file appears after Okay returns, so the test waits for it before pressing Done.
    Ui.waitUntil(() -> exists(title + ".moj"));
    Ui.click(fm, "Done");
    Ui.run(() -> {});
  }

  private FileManagerDialog fileManager() throws Exception {
    menu("File Manager");
    return Ui.dialog(FileManagerDialog.class);
  }

  private Dialog templateLibrary() throws Exception {
    menu("Template Library");
    return Ui.dialog("Template Editor");
  }

  private void backUp(String which) throws Exception {
    menu("Backup / Restore");
    Dialog d = Ui.dialog(BackupRestore.class);
    Ui.click(d, "Backup database files.");
    Ui.click(d, which);
    Ui.click(d, "Backup");
    Ui.answer("Message", "OK");
    Ui.waitUntil(() -> !d.isShowing());
  }

  private void menu(String text) {
    Ui.later(item(p, text)::doClick);
  }

  private static JMenuItem item(TestProgram program, String text) {
    return Ui.find(program.menus, JMenuItem.class, i -> text.equals(i.getText()));
  }

  /** Selects the row that starts with the text, once the list shows it. */
  private static void select(JList<?> list, String text) throws Exception {
    // Waits for the row to appear, then selects it on a second pass.
    Ui.waitUntil(() -> index(list, text) != -1);
    Ui.run(() -> list.setSelectedIndex(index(list, text)));
  }

  private static int index(JList<?> list, String text) {
    // A prefix match lets rows that add text after the name still match; the first match wins, and
    // -1 means none.
    for (int i = 0; i < list.getModel().getSize(); i++)
      if (String.valueOf(list.getModel().getElementAt(i)).startsWith(text))
        return i;
    return -1;
  }

  private static Dialog confirmBox() {
    // Any showing dialog holding a JOptionPane, such as an overwrite question, counts as the
    // confirm box.
    for (Window w : Window.getWindows())
      if (w instanceof Dialog && w.isShowing() && !Ui.all((Dialog) w, JOptionPane.class, x -> true).isEmpty())
        return (Dialog) w;
    return null;
  }

  private static void choose(javax.swing.JFileChooser chooser, File file) throws Exception {
    Ui.later(() -> {
      // Setting the file and approving it together stand for the user picking the file and
      // pressing the approve button.
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
  }

  private JTabbedPane tabs() {
    return Ui.find(p.frame.getContentPane(), JTabbedPane.class, t -> true);
  }

  /** Chooses the tab with the title. */
  private void front(String title) throws Exception {
    Ui.run(() -> tabs().setSelectedIndex(tabs().indexOfTab(title)));
  }

  private List<String> controlPanel() throws Exception {
    // The texts of every label in the control panel, which shows the front database.
    return Ui.call(() -> Ui.all(Ui.find(p.frame.getContentPane(), MOControlPanel.class, c -> true), JLabel.class, l -> true)
        .stream().map(JLabel::getText).toList());
  }

  private Set<String> tabTitles() throws Exception {
    return Ui.call(() -> {
      // A set, so the checks do not depend on tab order.
      Set<String> titles = new HashSet<String>();
      for (int i = 0; i < tabs().getTabCount(); i++)
        titles.add(tabs().getTitleAt(i));
      return titles;
    });
  }

  private void reopen() throws Exception {
    Ui.call(() -> {
      p.manager.closeAllDataBases();
      // All databases are closed and then opened again by AutoOpener, as a start would, so what
      // was saved is what is shown.
      new AutoOpener(p.frame, p.manager).openDataFiles();
      return null;
    });
  }

  private static List<String> fieldNames(DataBase db) {
    List<String> names = new ArrayList<String>();
    for (AbstractFieldDescriptor d : db.getDescriptors().getFieldDescriptorList())
      names.add(d.getName());
    return names;
  }

  private static boolean exists(String name) {
    // The path is relative to the working directory, the same folder the program's databases are
    // in.
    return new File("My Databases/" + name).exists();
  }
}
