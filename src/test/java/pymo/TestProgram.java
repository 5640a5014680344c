package pymo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasLibrarianEvent;
import drasanor.iPasToolkit.interactive.IPasLibrarianListener;
import drasanor.iPasToolkit.interactive.IPasLibrarianTask;
import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.menus.MOMenuBar;
import pymo.security.Constants;
import pymo.security.FilePath;
import pymo.security.Settings;

/**
 * The program as MainFrame joins it, started behind the licence checks: the test's own settings
 * file holds the licensed state, the frame is built (its About box answered), and the librarian,
 * the data base listener and the start-up services run as on WINDOW_OPENED, without the checks.
 * Everything lives in surefire's working directory, laid out anew with the shipped lib/ tree.
 */
public final class TestProgram {

  public final MainFrame frame;
  public final Settings settings;
  public final IPasLibrarian librarian;
  public final DataBaseManager manager;
  public final MOMenuBar menus;

  /** Lays out a fresh working directory: lib/ from the project, settings licensed and offline, no temp/. */
  public static void layOut(String extraSettings) throws IOException {
    // The working directory outlives each test, so everything an earlier run left is removed
    // first.
    for (String name : new String[] {"lib", "My Databases", "Backups", "temp", "student.use.log", "safesave.tmp"})
      delete(Path.of(name));
    // basedir must be set (surefire sets it); Path.of throws on null.
    copy(Path.of(System.getProperty("basedir"), "lib"), Path.of("lib"));
    // The file is replaced outright. extraSettings follows the [Preferences] lines, so it must
    // begin with its own section header or its keys land in Preferences.
    Files.writeString(Path.of("lib/settings/settings.txt"),
        "[Licensing]\nSNPrefix=IPSM\nRestrictions=00000000\nSecurity=00000000\nComputerID=\nInstallDate="
        + System.currentTimeMillis() + "\n[Preferences]\nCheckUpdates=false\n" + extraSettings);
  }

  public static TestProgram start() throws Exception {
    layOut("");
    return new TestProgram();
  }

  /** Builds the frame on the settings already laid out. */
  public TestProgram() throws Exception {
    // Building the frame shows the modal About box and blocks Ui.call, so the click must be waited
    // for on another thread started beforehand.
    Thread about = new Thread(() -> {
      try {
        Ui.click(Ui.dialog("About"), "Continue");
      }
      catch (InterruptedException e) {
      }
    });
    about.start();
    frame = Ui.call(MainFrame::new);
    // After join, the Continue click has been posted.
    about.join();
    settings = (Settings) field("settings");
    librarian = (IPasLibrarian) field("librarian");
    manager = (DataBaseManager) field("dataBaseManager");
    menus = (MOMenuBar) frame.getJMenuBar();
    Ui.run(() -> {
      // The methods are found by name through reflection; a renamed one fails here with
      // IllegalStateException.
      for (String step : new String[] {"initFtpLibrarian", "addDataBaseListener", "startUpServices"})
        invoke(step);
    });
  }

  /** Runs the tasks as one list on the librarian; null when it finished, else why it aborted. */
  public String runTasks(IPasLibrarianTask... tasks) throws InterruptedException {
    // An array, so the listener can set it. The latch's countDown and await make that write
    // visible to this thread.
    String[] result = new String[1];
    CountDownLatch ended = new CountDownLatch(1);
    IPasLibrarianListener listener = new IPasLibrarianListener() {
      public void taskListFinished(IPasLibrarianEvent e) {
        ended.countDown();
      }

      public void taskListAborted(IPasLibrarianEvent e) {
        result[0] = e.getErrorMessage();
        ended.countDown();
      }
    };
    // The listener is added before the list runs, so a list that ends at once is not missed.
    librarian.addListener(listener);
    librarian.createNewTaskList(System.currentTimeMillis());
    for (IPasLibrarianTask task : tasks)
      librarian.addTask(task);
    librarian.executeTaskList();
    if (!ended.await(30, TimeUnit.SECONDS))
      throw new AssertionError("the task list did not end in 30 s");
    librarian.removeListener(listener);
    return result[0];
  }

  /** The data base the manager has open from that file name, under My Databases. */
  public DataBase open(String name) throws Exception {
    return Ui.call(() -> manager.openDataBase("My Databases/" + name + ".moj"));
  }

  /**
   * Makes My Databases/name.moj from a shipped template as File Manager > Create a New Database
   * does (the template opened through the manager, saved as the new file, titled and given an ID).
   */
  public DataBase newDataBase(String template, String name) throws Exception {
    return Ui.call(() -> {
      DataBase db = manager.openDataBase(FilePath.toTemplates(template + Constants.TEMPLATE_SUFFIX));
      db.saveAs(FilePath.appendSuffix(FilePath.toDataFiles(name), Constants.DATA_FILE_SUFFIX));
      db.setTitle(name);
      db.setFileID(System.currentTimeMillis());
      db.save();
      return db;
    });
  }

  /** Closes the data base and opens its file again, to see what was saved. */
  public DataBase reopen(DataBase db) throws Exception {
    // The file name is read before closing, while the data base still gives it.
    String file = db.getFullFileName();
    return Ui.call(() -> {
      manager.closeDataBase(db);
      return manager.openDataBase(file);
    });
  }

  /**
   * Opens the menu as the user does (the program's menus refresh their items then), and clicks
   * the item later, after the menu has closed again, since it may open a modal dialog.
   */
  public void choose(String menu, String item) throws Exception {
    JMenu m = Ui.find(menus, JMenu.class, x -> menu.equals(x.getText()));
    // Selecting the menu makes it refresh its items, so enablement is checked on current state.
    Ui.run(() -> m.menuSelectionChanged(true));
    JMenuItem i = Ui.find(m.getPopupMenu(), JMenuItem.class, x -> item.equals(x.getText()));
    if (!i.isEnabled())
      throw new AssertionError(menu + " > " + item + " is disabled");
    // The menu is deselected and the item clicked later, so a modal dialog from the item does not
    // block the test thread.
    Ui.later(() -> {
      m.menuSelectionChanged(false);
      i.doClick();
    });
  }

  private Object field(String name) throws ReflectiveOperationException {
    // getDeclaredField finds only fields declared on MainFrame itself, not on its superclasses.
    Field f = MainFrame.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(frame);
  }

  private void invoke(String name) {
    try {
      Method m = MainFrame.class.getDeclaredMethod(name);
      m.setAccessible(true);
      m.invoke(frame);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public void close() throws Exception {
    Ui.call(() -> {
      manager.closeAllDataBases();
      librarian.cleanup();
      frame.dispose();
      return null;
    });
  }

  private static void copy(Path from, Path to) throws IOException {
    try (Stream<Path> files = Files.walk(from)) {
      // Files.walk gives each directory before its contents, so a directory exists before its
      // files are copied into it.
      for (Path p : (Iterable<Path>) files::iterator) {
        // Resolved through a string, so the relative path works on the target path's file system.
        Path target = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p))
          Files.createDirectories(target);
        else
          Files.copy(p, target);
      }
    }
  }

  public static void delete(Path path) throws IOException {
    // A missing path is left as it is, without an error.
    if (!Files.exists(path))
      return;
    try (Stream<Path> files = Files.walk(path)) {
      // Reverse order puts each child before its parent, so every directory is empty when it is
      // deleted.
      for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
        Files.delete(p);
    }
  }
}
