/*
 * Checks Quit with the StandIn receiver in two runs. In the first, remote power-off is ticked, so
 * the window must send MM and then EX. The same run must save the used host as the first line of
 * conf.txt and store the window bounds in Preferences. A second launch with no arguments must
 * restore host, user, ports and window position from those. Quitting that second session, with
 * power-off not ticked, must send QP instead of MM.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import stubs.StandIn;

class QuitTest {
  static String field(int i) throws Exception {
    // Child 1 of the connection panel holds the user, child 6 the TCP port and child 8 the second
    // port.
    return ((JTextComponent) find(AuthPnl.class, x -> true).getComponent(i)).getText();
  }

  static ARL2300 connect(StandIn si) throws Exception {
    ARL2300 w = find(ARL2300.class, x -> x.isShowing());
    si.heard.clear();
    click(button("Connect"));
    // LT50 marks the end of the login sequence.
    until("login", () -> si.heard.contains("tcp <- LT50"));
    return w;
  }

  static void quit(ARL2300 w) throws Exception {
    click(button("Quit"));
    until("the window to close", () -> !w.isShowing());
  }

  @Test
  void quitSendsPowerOffOrExitAndKeepsHostsAndWindow() throws Exception {
    noExit();
    StandIn si = standIn();
    String tcp = String.valueOf(si.num("tcp"));
    Path conf = Path.of("conf.txt");
    Files.writeString(conf, "receiver.example\tother\t1111\t2222\t0\t\r\n127.0.0.1\told\t1025\t1026\t0\told\r\n");

    ARL2300.main(new String[] { "127.0.0.1", "user", "pass", tcp, "15011" });
    find(ARL2300.class, x -> x.isShowing());
    assertEquals("127.0.0.1", find(JComboBox.class, x -> x.isEditable()).getSelectedItem());
    assertEquals("user", field(1));
    assertEquals(tcp, field(6));
    assertEquals("15011", field(8));

    ARL2300 w = connect(si);
    click(button("Remote Receiver PowerOFF"));
    // The bounds are set just before quitting, so the saved width of 820 and position (40, 30) can
    // only come from this quit.
    SwingUtilities.invokeAndWait(() -> w.setBounds(40, 30, 820, 640));
    si.heard.clear();
    quit(w);
    // MM must come before EX; the contains check is needed because a missing MM has index -1.
    until("MM and EX", () -> si.heard.indexOf("tcp <- EX") > si.heard.indexOf("tcp <- MM") && si.heard.contains("tcp <- MM"));
    assertTrue(si.heard.contains("tcp <- RT0") && !si.heard.contains("tcp <- QP"));
    List<String> hosts = Files.readAllLines(conf);
    // The host just used moves to the first line with the new user, ports and password.
    assertEquals("127.0.0.1\tuser\t" + tcp + "\t15011\t0\tpass", hosts.get(0));
    // The other host keeps its values, and its empty trailing field is not written back.
    assertEquals("receiver.example\tother\t1111\t2222\t0", hosts.get(1));

    until("the window's place saved", () -> java.util.prefs.Preferences.userRoot().node("/ARL2300").getInt("sizew", 0) == 820);
    // No arguments, so every connection field below comes from conf.txt alone.
    ARL2300.main(new String[0]);
    ARL2300 w2 = find(ARL2300.class, x -> x.isShowing());
    until("the saved place", () -> w2.getSize().width == 820);
    Point p = w2.getLocation();
    assertEquals(new Point(40, 30), p);
    assertEquals("127.0.0.1", find(JComboBox.class, x -> x.isEditable()).getSelectedItem());
    assertEquals("user", field(1));
    assertEquals(tcp, field(6));

    connect(si);
    quit(w2);
    until("QP", () -> si.heard.contains("tcp <- QP"));
    // Without power-off ticked, QP is sent and MM never appears.
    assertTrue(!si.heard.contains("tcp <- MM"));
  }
}
