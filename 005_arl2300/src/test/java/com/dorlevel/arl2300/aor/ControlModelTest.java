package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Choice;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.MemrPnl;
import com.dorlevel.arl2300.subpnl.RcvFreqDispPnl;
import com.dorlevel.arl2300.subpnl.SpectSpanPnl;
import com.dorlevel.arl2300.subpnl.SrchPnl;

/** An AR5700D detected from VR: its limits and spans, its last digit above 3150 MHz, the digital modes in the MODE menu, its group dialogs; Quit without power-off. */
class ControlModelTest {
  @Test
  void ar5700dHasDigitalModes() throws Exception {
    Serial.connect("model=AR5700D");
    // Defines.MAXFREQ takes the AR5700D's top limit only after detection, so it is waited for
    // together with the button.
    until("the AR5700D detected", () -> Defines.MAXFREQ == 3700000000L && button0("Digital options"));
    Choice span = find(Choice.class, c -> c.getParent() instanceof SpectSpanPnl);
    assertEquals(9000L, Defines.MINFREQ);
    menu(label("NFM"), "DMR");
    Serial.heard("MD43");
    until("DMR shown, not overwritten", () -> hasLabel("DMR"));
    // An absence cannot be waited for, so a second passes first; after that, MD27 must not be in
    // the log.
    Thread.sleep(1000);
    assertEquals(false, Serial.heard.contains("serial <- MD27"));
    assertEquals("0.4", span.getItem(span.getItemCount() - 1)); // an AR2300 has no 0.4 MHz span

    // above 3150 MHz the last digit steps by 2 Hz: 8 turns over to 0 and carries
    javax.swing.text.JTextComponent f = find(javax.swing.text.JTextComponent.class, c -> c.getParent() instanceof InfoPnl);
    SwingUtilities.invokeAndWait(() -> f.setText("3200.000008"));
    click(button("MHz"));
    until("3200.000008 MHz", () -> ControlMainWindowTest.shown().equals("3200.000008"));
    wheel(java.util.Arrays.stream(find(RcvFreqDispPnl.class, x -> true).getComponents())
        .filter(c -> c instanceof javax.swing.JLabel && ((javax.swing.JLabel) c).getText().matches("\\d")).reduce((a, b) -> b).get(), 1);
    // 3200.000008 plus the 2 Hz step gives 3200.000010.
    Serial.heard("RF3200.000010");

    // the search and scan group dialogs read this receiver's long forms, and the link it keeps per group
    click(find(JCheckBox.class, c -> "Search".equals(c.getText())));
    Window w = find(SrchPnl.class, x -> x.isShowing());
    click(buttonIn(w, "SearchGroup"));
    Window g = SwingUtilities.getWindowAncestor(find(JCheckBox.class, b -> "AutoStore".equals(b.getText())));
    until("the current group read", () -> Serial.answered("SG01 DL20 SB000 SA000 FR00 AS0 BQ0 BK0001 "));
    DialogsTest.group(g, "SG", "02", c -> Serial.heard(c.replace(" !", "")), Serial::answered, "00"); // asked "SG02", not "SG02 !"
    Serial.heard("SG02 DL23 FR05 AS0 BK00");
    // Ticking Link ON sends BQ1; readBack then checks that group 02 kept it.
    click(in(g, JCheckBox.class).stream().filter(x -> "Link ON".equals(x.getText())).findFirst().get());
    Serial.heard("BQ1");
    readBack(g);
    click(buttonIn(g, "Close"));
    click(find(JCheckBox.class, c -> "Memory".equals(c.getText())));
    Window m = find(MemrPnl.class, x -> x.isShowing());
    click(buttonIn(m, "ScanGroup"));
    // The search group dialog was closed, so only a showing spinner outside the memory window is
    // taken.
    g = SwingUtilities.getWindowAncestor(find(JSpinner.class, x -> SwingUtilities.getWindowAncestor(x) != m && SwingUtilities.getWindowAncestor(x).isShowing()));
    until("the current scan group read", () -> Serial.answered("MG01 DL20 XB000 XA000 FR00 XM00 ML0 BK00 "));
    DialogsTest.group(g, "MG", "02", c -> Serial.heard(c.replace(" !", "")), Serial::answered, "00");
    Serial.heard("MG02 DL23 FR05 ML1 BK00");
    readBack(g);
    click(buttonIn(g, "Close"));

    // Power-off is ticked, yet Quit must send MM and EX and never QP.
    click(find(JCheckBox.class, c -> "Remote Receiver PowerOFF".equals(c.getText())));
    click(button("Quit"));
    Serial.heard("MM");
    Serial.heard("EX");
    assertEquals(false, Serial.heard.contains("serial <- QP"));
  }

  /** Group 01 and back to group 02: the receiver answers 02 with the delay and link it was given. */
  static void readBack(Window g) throws Exception {
    // The delay spinner is told apart from other spinners by its Double value.
    JCheckBox link = in(g, JCheckBox.class).stream().filter(x -> "Link ON".equals(x.getText())).findFirst().get();
    JSpinner delay = in(g, JSpinner.class).stream().filter(x -> x.getValue() instanceof Double).findFirst().get();
    // Group 01 was not changed: no link and a 2.0 delay. DL23, written for group 02, reads back as
    // 2.3.
    choose(in(g, Choice.class).get(0), "01");
    until("group 01", () -> !link.isSelected() && Double.valueOf(2.0).equals(delay.getValue()));
    choose(in(g, Choice.class).get(0), "02");
    until("group 02 as it was set", () -> link.isSelected() && Double.valueOf(2.3).equals(delay.getValue()));
  }

  /**
   * Only showing buttons count, and the answer is a yes or no.
   */
  static boolean button0(String text) {
    return all().stream().anyMatch(c -> c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText()) && c.isShowing());
  }
}
