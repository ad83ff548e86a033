/*
 * Starts the client from its command-line arguments and checks that they fill the login panel. It
 * then checks the message for each way a login fails: a wrong password, a server that never
 * answers, port 80, and a unit already in use by another session. None of these failures may end
 * the program.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import stubs.StandIn;

class LoginTest {
  @Test
  void startsWithItsArgumentsAndSaysWhyALoginFails() throws Exception {
    noExit();
    StandIn si = standIn("model=AR8600");
    String tcp = String.valueOf(si.num("tcp"));
    // The password "wrong" makes the first, automatic login fail.
    ARL2300.main(new String[] { "127.0.0.1", "user", "wrong", tcp, "15011" });
    AuthPnl a = find(AuthPnl.class, x -> true);
    // Components 1 and 6 of the login panel hold the user name and the TCP port.
    assertEquals("user", ((JTextComponent) a.getComponent(1)).getText());
    assertEquals(tcp, ((JTextComponent) a.getComponent(6)).getText());
    assertEquals("Login incorrect.", ConnectTest.connectError());
    // Port 0 gives a free ephemeral port, and the socket is never accepted on, so the login gets
    // no answer.
    try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) { // a server that never answers the login
      ConnectTest.fields("127.0.0.1", "user", "pass", String.valueOf(silent.getLocalPort()), "15011");
      assertEquals("Cannot connect to Host.", ConnectTest.connectError());
      until("the attempt cleared", () -> hasLabel("Disconnected."));
    }
    // Fails if any of the failed logins above tried to end the program.
    assertTrue(exits.isEmpty(), "the program ended after a failed login: " + exits);
    ConnectTest.fields("127.0.0.1", "user", "pass", "80", "15011");
    assertEquals("Invalid TCP port.", ConnectTest.connectError());

    // A second session logs in directly with USER and PASS lines. It reads until a line starting
    // "230 ", so the unit is held by this session when the client tries to connect.
    try (java.net.Socket other = new java.net.Socket("127.0.0.1", si.num("tcp"))) {
      java.io.PrintWriter o = new java.io.PrintWriter(other.getOutputStream(), true);
      java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(other.getInputStream()));
      o.print("USER user\r\nPASS pass\r\n");
      o.flush();
      while (!r.readLine().startsWith("230 "))
        ;
      ConnectTest.fields("127.0.0.1", "user", "pass", tcp, "15011");
      assertEquals("Sorry, this site is busy now.", ConnectTest.connectError());
    }
  }
}
