package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

/** An AR5700D detected from VR: its limits, the digital modes in the MODE menu; Quit without power-off. */
class ControlModelTest {
  @Test
  void ar5700dHasDigitalModes() throws Exception {
    Serial.connect("model=AR5700D");
    until("the AR5700D detected", () -> Defines.MAXFREQ == 3700000000L && button0("Digital options"));
    assertEquals(9000L, Defines.MINFREQ);
    menu(label("NFM"), "DMR");
    Serial.heard("MD43");
    until("DMR shown, not overwritten", () -> hasLabel("DMR"));
    Thread.sleep(1000);
    assertEquals(false, Serial.heard.contains("serial <- MD27"));

    click(find(JCheckBox.class, c -> "Remote Receiver PowerOFF".equals(c.getText())));
    click(button("Quit"));
    Serial.heard("MM");
    Serial.heard("EX");
    assertEquals(false, Serial.heard.contains("serial <- QP"));
  }

  static boolean button0(String text) {
    return all().stream().anyMatch(c -> c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText()) && c.isShowing());
  }
}
