/*
 * Runs the command-line Discover class in a child JVM and checks its exit code and printed output.
 * It covers a unit that answers, one that never does and so exhausts the retries, and too few
 * arguments.
 */
package com.dorlevel.arl2300;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import stubs.StandIn;

class DiscoverTest {
  /** Runs Discover's main in its own JVM and returns its exit code and what it printed. */
  static String[] run(String... args) throws Exception {
    // The child uses the java binary of the running JDK and the same class path, so it finds the
    // classes under test.
    String[] cmd = new String[args.length + 4];
    cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = "com.dorlevel.arl2300.Discover";
    System.arraycopy(args, 0, cmd, 4, args.length);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Reading all output before waitFor keeps a full pipe from blocking the child.
    String out = new String(p.getInputStream().readAllBytes());
    return new String[] { String.valueOf(p.waitFor()), out };
  }

  @Test
  void printsTheUnitsAnswerOrGivesUp() throws Exception {
    new StandIn("discover=48760", "mac=00:11:22:AA:BB:CC", "addrmode=dhcp").start();
    // The StandIn answers the "QueRy" command on port 48760; the reply is printed as a single 210
    // line.
    String[] r = run("127.0.0.1", "48760", "QueRy");
    assertEquals("0", r[0]);
    assertEquals("210 00:11:22:AA:BB:CC/ADDR:127.0.0.1/dhcp", r[1].trim());

    // "Hello" gets no reply, so the output shows the time-out retries followed by the final 500
    // line.
    r = run("127.0.0.1", "48760", "Hello");
    assertTrue(r[1].contains("501-Time out, 2 more tries..."), r[1]);
    assertTrue(r[1].trim().endsWith("500 No response -- giving up."), r[1]);
  }

  @Test
  void wrongNumberOfArgumentsPrintsUsage() throws Exception {
    // Two arguments instead of three give exit code 1 and the usage text.
    String[] r = run("127.0.0.1", "48760");
    assertEquals("1", r[0]);
    assertEquals("Parameters: <addr> <port> <command>", r[1].trim());
  }
}
