package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import stubs.StandIn;

class ConnectQuitTest {
  /** Starts the program with the five arguments against the AR8600 stand-in and connects. */
  static StandIn start(String... settings) throws Exception {
    noExit();
    // Copies the settings with one extra slot for the model, so start("options=231,233,238")
    // passes ["options=231,233,238", "model=AR8600"].
    String[] s = java.util.Arrays.copyOf(settings, settings.length + 1);
    s[settings.length] = "model=AR8600";
    StandIn si = standIn(s);
    ARL2300.main(new String[] { "127.0.0.1", "user", "pass", String.valueOf(si.num("tcp")), String.valueOf(si.num("udp")) });
    click(button("Connect"));
    // Connecting is taken as done once the VFO-A label shows and the unit has heard LM, the
    // command the client sends while polling.
    until("the polling", () -> hasLabel("VFO-A") && si.heard.contains("tcp <- LM"));
    return si;
  }

  @Test
  void connectsWorksTheMainControlsAndQuits() throws Exception {
    noExit();
    StandIn si = standIn("model=AR8600", "options=232,234");
    // The saved position is preset to 40,30 so that the assertion below can show the window opens
    // there.
    Preferences p = Preferences.userRoot().node("/AR8600E");
    p.putInt("posx", 40);
    p.putInt("posy", 30);
    ARL2300.main(new String[0]);
    ARL2300 w = find(ARL2300.class, x -> x.isShowing());
    assertEquals(new Point(40, 30), w.getLocation());
    ConnectTest.fields("127.0.0.1", "user", "pass", String.valueOf(si.num("tcp")), String.valueOf(si.num("udp")));
    // Binds the port one below the unit's UDP port. If the bind fails, the port is already held
    // and taken stays null, so either way another program holds the client's usual port.
    java.net.DatagramSocket taken = null; // the client's own UDP port (the unit's one below) held by another program
    try {
      taken = new java.net.DatagramSocket(si.num("udp") - 1);
    } catch (java.net.SocketException e) { // held already
    }
    click(button("Connect"));
    until("the VFO status", () -> hasLabel("VFO-A") && si.heard.contains("tcp <- RX"));
    until("the polling", () -> si.heard.contains("tcp <- LM") && si.heard.contains("tcp -> VA RF0145000000 ST010000 AU0 MD1 AT1 AN11"));
    // With its usual port held, the client must still get the audio from a different port.
    until("the audio asked for from another port", () -> lines(si).anyMatch(l -> l.startsWith("audio: streaming")));

    menu(label("NFM"), "AM");
    until("AM", () -> si.heard.contains("tcp <- MD2") && hasLabel("AM"));
    menu(label("ATT ON"), "ATT OFF");
    until("ATT OFF", () -> si.heard.contains("tcp <- AT0") && hasLabel("ATT OFF"));
    click(button("B"));
    until("VFO B", () -> si.heard.contains("tcp <- VB") && hasLabel("VFO-B"));
    JTextComponent f = find(FreqTextField.class, x -> true);
    SwingUtilities.invokeAndWait(() -> f.setText("433.5"));
    click(button("MHz"));
    // The unit answers in its own format: 433.5 MHz as RF0433500000 and the 12.5 kHz step as
    // ST012500.
    until("433.5 MHz on VFO B", () -> si.heard.contains("tcp <- RF433.5") && si.heard.contains("tcp -> VB RF0433500000 ST012500 AU0 MD1 AT0 AN11"));

    SwingUtilities.invokeAndWait(() -> w.setLocation(120, 80));
    click(button("Quit"));
    until("EX", () -> si.heard.contains("tcp <- EX"));
    String host = Files.readAllLines(Path.of("conf8600.txt")).get(0);
    assertEquals("127.0.0.1\tuser\t" + si.num("tcp") + "\t" + si.num("udp") + "\t", host.substring(0, host.lastIndexOf('\t', host.lastIndexOf('\t') - 1) + 1));
    // The window was moved to 120,80 before Quit, so these values show that quitting saved the new
    // position.
    until("the window's place saved", () -> p.getInt("posx", 0) == 120 && p.getInt("posy", 0) == 80);
    if (taken != null)
      taken.close();
  }
}
