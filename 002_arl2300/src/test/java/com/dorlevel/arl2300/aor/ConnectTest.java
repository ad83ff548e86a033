/*
 * Starts the program with no arguments and fills its login form directly, checking the message
 * dialog for each failing input: empty fields, bad ports, an unknown host, no listener, a wrong
 * password, and a session already held by another socket. After that socket logs out, a real
 * Connect must show the receiver's status, frequency and mode.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import stubs.StandIn;

class ConnectTest {
  /**
   * Sets the host combo and the text fields by their position among the login panel's children,
   * all on the event thread.
   */
  static void fields(String host, String user, String pass, String tcp, String udp) throws Exception {
    AuthPnl a = find(AuthPnl.class, x -> true);
    JComboBox<?> h = find(JComboBox.class, x -> x.isEditable());
    SwingUtilities.invokeAndWait(() -> {
      h.setSelectedItem(host);
      ((JTextComponent) a.getComponent(1)).setText(user);
      ((JTextComponent) a.getComponent(3)).setText(pass);
      ((JTextComponent) a.getComponent(6)).setText(tcp);
      ((JTextComponent) a.getComponent(8)).setText(udp);
    });
  }

  static String connectError() throws Exception {
    click(button("Connect"));
    String m = dialogMessage();
    Thread.sleep(1500); // the failed session closes a second after the message
    return m;
  }

  @Test
  void logsInOrSaysWhyNot() throws Exception {
    noExit();
    StandIn si = standIn();
    String tcp = String.valueOf(si.num("tcp"));
    ARL2300.main(new String[0]);
    find(ARL2300.class, x -> true);

    fields("127.0.0.1", "", "", "", "");
    assertEquals("Empty element has not permitted.", connectError());
    fields("127.0.0.1", "user", "pass", "80", "15011");
    assertEquals("Invalid TCP port.", connectError());
    fields("127.0.0.1", "user", "pass", tcp, "70000");
    assertEquals("Invalid UDP port.", connectError());
    fields("nonexistent.invalid", "user", "pass", tcp, "15011");
    assertEquals("Unknown Host.", connectError());
    // freePort closed its probe socket, so nothing listens on that port and the connection is
    // refused.
    fields("127.0.0.1", "user", "pass", String.valueOf(freePort()), "15011");
    assertEquals("Cannot connect to Host.", connectError());
    fields("127.0.0.1", "user", "wrong", tcp, "15011");
    assertEquals("Login incorrect.", connectError());

    try (Socket other = new Socket("127.0.0.1", si.num("tcp"))) {
      PrintWriter w = new PrintWriter(other.getOutputStream(), true);
      BufferedReader r = new BufferedReader(new InputStreamReader(other.getInputStream()));
      w.print("USER user\r\nPASS pass\r\n");
      w.flush();
      while (!r.readLine().startsWith("230 "))
        ;
      fields("127.0.0.1", "user", "pass", tcp, "15011");
      assertEquals("Sorry, this site is busy now.", connectError());
      w.print("MD00\r\n"); // FM, the mode the program finds at its login
      w.print("EX\r\n");
      w.flush();
      // Reading to end of stream ensures the other session has closed before the program connects
      // again.
      while (r.readLine() != null)
        ;
    }

    click(button("Connect"));
    until("the receiver's status", () -> hasLabel("VFO-A") && si.heard.contains("tcp <- LT50"));
    until("the receiver's frequency", () -> FreqDispLabel.getFreqValMHz().equals("0145.000000"));
    until("the receiver's mode", () -> hasLabel("FM"));
  }
}
