/*
 * Exercises the main window over one connection opened before all tests. It covers the mode, IF
 * bandwidth, attenuator and antenna menus; frequency entry, dial, digit wheel, step and S-meter;
 * and the sliders, VFO buttons and window size. Each step acts on a control, then waits in the
 * serial log for the command sent or the reply read. Other test classes reuse shown(), which reads
 * the displayed frequency, and answered(), which matches replies.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.RcvDial;
import com.dorlevel.arl2300.subpnl.RcvFreqDispPnl;

/** The main window's receiver controls over the serial line. */
class ControlMainWindowTest {
  /**
   * One connection serves every test here, so each test starts from whatever receiver state
   * earlier tests left.
   */
  @BeforeAll
  static void connect() throws Exception {
    Serial.connect();
  }

  static String shown() {
    RcvFreqDispPnl p = (RcvFreqDispPnl) all().stream().filter(c -> c instanceof RcvFreqDispPnl && c.isShowing()).findFirst().get();
    // Only labels holding a single digit or a dot are joined, in component order, giving text such
    // as 0145.000000.
    return Arrays.stream(p.getComponents()).filter(c -> c instanceof JLabel && ((JLabel) c).getText().matches("[\\d.]"))
        .map(c -> ((JLabel) c).getText()).collect(Collectors.joining());
  }

  static boolean answered(String regex) {
    // String.matches needs the whole line to match, so the regex must cover the full reply after
    // the prefix.
    return Serial.heard.stream().anyMatch(l -> l.matches("serial -> " + regex));
  }

  @Test
  void modeBandwidthAttenuatorAntenna() throws Exception {
    menu(label("NFM"), "AM(6k)");
    Serial.heard("MD27");
    until("AM", () -> hasLabel("AM"));
    menu(find(JLabel.class, l -> String.valueOf(l.getText()).startsWith("IFBW") && l.isShowing()), "3k");
    Serial.heard("IF03");
    until("3 kHz", () -> hasLabel("IFBW3kHz"));
    menu(label("ATT0dB"), "ATT-10dB");
    Serial.heard("AT2");
    until("-10 dB", () -> hasLabel("ATT-10dB"));
    menu(label("ANT1"), "2");
    Serial.heard("AN2");
    until("antenna 2", () -> hasLabel("ANT2"));
  }

  @Test
  void frequencyStepAndMeter() throws Exception {
    JTextComponent f = find(JTextComponent.class, c -> c.getParent() instanceof InfoPnl);
    SwingUtilities.invokeAndWait(() -> f.setText("abc")); // the error reply, and the stand-in goes on
    click(button("MHz"));
    // dropWhile skips everything before the RFabc command, so only a ? reply that comes after it
    // counts.
    until("the error reply", () -> Serial.heard.stream().dropWhile(l -> !l.equals("serial <- RFabc")).anyMatch(l -> l.equals("serial -> ?")));
    SwingUtilities.invokeAndWait(() -> f.setText("145.0"));
    click(button("MHz"));
    until("145 MHz", () -> shown().equals("0145.000000"));
    JLabel busy = label("BUSY");
    JProgressBar meter = find(JProgressBar.class, c -> c.getParent() instanceof InfoPnl);
    until("no signal", () -> !busy.isEnabled() && meter.getValue() < -100);

    wheel(find(RcvDial.class, x -> true), -1);
    Serial.heard("ZJ");
    // From 0145.000000, one dial notch upward gives 0145.010000, a 10 kHz step.
    until("a step up", () -> shown().equals("0145.010000"));
    // skip(4) passes the digits 0, 1, 4 and 5, so the fifth digit label is the first one after the
    // decimal point.
    Component digit = Arrays.stream(find(RcvFreqDispPnl.class, x -> true).getComponents()).filter(c -> c instanceof JLabel && ((JLabel) c).getText().matches("\\d")).skip(4).findFirst().get();
    wheel(digit, 1);
    // The pattern allows both 0145.010000 and 0145.110000 in that place.
    until("the 100 kHz digit turned", () -> Serial.heard.stream().anyMatch(l -> l.matches("serial <- RF0145\\.[01]10000")));

    choose(find(StepFreqChoice.class, x -> true), "12.5");
    Serial.heard("ST12.5");
    until("the step", () -> answered("VA .* ST012\\.500 .*"));

    SwingUtilities.invokeAndWait(() -> f.setText("145.5"));
    click(button("MHz"));
    until("a carrier: BUSY and the S-meter up", () -> busy.isEnabled() && meter.getValue() > -50);
  }

  @Test
  void slidersVfosAndWindowSize() throws Exception {
    JSlider af = find(AFGain.class, x -> true), vu = find(VUSql.class, x -> true), hf = find(HFSql.class, x -> true);
    SwingUtilities.invokeAndWait(() -> {
      af.setValue(120);
      vu.setValue(50);
      hf.setValue(70);
    });
    Serial.heard("AG120");
    // The reply pads each squelch value to three digits, so 50 and 70 give HQ050 070.
    until("the squelch", () -> answered("HQ050 070"));

    // The loop ends on A, so the steps after it find A as the current VFO.
    for (String v : new String[] { "B", "C", "A" }) {
      click(find(AbstractButton.class, b -> b.getText().startsWith(v) && b instanceof VFObuttons));
      Serial.heard("VF" + v);
      until("VFO " + v, () -> hasLabel("VFO-" + v));
    }
    // find0 only tests and never fails, so until can poll it while the button texts are filled in.
    until("the VFO buttons show their frequencies", () -> find0(AbstractButton.class, b -> b.getText().startsWith("A: ")));
    click(find(AbstractButton.class, b -> b.getParent() instanceof VfoBtnPnl && b.getIcon() != null));
    Serial.heard("VW@0");
    until("every VFO read", () -> Serial.heard.contains("serial <- VFE"));

    ARL2300 w = find(ARL2300.class, x -> true);
    SwingUtilities.invokeAndWait(() -> w.setSize(900, 700));
    click(button("ResetSize"));
    // After the window is set to 900 by 700, ResetSize must bring it back to 700 by 480.
    until("the window's own size", () -> w.getSize().equals(new Dimension(700, 480)));
  }

  static <T extends Component> boolean find0(Class<T> type, java.util.function.Predicate<T> p) {
    return all().stream().anyMatch(c -> type.isInstance(c) && p.test(type.cast(c)));
  }
}
