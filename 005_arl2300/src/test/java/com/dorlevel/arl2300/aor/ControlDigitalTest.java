/*
 * Drives the digital options frame of a connected AR5700D. It switches to DCR mode, waits for the
 * frame's opening queries, then sets each option through its control and checks the command that
 * goes out. Controls are told apart by shape rather than name: choices by item count, text fields
 * by column count. The run ends with the decoded-information text and the log file written by Log
 * output, which logs() finds in the working folder.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.DOptionFrame;

/** The AR5700D's digital options: read on open, RAN and TETRA slot set, the decoded information polled and logged. */
class ControlDigitalTest {
  @Test
  void digitalOptions() throws Exception {
    Serial.connect("model=AR5700D");
    menu(label("NFM"), "DCR");
    Serial.heard("MD41");
    until("DCR", () -> hasLabel("DCR"));
    click(button("Digital options"));
    DOptionFrame d = find(DOptionFrame.class, x -> x.isShowing());
    // Each query is waited for on its own, and heard only checks that a line is present, so the
    // log need not hold them in this order.
    for (String q : new String[] { "DR", "DZ", "DU", "NC", "CC", "OT", "PC", "TS" })
      Serial.heard(q);
    List<Choice> c = in(d, Choice.class);
    // The choice with 64 items is the RAN; the slot choice is the one with 5 items headed by AUTO.
    Choice ran = c.stream().filter(x -> x.getItemCount() == 64).findFirst().get();
    Choice slot = c.stream().filter(x -> x.getItemCount() == 5 && "AUTO".equals(x.getItem(0))).findFirst().get();
    // the choices listen again once the last answer (TS) is read, which may come after they are enabled
    until("the settings read", () -> ran.isEnabled() && slot.getItemListeners().length > 0);
    choose(ran, "05");
    ControlDialogsTest.set("NC1 05");
    choose(slot, "2");
    ControlDialogsTest.set("TS2");
    Choice color = c.stream().filter(x -> x.getItemCount() == 17).findFirst().get();
    choose(color, "03");
    ControlDialogsTest.set("CC1 03");
    Choice dmrSlot = c.stream().filter(x -> x.getItemCount() == 4).findFirst().get();
    choose(dmrSlot, "1+2");
    ControlDialogsTest.set("OT2");
    click(buttonIn(d, "Auto"));
    ControlDialogsTest.set("DZ1");
    List<javax.swing.JTextField> fields = in(d, javax.swing.JTextField.class); // user code, encryption code, NAC
    javax.swing.JTextField user = fields.stream().filter(x -> x.getColumns() == 3).findFirst().get();
    // reduce keeps the last 3-column field and findFirst the first, so user and nac are different
    // fields only when at least two such fields exist.
    javax.swing.JTextField nac = fields.stream().filter(x -> x.getColumns() == 3).reduce((a, b) -> b).get();
    javax.swing.SwingUtilities.invokeAndWait(() -> {
      user.setText("123");
      nac.setText("1A2");
    });
    List<javax.swing.AbstractButton> sets = in(d, javax.swing.AbstractButton.class).stream().filter(b -> "Set".equals(b.getText())).toList();
    // Only enabled Set buttons are clicked, and the expected commands DU1 123 and PC1 1A2 are
    // checked afterwards.
    for (javax.swing.AbstractButton b : sets)
      if (b.isEnabled())
        click(b);
    ControlDialogsTest.set("DU1 123");
    ControlDialogsTest.set("PC1 1A2");
    until("the decoded RAN", () -> in(d, JTextComponent.class).stream().anyMatch(x -> x.getText().contains("DCR/NXDN") && x.getText().contains("ran=00005,usercode=123")));
    click(buttonIn(d, "Log output"));
    until("the log file", () -> logs().length > 0 && logs()[0].length() > 0);
    assertTrue(Files.readString(logs()[0].toPath()).contains("ran=00005"));
  }

  /**
   * Matches DI, twelve digits and .log in the working folder; listFiles gives null if the folder
   * cannot be listed.
   */
  static File[] logs() {
    return new File(".").listFiles(f -> f.getName().matches("DI\\d{12}\\.log"));
  }
}
