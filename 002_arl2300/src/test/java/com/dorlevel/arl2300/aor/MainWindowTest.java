/*
 * Drives the ARL2300 main window end to end against a StandIn receiver reached over TCP, then
 * checks two things: the command lines the StandIn logged in si.heard, and the widgets' state
 * afterwards. The connection is opened once in connect(). All three tests then share the same
 * window and StandIn, so each starts from whatever state the tests before it left. Controls are
 * changed through Gui's click, menu, wheel and choose helpers, or by setting text on the event
 * thread. Results are awaited with until, because both the replies and the display updates arrive
 * asynchronously.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.Component;
import java.awt.TextArea;

import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.TermFrame;

import stubs.StandIn;

/**
 * Tests run in name order, so frequencyStepVfoAndLevels runs first, then
 * modeIfbwAttAntMenusChangeTheReceiver, then spectrumSpanAudioRouteAndTerminal; reordering or
 * renaming them changes the state each test starts from.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class MainWindowTest {
  /**
   * Shared by all tests; its heard list holds lines such as "tcp <- RF145" for commands received
   * and "tcp -> ?" for replies sent.
   */
  static StandIn si;

  @BeforeAll
  static void connect() throws Exception {
    noExit();
    si = standIn("options=231,232,234");
    // The arguments are host, user, password, the StandIn's TCP port and 15011, matching the
    // fields QuitTest reads back from the connection panel.
    ARL2300.main(new String[] { "127.0.0.1", "user", "pass", String.valueOf(si.num("tcp")), "15011" });
    click(button("Connect"));
    // Connecting is treated as finished only when both the VFO-A label shows and the LT50 command
    // has reached the StandIn.
    until("the receiver's status", () -> hasLabel("VFO-A") && si.heard.contains("tcp <- LT50"));
    until("the status bar's audio text", () -> hasLabel("Audio: now buffering..., wait a moment."));
  }

  /**
   * Matches a whole logged line, because List.contains compares entire strings; "RF145" does not
   * match "RF145.5".
   */
  static void heard(String command) throws Exception {
    until(command, () -> si.heard.contains("tcp <- " + command));
  }

  /**
   * The display form has four integer digits and six decimals: 145 MHz reads "0145.000000".
   */
  static String freq() {
    return FreqDispLabel.getFreqValMHz();
  }

  @Test
  void modeIfbwAttAntMenusChangeTheReceiver() throws Exception {
    click(find(VFObuttons.class, b -> b.getText().startsWith("A")));
    menu(label("NFM"), "WFM1(100k)");
    heard("MD21");
    label("IFBW100kHz");
    menu(label("WFM"), "AM");
    heard("MD02");
    label("IFBW3kHz");
    menu(label("IFBW3kHz"), "6k");
    heard("IF04");
    label("IFBW6kHz");
    menu(label("AM"), "AUTO");
    heard("AU1");
    label("AM[AUTO]");

    menu(label("ATT0dB"), "ATT-20dB");
    label("ATT-20dB");
    menu(label("ATT-20dB"), "AUTO");
    label("ATT-20dB[AUTO]");
    menu(label("ANT1"), "ANT2");
    heard("AN2");
    label("ANT2");
  }

  @Test
  void frequencyStepVfoAndLevels() throws Exception {
    JTextComponent f = find(InfoPnl.class, x -> true).freq;
    SwingUtilities.invokeAndWait(() -> f.setText("433.5"));
    click(f);
    robot.keyPress(java.awt.event.KeyEvent.VK_ENTER);
    robot.keyRelease(java.awt.event.KeyEvent.VK_ENTER);
    heard("RF433.5");
    // Enter in the frequency field sends RF with the text exactly as typed, while the display
    // shows the padded form.
    until("433.5 MHz", () -> freq().equals("0433.500000"));
    // a typing mistake gets the receiver's error reply, and the next command its answer
    SwingUtilities.invokeAndWait(() -> f.setText("abc"));
    click(button("MHz"));
    // dropWhile skips everything before the RFabc command, so a "?" logged earlier cannot satisfy
    // the wait.
    until("the error reply", () -> lines(si).dropWhile(l -> !l.equals("tcp <- RFabc")).anyMatch(l -> l.equals("tcp -> ?")));
    SwingUtilities.invokeAndWait(() -> f.setText("145"));
    click(button("MHz"));
    heard("RF145");
    until("145 MHz", () -> freq().equals("0145.000000"));

    // fdl[3] is the fourth digit of "0145.000000", the units of MHz; one wheel notch down gives
    // 144, sent as the full "RF0144.000000".
    wheel(find(FreqDispLabel.class, l -> l == FreqDispLabel.fdl[3]), -1);
    heard("RF0144.000000");
    until("144 MHz", () -> freq().equals("0144.000000"));
    // On the dial a notch of -1 sends ZJ and raises the frequency by one step: 144.000 becomes
    // 144.010.
    wheel(find(Dial.class, x -> true), -1);
    heard("ZJ");
    until("one step up", () -> freq().equals("0144.010000"));

    SwingUtilities.invokeAndWait(() -> f.setText("145.5"));
    click(button("MHz"));
    choose(find(StepFreqChoice.class, x -> true), "12.5");
    heard("ST12.5");
    until("the step to follow", () -> find0(StepFreqChoice.class).getSelectedItem().equals("12.5"));

    // on the carrier at 145.5 MHz the S-meter rises and BUSY lights
    JProgressBar sm = find(JProgressBar.class, x -> x.getMinimum() == -127);
    until("the carrier's level", () -> sm.getString().equals("-38dB") && label0("BUSY").isEnabled());
    SwingUtilities.invokeAndWait(() -> f.setText("147.5"));
    click(button("MHz"));
    until("the noise level", () -> sm.getValue() < -100 && !label0("BUSY").isEnabled());

    click(find(VFObuttons.class, b -> b.getText().startsWith("C")));
    heard("VFC");
    label("VFO-C");
    until("VFO C's frequency", () -> freq().equals("0080.000000"));
    // Clearing first makes the indexOf comparison below see only commands sent after the VFO B
    // click.
    si.heard.clear();
    click(find(VfoBtnPnl.class, x -> true).getComponent(1));
    heard("VFB");
    // indexOf returns -1 for a missing line, so this holds only once VFC has been logged after
    // VFB.
    until("every VFO read", () -> si.heard.indexOf("tcp <- VFC") > si.heard.indexOf("tcp <- VFB"));
    find(VFObuttons.class, b -> b.getText().equals("E: 1200.0MHz"));
    find(VFObuttons.class, b -> b.getText().equals("D: 14.2MHz"));

    // Slider order follows all(); index 0 sends AG, and 1 and 2 share the two-value HQ command.
    JSlider[] s = sliders();
    // A value of 60 goes out as AG30.
    SwingUtilities.invokeAndWait(() -> s[0].setValue(60));
    heard("AG30");
    // HQ carries slider 1's value first and slider 2's value second: 80 on slider 1 yields "HQ80
    // 40", and 20 on slider 2 then yields "HQ80 20".
    SwingUtilities.invokeAndWait(() -> s[1].setValue(80));
    heard("HQ80 40");
    SwingUtilities.invokeAndWait(() -> s[2].setValue(20));
    heard("HQ80 20");
  }

  static JSlider[] sliders() throws Exception {
    return all().stream().filter(c -> c instanceof JSlider && c.getParent() instanceof AfgSqlPnl)
        .toArray(JSlider[]::new);
  }

  /**
   * Takes the first component of the class at once, without a predicate; get() throws
   * NoSuchElementException when there is none.
   */
  static <T extends Component> T find0(Class<T> c) {
    return c.cast(all().stream().filter(c::isInstance).findFirst().get());
  }

  /**
   * Compares trimmed text; String.valueOf turns a null label text into "null", so the equals never
   * sees null.
   */
  static javax.swing.JLabel label0(String text) {
    return (javax.swing.JLabel) all().stream()
        .filter(c -> c instanceof javax.swing.JLabel && text.equals(String.valueOf(((javax.swing.JLabel) c).getText()).trim()))
        .findFirst().get();
  }

  @Test
  void spectrumSpanAudioRouteAndTerminal() throws Exception {
    SpectDispPnl sp = find(SpectDispPnl.class, x -> true);
    until("a trace", () -> sp.isSpectDisplay);
    String before = freq();
    si.heard.clear();
    // Clicks a quarter of the way across the trace up to five times, a second apart, stopping as
    // soon as an RF command shows up.
    for (int i = 0; i < 5 && !lines(si).anyMatch(l -> l.startsWith("tcp <- RF")); i++) {
      clickAt(sp, sp.getWidth() / 4, 0);
      Thread.sleep(1000);
    }
    until("a click to tune", () -> lines(si).anyMatch(l -> l.startsWith("tcp <- RF")));
    until("the new frequency", () -> !freq().equals(before));

    Choice span = find(Choice.class, c -> c.getParent() instanceof com.dorlevel.arl2300.subpnl.SpectSpanPnl);
    choose(span, "5.0");
    heard("FP5.0");
    si.heard.clear();
    wheel(sp, 1);
    // Only the prefix "FP" plus a digit is checked, since which span comes next after 5.0 is left
    // open.
    until("the next span", () -> lines(si).anyMatch(l -> l.matches("tcp <- FP\\d.*")));
    until("the span choice to follow", () -> !span.getSelectedItem().equals("5.0"));

    click(button("PHONES"));
    heard("`g0");
    click(button("SP"));
    heard("`g3");

    click(button("Terminal"));
    JTextComponent cmd = find(JTextComponent.class, t -> SwingUtilities.getWindowAncestor(t) instanceof TermFrame);
    SwingUtilities.invokeAndWait(() -> cmd.setText("VR"));
    click(find(com.dorlevel.arl2300.local.LButton.class, b -> SwingUtilities.getWindowAncestor(b) instanceof TermFrame));
    TextArea out = find(TextArea.class, t -> SwingUtilities.getWindowAncestor(t) instanceof TermFrame);
    until("the reply in the terminal", () -> out.getText().contains("VR C2300 1.10"));
    // The terminal echoes the typed command on its own line as well as printing the reply.
    assertTrue(out.getText().contains("VR\n"));
  }
}
