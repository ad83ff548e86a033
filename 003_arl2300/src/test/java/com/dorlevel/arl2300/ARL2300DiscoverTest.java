/*
 * Tests the ARL2300Discover window's discovery through its DISCOVER button against three
 * responders in turn: nothing listening, a socket on port 48755 that replies "400 busy", and a
 * StandIn with a static address. It reads the status, IP, MAC and addressing-mode labels after
 * each search. It then checks that the copy button places the unit's web address on the system
 * clipboard.
 */
package com.dorlevel.arl2300;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import stubs.StandIn;

class ARL2300DiscoverTest {
  static ARL2300Discover frame() throws Exception {
    // Polls the open frames up to 100 times, 100 ms apart, about ten seconds in all.
    for (int i = 0; i < 100; i++) {
      for (Frame f : Frame.getFrames())
        if (f instanceof ARL2300Discover && f.isVisible())
          return (ARL2300Discover) f;
      Thread.sleep(100);
    }
    throw new AssertionError("no ARL2300Discover window");
  }

  /** Clicks DISCOVER and waits until the status leaves "Waiting...". */
  static String discover(ARL2300Discover w) throws Exception {
    // Clearing the status first means text left over from the previous search cannot be taken as
    // the new answer.
    SwingUtilities.invokeAndWait(() -> w.statLbl.setText(""));
    // The DISCOVER button is the second child of the content pane.
    SwingUtilities.invokeAndWait(() -> ((javax.swing.JButton) w.getContentPane().getComponent(1)).doClick());
    // Polls up to 200 times, 50 ms apart, about ten seconds in all.
    for (int i = 0; i < 200; i++) {
      String s = w.statLbl.getText();
      if (!s.isEmpty() && !s.equals("Waiting..."))
        return s;
      Thread.sleep(50);
    }
    throw new AssertionError("no answer shown");
  }

  @Test
  void findsTheUnitAndCopiesItsUrl() throws Exception {
    // Sends discovery to the loopback address, so only local responders can answer.
    System.setProperty("discover.addr", "127.0.0.1");
    ARL2300Discover.main(new String[0]);
    ARL2300Discover w = frame();

    // With nothing answering the status reports failure and copying stays disabled.
    assertEquals("Cannot find ARL2300.", discover(w));
    assertFalse(w.copyBtn.isEnabled());

    try (DatagramSocket other = new DatagramSocket(48755, InetAddress.getByName("127.0.0.1"))) {
      Thread answer = new Thread(() -> {
        try {
          DatagramPacket p = new DatagramPacket(new byte[64], 64);
          other.receive(p);
          other.send(new DatagramPacket("400 busy".getBytes(), 8, p.getSocketAddress()));
        } catch (Exception e) {
        }
      });
      answer.start();
      // A 400 reply is shown as a contact message, not as a found unit.
      assertEquals("Please contact to Example Corp.", discover(w));
    }

    new StandIn("mac=00:1B:2C:3D:4E:5F", "addrmode=static").start();
    assertEquals("Ready.", discover(w));
    assertEquals("IP:127.0.0.1", w.ipAdrLbl.getText());
    assertEquals("MAC:00:1B:2C:3D:4E:5F", w.macAdrLbl.getText());
    assertEquals("STATIC", w.dhcpLbl.getText());
    assertTrue(w.copyBtn.isEnabled() && w.ipAdrLbl.isEnabled());

    SwingUtilities.invokeAndWait(() -> w.copyBtn.doClick());
    // The copied address uses the found IP on port 48753.
    assertEquals("http://127.0.0.1:48753/",
        Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
  }
}
