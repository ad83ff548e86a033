package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;

import org.junit.jupiter.api.Test;

/** Connect over the serial line, the start-up sequence, the AR2300 detected, and Quit with the power-off box. */
class ControlConnectTest {
  @Test
  void connectsAndPowersOffOnQuit() throws Exception {
    Serial.connect();
    // Every start-up command must be sent.
    for (String c : new String[] { "ZP00", "VR", "RX", "AG", "HQ", "FP", "RT50" })
      Serial.heard(c);
    Choice span = find(Choice.class, c -> c.getParent() instanceof com.dorlevel.arl2300.subpnl.SpectSpanPnl);
    // The AR2300 shows one span fewer than spanList. Item 4 is "6.4" and the last item is "0.8".
    until("the AR2300 detected: 4.2.9L's spans without 0.4", () -> Serial.answered("VR C2300") && span.getItemCount() == Defines.spanList.length - 1
        && span.getItem(4).equals("6.4") && span.getItem(span.getItemCount() - 1).equals("0.8"));
    // the port finder's own main lists the stand-in's port
    java.io.ByteArrayOutputStream listed = new java.io.ByteArrayOutputStream();
    // The finder prints its ports to System.err, so err is captured and then restored.
    java.io.PrintStream err = System.err;
    System.setErr(new java.io.PrintStream(listed, true));
    com.dorlevel.arl2300.local.SerialPortFinder.main(new String[0]);
    System.setErr(err);
    assertTrue(listed.toString().contains("port = " + Serial.PORT), listed.toString());
    assertTrue(button("Quit").isEnabled());
    click(button("Quit"));
    // Quit with power-off sends RT0, then QP.
    Serial.heard("RT0");
    Serial.heard("QP");
  }
}
