package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.local.LxSlider;
import com.dorlevel.arl2300.local.LxSpinner;

import stubs.StandIn;

/** The AR8600's controls in the main window and the windows it opens, against the stand-in's AR8600. */
class ReceiverControlsTest {
  static StandIn si;

  @BeforeAll
  static void connect() throws Exception {
    si = ConnectQuitTest.start("options=231,233,238"); // the escape character changed, level bytes, line speed
  }

  /**
   * True if any reply line starts with the command prefix and contains the part anywhere. For
   * example, answered("DA", "060") matches the squelch reply once DA60 has been sent.
   */
  static boolean answered(String prefix, String part) {
    return lines(si).anyMatch(l -> l.startsWith("tcp -> " + prefix) && l.contains(part));
  }

  static void tune(String mhz) throws Exception {
    JTextComponent f = find(FreqTextField.class, x -> true);
    SwingUtilities.invokeAndWait(() -> f.setText(mhz));
    click(button("MHz"));
  }

  @Test
  void antennaDialStepSquelchAndMeter() throws Exception {
    menu(label("ANT1"), "ANT2");
    until("ANT2", () -> si.heard.contains("tcp <- AN2") && hasLabel("ANT2"));
    menu(label("ANT2"), "ANT-PRG");
    // Choosing ANT-PRG sends AN0, and the label then shows the antenna with a [PRG] suffix.
    until("ANT-PRG", () -> si.heard.contains("tcp <- AN0") && hasLabel("ANT2[PRG]"));

    tune("145.0");
    until("145 MHz", () -> FreqDispLabel.getFreqValMHz().equals("0145.000000"));
    wheel(find(Dial.class, x -> true), -1);
    until("one step up", () -> si.heard.contains("tcp <- \u001f") && FreqDispLabel.getFreqValMHz().equals("0145.010000"));
    wheel(find(Dial.class, x -> true), 1);
    until("one step down", () -> si.heard.contains("tcp <- \u001e") && FreqDispLabel.getFreqValMHz().equals("0145.000000"));
    // On a frequency digit the wheel turns the other way from the dial: +1 raises the 100 kHz
    // digit, giving 0145.100000, which is sent as a full RF command.
    wheel(FreqDispLabel.fdl[4], 1); // the 100 kHz digit
    until("the digit turned", () -> si.heard.contains("tcp <- RF0145.100000") && FreqDispLabel.getFreqValMHz().equals("0145.100000"));

    choose(find(StepFreqChoice.class, x -> true), "12.5");
    until("the step", () -> si.heard.contains("tcp <- ST12.5") && answered("VA", "ST012500"));

    JSlider lsq = find(LevelSql.class, x -> true), vsq = find(VoiceSql.class, x -> true);
    SwingUtilities.invokeAndWait(() -> {
      lsq.setValue(100);
      vsq.setValue(60);
    });
    // The sliders send DB100 and DA60. The unit echoes the voice squelch padded to three digits as
    // 060.
    until("the squelch levels", () -> si.heard.contains("tcp <- DB100") && si.heard.contains("tcp <- DA60") && answered("DB", "100") && answered("DA", "060"));

    JLabel busy = label("BUSY");
    // The S-meter is taken to be the progress bar whose parent also holds the BUSY label.
    JProgressBar meter = find(JProgressBar.class, x -> x.getParent().isAncestorOf(busy));
    tune("145.5");
    until("a carrier: BUSY and a high S-meter", () -> busy.isEnabled() && meter.getString().equals("89"));
    tune("145.0");
    until("no carrier", () -> !busy.isEnabled() && Integer.parseInt(meter.getString()) < 20);
  }

