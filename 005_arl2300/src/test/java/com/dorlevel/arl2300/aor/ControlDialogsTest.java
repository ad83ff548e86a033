package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.OffsetDial;
import com.dorlevel.arl2300.subpnl.OffsetPnl;
import com.dorlevel.arl2300.subpnl.OptionDialog;

/** The Offset dialog and the receiver options, over the serial line. */
class ControlDialogsTest {
  /**
   * Runs once, so both tests share one connection and window.
   */
  @BeforeAll
  static void connect() throws Exception {
    Serial.connect();
  }

  /** The command was sent and the receiver answers with the value it now holds. */
  static void set(String command) throws Exception {
    Serial.heard(command);
    // "serial <-" is what was sent and "serial ->" the receiver's answer.
    until(command + " answered", () -> Serial.heard.contains("serial -> " + command));
  }

  @Test
  void offsetShownChangedAndClosed() throws Exception {
    JCheckBox box = find(JCheckBox.class, c -> "Offset".equals(c.getText()));
    click(box);
    OffsetPnl o = find(OffsetPnl.class, x -> x.isShowing());
    Serial.heard("WF");
    until("the offset", () -> hasLabel("+0.000000"));
    // From +0.000000, one step down gives -0.010000.
    wheel(find(OffsetDial.class, x -> true), -1); // one 10 kHz step
    until("the new offset", () -> Serial.heard.contains("serial <- WF-0.010000") && hasLabel("-0.010000"));
    choose(find(StepFreqChoice.class, x -> true), "0.05");
    // Waits for the receiver to hold the 50 Hz step, so the next wheel turn uses it.
    until("the 50 Hz step", () -> ControlMainWindowTest.answered("VA .* ST000\\.050 .*"));
    wheel(find(OffsetDial.class, x -> true), -1); // one 50 Hz step, sent in the receiver's own form
    // -0.010000 - 0.000050 = -0.010050.
    until("the offset 50 Hz lower", () -> Serial.heard.contains("serial <- WF-0.010050") && hasLabel("-0.010050"));
    // A closing event, as from the title bar, must also untick the box.
    SwingUtilities.invokeAndWait(() -> o.dispatchEvent(new java.awt.event.WindowEvent(o, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    until("closed, the box unticked", () -> !o.isShowing() && !box.isSelected());
  }

  @Test
  void receiverOptionsReadAndChange() throws Exception {
    click(button("Receiver options"));
    OptionDialog d = find(OptionDialog.class, x -> x.isShowing());
    label("2300 1.10"); // the version comes last: every setting has been read
    DialogsTest.everyOption(d, ControlDialogsTest::set);
  }
}
