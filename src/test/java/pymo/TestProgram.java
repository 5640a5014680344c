package pymo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.menus.MOMenuBar;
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

  /** Lays out a fresh working directory: lib/ from the project, settings licensed and offline. */
  public static void layOut(String extraSettings) throws IOException {
    for (String name : new String[] {"lib", "My Databases", "Backups", "student.use.log", "safesave.tmp"})
      delete(Path.of(name));
    copy(Path.of(System.getProperty("basedir"), "lib"), Path.of("lib"));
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
    Thread about = new Thread(() -> {
      try {
        Ui.click(Ui.dialog("About"), "Continue");
      }
      catch (InterruptedException e) {
      }
    });
    about.start();
    frame = Ui.call(MainFrame::new);
    about.join();
    settings = (Settings) field("settings");
    librarian = (IPasLibrarian) field("librarian");
    manager = (DataBaseManager) field("dataBaseManager");
    menus = (MOMenuBar) frame.getJMenuBar();
    Ui.run(() -> {
      for (String step : new String[] {"initFtpLibrarian", "addDataBaseListener", "startUpServices"})
        invoke(step);
    });
  }

  /** The data base the manager has open from that file name, under My Databases. */
  public DataBase open(String name) throws Exception {
    return Ui.call(() -> manager.openDataBase("My Databases/" + name + ".moj"));
  }

  /**
   * A new data base made from a shipped template as File Manager > Create a New Database makes it:
   * the template opened through the manager, then saved as My Databases/name.moj.
   */
  public DataBase create(String template, String name) throws Exception {
    return Ui.call(() -> {
      DataBase db = manager.openDataBase("lib/templates/" + template + ".tpt");
      db.saveAs("My Databases/" + name + ".moj");
      return db;
    });
  }

  /** Closes the data base and opens its file again, to see what was saved. */
  public DataBase reopen(DataBase db) throws Exception {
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
    Ui.run(() -> m.menuSelectionChanged(true));
    JMenuItem i = Ui.find(m.getPopupMenu(), JMenuItem.class, x -> item.equals(x.getText()));
    if (!i.isEnabled())
      throw new AssertionError(menu + " > " + item + " is disabled");
    Ui.later(() -> {
      m.menuSelectionChanged(false);
      i.doClick();
    });
  }

  private Object field(String name) throws ReflectiveOperationException {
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
      for (Path p : (Iterable<Path>) files::iterator) {
        Path target = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p))
          Files.createDirectories(target);
        else
          Files.copy(p, target);
      }
    }
  }

  static void delete(Path path) throws IOException {
    if (!Files.exists(path))
      return;
    try (Stream<Path> files = Files.walk(path)) {
      for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
        Files.delete(p);
    }
  }
}
