package com.dorlevel.arl2300;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import stubs.StandIn;

/** Drives a program's windows under Xvfb: finds components, clicks and turns the wheel with a Robot. */
public class Gui {
  /**
   * Created on the first click or wheel turn, then shared by every test in this JVM.
   */
  public static Robot robot;
  /** The stand-in started last. */
  public static StandIn last;

  /** What the stand-in has heard and said so far. */
  public static java.util.stream.Stream<String> lines(StandIn si) {
    return java.util.Arrays.stream(si.heard.toArray(new String[0]));
  }

  /** A free port on this machine. */
  public static int freePort() throws Exception {
    // Port 0 lets the system pick any free port. The socket is closed before returning, so the
    // number can be bound again.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** Starts the stand-in's LAN side on a free TCP port; settings as key=value. */
  public static StandIn standIn(String... settings) throws Exception {
    // The four fixed settings come first and the caller's settings follow them in the given order.
    String[] a = new String[settings.length + 4];
    a[0] = "discover=0";
    a[1] = "tcp=" + freePort();
    a[2] = "log=false";
    try (java.net.DatagramSocket u = new java.net.DatagramSocket()) {
      a[3] = "udp=" + u.getLocalPort();
    }
    System.arraycopy(settings, 0, a, 4, settings.length);
    // Also kept in last, which set, heard and said read.
    return last = new StandIn(a).start();
  }

  /** The program's calls of System.exit, and the exceptions that ended one of its threads, in their order. */
  public static final List<Throwable> exits = new java.util.concurrent.CopyOnWriteArrayList<>(), uncaught = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** Turns System.exit into an exception, so a test outlives the program's Quit; both are noted. */
  @SuppressWarnings("removal")
  public static void noExit() {
    // checkPermission allows everything, so only an exit can be refused.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {
      }

      // Refused whenever any frame on the stack is in the program's package, tests included,
      // except for Gui and its nested and lambda classes. An exit with no such frame goes ahead.
      public void checkExit(int status) {
        for (StackTraceElement e : Thread.currentThread().getStackTrace())
          if (e.getClassName().startsWith("com.dorlevel.arl2300.") && !e.getClassName().startsWith("com.dorlevel.arl2300.Gui")) {
            // Noted before it is thrown, so the exit is seen even if the program catches the
            // exception.
            SecurityException x = new SecurityException("exit " + status);
            exits.add(x);
            throw x;
          }
      }
    });
    // Records every thread ended by an exception and still prints its trace.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      uncaught.add(e);
      e.printStackTrace();
    });
  }

  /**
   * Polls every 50 ms, up to 200 times: about 10 s plus the time cond itself takes. On timeout,
   * the message names the class of each showing window.
   */
  public static void until(String what, BooleanSupplier cond) throws Exception {
    for (int i = 0; i < 200; i++) {
      if (cond.getAsBoolean())
        return;
      Thread.sleep(50);
    }
    StringBuilder shown = new StringBuilder();
    for (Window w : Window.getWindows())
      if (w.isShowing())
        shown.append(" [").append(w.getClass().getSimpleName()).append(']');
    throw new AssertionError("timed out waiting for " + what + "; windows:" + shown);
  }

  /**
   * Depth first, each parent before its children.
   */
  static void collect(Component c, List<Component> out) {
    out.add(c);
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents())
        collect(k, out);
  }

  /** Every component showing in any window now. */
  public static List<Component> all() {
    // Windows that are not showing are skipped along with everything inside them.
    List<Component> out = new ArrayList<>();
    for (Window w : Window.getWindows())
      if (w.isShowing())
        collect(w, out);
    return out;
  }

  /**
   * The array carries the match out of the lambda. Returns the first match in all()'s order,
   * waiting up to about 10 s for one.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Component> T find(Class<T> type, Predicate<T> p) throws Exception {
    Object[] hit = new Object[1];
    until("a " + type.getSimpleName(), () -> {
      for (Component c : all())
        if (type.isInstance(c) && c.isShowing() && p.test((T) c)) {
          hit[0] = c;
          return true;
        }
      return false;
    });
    return (T) hit[0];
  }

  public static AbstractButton button(String text) throws Exception {
    return find(AbstractButton.class, b -> text.equals(b.getText()));
  }

  public static JLabel label(String text) throws Exception {
    // String.valueOf turns a null text into "null" instead of throwing; trim lets padded labels
    // match.
    return find(JLabel.class, l -> text.equals(String.valueOf(l.getText()).trim()));
  }

  /**
   * Answers at once, without waiting.
   */
  public static boolean hasLabel(String text) {
    for (Component c : all())
      if (c instanceof JLabel && text.equals(String.valueOf(((JLabel) c).getText()).trim()) && c.isShowing())
        return true;
    return false;
  }

  /**
   * Position read on the event thread, moved to the centre by integer halves: 101 px wide gives
   * +50.
   */
  static Point center(Component c) throws Exception {
    Point[] p = new Point[1];
    SwingUtilities.invokeAndWait(() -> {
      p[0] = c.getLocationOnScreen();
      p[0].translate(c.getWidth() / 2, c.getHeight() / 2);
    });
    return p[0];
  }

  /**
   * dx and dy are offsets from the centre. Waits up to about 10 s for the component to be enabled.
   * Pauses before the press, and again after the event queue empties.
   */
  public static void clickAt(Component c, int dx, int dy) throws Exception {
    if (robot == null)
      robot = new Robot();
    until("it to be enabled", c::isEnabled);
    Point p = center(c);
    robot.mouseMove(p.x + dx, p.y + dy);
    robot.delay(100);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
    robot.delay(200);
  }

  public static void click(Component c) throws Exception {
    clickAt(c, 0, 0);
  }

  /** Turns the wheel over a component: negative is up. */
  public static void wheel(Component c, int notches) throws Exception {
    if (robot == null)
      robot = new Robot();
    Point p = center(c);
    robot.mouseMove(p.x, p.y);
    robot.delay(100);
    robot.mouseWheel(notches);
    robot.waitForIdle();
    robot.delay(600);
  }

  /** Picks an item of an AWT choice as a person does. */
  public static void choose(Choice c, String item) throws Exception {
    // select fires no ItemEvent, so each listener is called by hand on the event thread. If item
    // is not among the choices, the selection stays as it was and the listeners are still told of
    // item.
    SwingUtilities.invokeAndWait(() -> {
      c.select(item);
      for (ItemListener l : c.getItemListeners())
        l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    });
  }

  /** Clicks a component that pops up a menu and picks the item. */
  public static void menu(Component c, String item) throws Exception {
    // Clicks up to five times, each followed by up to 1 s (20 × 50 ms) of looking for the item.
    // Then it fails.
    for (int i = 0; i < 5; i++) {
      click(c);
      for (int t = 0; t < 20; t++) {
        for (Component k : all())
          if (k instanceof AbstractButton && item.equals(((AbstractButton) k).getText()) && k.isShowing()) {
            SwingUtilities.invokeAndWait(((AbstractButton) k)::doClick);
            SwingUtilities.invokeAndWait(javax.swing.MenuSelectionManager.defaultManager()::clearSelectedPath); // the popup closes
            return;
          }
        Thread.sleep(50);
      }
    }
    throw new AssertionError("no menu item " + item);
  }

  /** Waits for a message dialog, closes it and returns its text. */
  public static String dialogMessage() throws Exception {
    // Closes the dialog by disposing its window, so none of its buttons is pressed. String.valueOf
    // also covers a message that is not a string.
    JOptionPane o = find(JOptionPane.class, x -> true);
    String m = String.valueOf(o.getMessage());
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(o).dispose());
    until("the dialog to close", () -> !o.isShowing());
    return m;
  }

  /** The command was sent and the receiver now holds the value: it answers with it. */
  public static void set(String command) throws Exception {
    // Both lines must match whole: the command heard and the same text said back.
    until(command, () -> last.heard.contains("tcp <- " + command) && last.heard.contains("tcp -> " + command));
  }

  /**
   * The command needs at least two characters. On timeout, the error lists the heard lines sharing
   * its first two.
   */
  public static void heard(String command) throws Exception {
    try {
      until(command, () -> last.heard.contains("tcp <- " + command));
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + "; heard " + lines(last).filter(l -> l.startsWith("tcp <- " + command.substring(0, 2))).toList());
    }
  }

  /**
   * A prefix match on what was heard so far, without waiting.
   */
  public static boolean said(String prefix) {
    return lines(last).anyMatch(l -> l.startsWith("tcp <- " + prefix));
  }

  /** The components of one kind in a window, in their order. */
  public static <T extends Component> List<T> in(Window w, Class<T> type) {
    // Only showing windows are searched, in all()'s order.
    return all().stream().filter(c -> type.isInstance(c) && SwingUtilities.getWindowAncestor(c) == w).map(type::cast)
        .collect(Collectors.toList());
  }

  public static AbstractButton buttonIn(Window w, String text) {
    // Throws NoSuchElementException when there is no such button. It does not wait.
    return in(w, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
  }
}
