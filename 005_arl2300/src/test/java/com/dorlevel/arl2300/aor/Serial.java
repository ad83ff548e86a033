/*
 * Runs the receiver program from the stubs class-path entry behind socat, which links a
 * pseudo-terminal to PORT, and collects its log lines in heard. A test calls connect() first: it
 * starts socat, launches the application, picks PORT and waits for the first status. Tests then
 * use heard(String) to wait for commands and answered() to check replies.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The receiver stand-in on a serial line, as the README starts it: socat links a pseudo-terminal to a port name. */
class Serial {
  /**
   * The serial.port system property can override the port name.
   */
  static final String PORT = System.getProperty("serial.port", "/dev/ttyUSB9");
  /** What the stand-in logged: "serial <- command" and "serial -> reply". */
  static final Queue<String> heard = new ConcurrentLinkedQueue<>();
  static Process socat;

  static void start(String... settings) throws Exception {
    String stubs = "";
    // Each match overwrites the one before it, so the last class-path entry containing stubs is
    // used.
    for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
      if (e.contains("stubs"))
        stubs = e;
    // trim drops the trailing space that is left when no settings are given.
    String cmd = ("java -cp " + stubs + " stubs.StandIn serial=true discover=0 " + String.join(" ", settings)).trim();
    socat = new ProcessBuilder("socat", "PTY,link=" + PORT + ",raw,echo=0", "EXEC:" + cmd).start();
    // socat is ended when the JVM exits, even if a test fails first.
    Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
    Thread log = new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(socat.getErrorStream()))) {
        for (String l; (l = r.readLine()) != null;)
          heard.add(l);
      } catch (Exception e) {
      }
    });
    // As a daemon, the reader does not keep the JVM running; its loop ends when socat's error
    // stream closes.
    log.setDaemon(true);
    log.start();
    // start returns only once the port exists, so callers can pick it in the port list.
    until("the port", () -> new File(PORT).exists());
  }

  static void heard(String command) throws Exception {
    try {
      until(command, () -> heard.contains("serial <- " + command));
    } catch (AssertionError e) {
      // On timeout, the whole log is added to the message to show what was heard instead.
      throw new AssertionError(e.getMessage() + "; heard " + heard);
    }
  }

  static boolean answered(String prefix) {
    return heard.stream().anyMatch(l -> l.startsWith("serial -> " + prefix));
  }

  /** Starts the program, picks the stand-in's port and connects. */
  static void connect(String... settings) throws Exception {
    noExit();
    start(settings);
    ARL2300.main(new String[0]);
    java.awt.Choice port = find(java.awt.Choice.class, c -> c.getParent() instanceof AddressPnl);
    choose(port, PORT);
    click(button("Connect"));
    // LT50 shows the connection was made, and the VFO-A label shows the status was read and drawn.
    heard("LT50");
    until("the receiver's status", () -> hasLabel("VFO-A"));
  }
}
