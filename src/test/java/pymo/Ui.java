package pymo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the program's Swing dialogs from a test thread: actions that open a modal dialog are
 * posted to the event thread, and the test then waits for the dialog and works in it.
 */
public final class Ui {

  private Ui() {
  }

  /** Runs on the event thread and waits for the result; for work that opens no modal dialog. */
  public static <T> T call(Callable<T> work) throws Exception {
    if (SwingUtilities.isEventDispatchThread())
      return work.call();
    Object[] result = new Object[1];
    Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        result[0] = work.call();
      }
      catch (Exception e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null)
      throw failure[0];
    @SuppressWarnings("unchecked")
    T t = (T) result[0];
    return t;
  }

  public static void run(Runnable work) throws Exception {
    SwingUtilities.invokeAndWait(work);
  }

  /** Posts work that may open a modal dialog, and returns at once. */
  public static void later(Runnable work) {
    SwingUtilities.invokeLater(work);
  }

  public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    waitUntil(condition, 10);
  }

  /** Waits for the condition, read on the event thread, where the program changes what it reads. */
  public static void waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
    for (int i = 0; !onEdt(condition); i++) {
      if (i == seconds * 20)
        throw new AssertionError("condition not met in " + seconds + " s; showing: " + showing());
      Thread.sleep(50);
    }
  }

  private static boolean onEdt(BooleanSupplier condition) {
    try {
      return call(condition::getAsBoolean);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Waits for a showing dialog whose title holds the text, with the focus, as its fields need it. */
  public static Dialog dialog(String title) throws InterruptedException {
    return dialog(d -> d.getTitle().contains(title));
  }

  /** Waits for a showing dialog of the type, where several dialogs share one title. */
  public static <T extends Dialog> T dialog(Class<T> type) throws InterruptedException {
    return type.cast(dialog(type::isInstance));
  }

  private static Dialog dialog(Predicate<Dialog> test) throws InterruptedException {
    Dialog[] found = new Dialog[1];
    waitUntil(() -> (found[0] = showingDialog(test)) != null && found[0].isFocused());
    return found[0];
  }

  /** The titles of the showing dialogs, with the message of each option pane, for failure reports. */
  private static String showing() {
    StringBuilder b = new StringBuilder();
    for (Window w : Window.getWindows())
      if (w instanceof Dialog && w.isShowing())
        b.append('[').append(((Dialog) w).getTitle())
            .append(all((Dialog) w, JOptionPane.class, p -> true).isEmpty() ? "" : ": " + message((Dialog) w)).append(']');
    return b.toString();
  }

  private static Dialog showingDialog(Predicate<Dialog> test) {
    for (Window w : Window.getWindows())
      if (w instanceof Dialog && w.isShowing() && test.test((Dialog) w))
        return (Dialog) w;
    return null;
  }

  /** The message of the option pane a dialog shows. */
  public static String message(Dialog d) {
    return String.valueOf(find(d, JOptionPane.class, p -> true).getMessage());
  }

  /** Waits for an option pane with the title, returns its message and clicks the button. */
  public static String answer(String title, String button) throws Exception {
    Dialog d = dialog(w -> w.getTitle().contains(title) && !all(w, JOptionPane.class, p -> true).isEmpty());
    String text = message(d);
    click(d, button);
    waitUntil(() -> !d.isShowing());
    return text;
  }

  /**
   * Types over the field as a user does: its text selected, the new text typed key by key (so the
   * field's own key handling runs), then a key released. The keys go to the field directly, once it
   * has the focus where it can take it (one on a hidden tab cannot).
   */
  public static void type(JTextComponent field, String text) throws Exception {
    boolean focusable = call(field::requestFocusInWindow);
    waitUntil(() -> {
      try {
        return call(() -> typed(field, text, focusable));
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
  }

  private static boolean typed(JTextComponent field, String text, boolean focusable) {
    if (focusable && SwingUtilities.getWindowAncestor(field).getFocusOwner() != field) {
      field.requestFocusInWindow();
      return false;
    }
    KeyboardFocusManager keys = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    field.selectAll();
    if (text.isEmpty())   // Backspace on the selection, as a field is emptied
      keys.redispatchEvent(field, new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE, '\b'));
    for (char c : text.toCharArray())
      keys.redispatchEvent(field, new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
    char last = text.isEmpty() ? KeyEvent.CHAR_UNDEFINED : text.charAt(text.length() - 1);	// not an action key: forms ignore those
    keys.redispatchEvent(field, new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0,
        text.isEmpty() ? KeyEvent.VK_BACK_SPACE : KeyEvent.getExtendedKeyCodeForChar(last), last));
    return true;
  }

  /** Clicks the button with the text (trimmed), later, since it may open a modal dialog. */
  public static void click(Container c, String text) {
    AbstractButton b = find(c, AbstractButton.class, x -> x.getText() != null && text.equals(x.getText().trim()));
    later(b::doClick);
  }

  /** Clicks with the left button at x, y: press, release and click, once for each click count. */
  public static void mouse(Component c, int x, int y, int clicks) {
    later(() -> {
      for (int n = 1; n <= clicks; n++)
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
          c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
              id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, n, false, MouseEvent.BUTTON1));
    });
  }

  public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
    List<T> list = all(c, type, test);
    if (list.isEmpty())
      throw new AssertionError("no " + type.getSimpleName() + " found");
    return list.get(0);
  }

  public static <T extends Component> List<T> all(Container c, Class<T> type, Predicate<T> test) {
    List<T> list = new ArrayList<T>();
    collect(c, type, test, list);
    return list;
  }

  private static <T extends Component> void collect(Container c, Class<T> type, Predicate<T> test, List<T> list) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && test.test(type.cast(child)))
        list.add(type.cast(child));
      if (child instanceof Container)
        collect((Container) child, type, test, list);
      if (child instanceof JMenu)
        collect(((JMenu) child).getPopupMenu(), type, test, list);
    }
  }
}