  @Test
  void vfoCard() throws Exception {
    click(find(AbstractButton.class, b -> b.getText().startsWith("F")));
    until("VFO F", () -> si.heard.contains("tcp <- VF") && hasLabel("VFO-F"));
    click(button("VFO-SRCH"));
    until("the VFO search", () -> si.heard.contains("tcp <- VS") && hasLabel("VFO-SRCH"));
    String f = FreqDispLabel.getFreqValMHz();
    // The search counts as running once the shown frequency differs from the one read when it
    // started.
    until("the search moving", () -> !FreqDispLabel.getFreqValMHz().equals(f));
    click(button("VFO-SCAN"));
    until("the VFO scan", () -> si.heard.contains("tcp <- VV1") && hasLabel("VFO-SCAN"));
    // Clearing what was heard leaves only the commands sent when A is clicked, so the next check
    // can require exactly VV0 and then VA, in that order.
    si.heard.clear();
    click(find(AbstractButton.class, b -> b.getText().startsWith("A")));
    until("the scan stopped, VFO A", () -> lines(si).filter(l -> l.matches("tcp <- V[VA].*")).toList().equals(List.of("tcp <- VV0", "tcp <- VA")) && hasLabel("VFO-A"));
    // 2400 MHz is 2,400,000,000 Hz, which is more than Integer.MAX_VALUE (2,147,483,647), so the
    // button text can only read "A: 2400.0MHz" if the value is not held in an int.
    tune("2400.0"); // above the largest int in Hz
    until("VFO A's button", () -> all().stream().anyMatch(c -> c instanceof AbstractButton && "A: 2400.0MHz".equals(((AbstractButton) c).getText())));
    // Returns to 145 MHz so that the shared receiver state does not change the other tests'
    // results.
    tune("145.0");
  }

  @Test
  void terminal() throws Exception {
    click(find(JCheckBox.class, c -> "Terminal".equals(c.getText())));
    Window t = find(Window.class, w -> w.isShowing() && w instanceof java.awt.Frame && "Command Output".equals(((java.awt.Frame) w).getTitle()));
    JTextComponent field = in(t, JTextComponent.class).get(0);
    SwingUtilities.invokeAndWait(() -> field.setText("NL"));
    click(buttonIn(t, "Exec"));
    java.awt.TextArea out = in(t, java.awt.TextArea.class).get(0);
    // The output area must show the command typed, NL, and the unit's answer, NL0, each on its own
    // line.
    until("the command and its answer", () -> si.heard.contains("tcp <- NL") && out.getText().contains("NL\n") && out.getText().contains("NL0\n"));
  }

  @Test
  void optionWindow() throws Exception {
    click(find(JCheckBox.class, c -> "Option".equals(c.getText())));
    Window o = find(Window.class, w -> w.isShowing() && w instanceof java.awt.Frame && "Option".equals(((java.awt.Frame) w).getTitle()));
    for (String q : new String[] { "NL", "AF", "DD", "DP", "SI", "SC", "LS", "CN" })
      heard(q);
    List<LxSpinner> sp = in(o, LxSpinner.class); // delay, free time, CTCSS number
    List<LxSlider> sl = in(o, LxSlider.class); // voice inversion, tone
    // These are the values the option window reads when it opens: delay 2.0, free time 5, voice
    // inversion 80 and tone 30.
    until("the settings read", () -> Double.valueOf(2.0).equals(sp.get(0).getValue()) && Integer.valueOf(5).equals(sp.get(1).getValue())
        && sl.get(0).getValue() == 80 && sl.get(1).getValue() == 30);
    for (String c : new String[] { "NoiseLimit", "AFC", "Vo.Inv." })
      click(buttonIn(o, c));
    set("NL1");
    set("AF1");
    set("SI1");
    SwingUtilities.invokeAndWait(() -> {
      sp.get(0).setValue(3.5);
      sp.get(1).setValue(10);
      sl.get(0).setValue(100);
      sl.get(1).setValue(45);
    });
    // A delay of 3.5 goes out as DD35 without the point, while the unit's answer shows 3.5. The
    // tone slider's 45 is answered as LS045.
    heard("DD35");
    until("the settings written", () -> answered("DD", "3.5") && answered("DP", "10") && answered("SC", "100") && answered("LS", "045"));
    click(buttonIn(o, "HOLD"));
    set("DDFF");
    click(buttonIn(o, "CTCSS Search"));
    set("CN001");
    click(buttonIn(o, "CTCSS"));
    set("CN006");
    // After CN006 the CTCSS number spinner shows 6.
    assertEquals(6, sp.get(2).getValue());
  }
}
