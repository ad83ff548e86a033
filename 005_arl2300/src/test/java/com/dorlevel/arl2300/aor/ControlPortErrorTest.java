package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/** A port that was listed but is gone when Connect is pressed gives the error pop-up, and the program stays to connect again. */
class ControlPortErrorTest {
  @Test
  void aPortThatFailsSaysSo() throws Exception {
    // This is set before main, so the check on exits below can tell whether the program ended.
    noExit();
    Serial.start();
    ARL2300.main(new String[0]);
    java.awt.Choice port = find(java.awt.Choice.class, c -> c.getParent() instanceof AddressPnl);
    choose(port, Serial.PORT);
    assertEquals(Serial.PORT, port.getSelectedItem());
    // Ending socat removes the port's link; Connect must then find no port.
    Serial.socat.destroy();
    until("the port gone", () -> !new File(Serial.PORT).exists());
    click(button("Connect"));
    assertEquals("Cannot connect to Receiver.", dialogMessage());
    Thread.sleep(1500); // the failed attempt is cleared a second after the message
    assertTrue(exits.isEmpty(), "the program ended: " + exits);
    // A new StandIn runs on the same port name, and the second Connect must reach it.
    Serial.start();
    click(button("Connect"));
    Serial.heard("LT50");
  }
}
