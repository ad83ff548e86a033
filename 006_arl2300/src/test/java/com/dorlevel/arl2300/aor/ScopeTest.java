package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.SpectSpanPnl;

import stubs.StandIn;

/** The AR8600's band scope: on and off, span, peak hold, centre frequency, clicks on the spectrum. */
class ScopeTest {
  @Test
  void scopeSweepsAndTunes() throws Exception {
    StandIn si = ConnectQuitTest.start();
    JCheckBox scope = find(JCheckBox.class, c -> "SCOPE".equals(c.getText()));
    javax.swing.AbstractButton search = button("VFO-SRCH");
    click(scope);
    // While the scope runs, the VFO search button stays disabled.
    until("the scope", () -> si.heard.contains("tcp <- AM") && hasLabel("SCOPE") && !search.isEnabled());
    // each sweep ends with the block of point 31, after which the client asks for the next one
    until("sweeps", () -> lines(si).filter(l -> l.equals("tcp <- DS")).count() >= 3 && si.heard.contains("tcp -> AM PH0 CF0145000000 SW1"));

    choose(find(Choice.class, c -> c.getParent() instanceof SpectSpanPnl), "1MHz");
    // The 1 MHz span is sent as SW4.
    until("the 1 MHz span", () -> si.heard.contains("tcp <- SW4") && si.heard.contains("tcp -> AM PH0 CF0145000000 SW4"));
    click(find(JCheckBox.class, c -> "PeakHold".equals(c.getText())));
    until("peak hold", () -> si.heard.contains("tcp <- PH1") && si.heard.contains("tcp -> AM PH1 CF0145000000 SW4"));

    JTextComponent f = find(FreqTextField.class, x -> true);
    SwingUtilities.invokeAndWait(() -> f.setText("433.92"));
    click(button("MHz"));
    until("the centre moved", () -> si.heard.contains("tcp <- CF433.92") && si.heard.contains("tcp -> AM PH1 CF0433920000 SW4"));

    // 1 MHz over 400 pixels from x=20: 100 pixels right of the middle is 250 kHz up; the double click 100 pixels left of it
    SpectDispPnl c = find(SpectDispPnl.class, x -> true);
    // clickAt takes an offset from the component's centre, so this lands at x=320, 100 pixels
    // right of the middle at x=220: 433.92 + 0.25 = 434.17 MHz.
    clickAt(c, 220 + 100 - c.getWidth() / 2, 0);
    until("the centre on the clicked frequency", () -> si.heard.contains("tcp <- CF434.17") && si.heard.contains("tcp -> AM PH1 CF0434170000 SW4"));
    Thread.sleep(500); // the client reads the centre from the next sweep's line
    java.awt.Point p = c.getLocationOnScreen();
    // x=120 is 100 pixels left of the middle. Around the new centre of 434.17 that is 434.17 -
    // 0.25 = 433.92 MHz, and the two press-release pairs make the double click.
    robot.mouseMove(p.x + 220 - 100, p.y + c.getHeight() / 2);
    for (int i = 0; i < 2; i++) {
      robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    }
    until("VFO A on the double-clicked frequency, scope off", () -> si.heard.contains("tcp <- VA433.92") && !scope.isSelected()
        && hasLabel("VFO-A") && FreqDispLabel.getFreqValMHz().equals("0433.920000"));
    staysOff(si, scope, "tcp <- VA433.92");
    // A non-daemon timer thread still alive here would keep the JVM running after the tests.
    until("each click's timer ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !t.isDaemon()));

    click(scope);
    until("the scope again", () -> hasLabel("SCOPE"));
    // Cleared so that the VA check and staysOff see only what follows the second click.
    si.heard.clear();
    click(scope);
    until("back to VFO A", () -> si.heard.contains("tcp <- VA") && hasLabel("VFO-A") && search.isEnabled());
    staysOff(si, scope, "tcp <- VA");
  }

  /** A sweep asked for before the scope went off, and the polling loop's next round, turn it on again: no AM after the VFO command. */
  static void staysOff(StandIn si, JCheckBox scope, String vfo) throws Exception {
    // The wait leaves room for a late sweep and a polling round; any AM after the last VFO line
    // fails the check.
    Thread.sleep(4000);
    List<String> l = lines(si).toList();
    // If vfo was never heard, lastIndexOf gives -1 and subList throws.
    assertEquals(List.of(), l.subList(l.lastIndexOf(vfo), l.size()).stream().filter(x -> x.equals("tcp <- AM")).toList());
    assertTrue(hasLabel("VFO-A") && !scope.isSelected());
  }
}
