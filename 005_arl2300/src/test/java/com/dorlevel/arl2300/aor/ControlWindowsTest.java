package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Choice;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.SDPnl;
import com.dorlevel.arl2300.subpnl.SDcardFrm;
import com.dorlevel.arl2300.subpnl.SpectSpanPnl;
import com.dorlevel.arl2300.subpnl.TermFrame;

/** The windows the main window opens over the serial line: spectrum, terminal, SD card. */
class ControlWindowsTest {
  @BeforeAll
  static void connect() throws Exception {
    Serial.connect();
  }

  @Test
  void spectrumTracesTunesAndSpans() throws Exception {
    click(find(JCheckBox.class, c -> "OPEN".equals(c.getText())));
    SpectDispPnl1 s = find(SpectDispPnl1.class, x -> x.isShowing());
    Serial.heard("FD");
    until("the trace", () -> Serial.answered("FD "));
    // 160 points from x=50 over the 10 MHz span around 145 MHz: three quarters across is 147.5 MHz
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(s).toFront());
    int x = 50 + 120 * s.getXYmag()[0], y = 30;
    clickAt(s, x - s.getWidth() / 2, y - s.getHeight() / 2);
    until("tuned by the click", () -> Serial.heard.stream().anyMatch(l -> l.matches("serial <- RF147\\.\\d+")));
    wheel(s, -1);
    Serial.heard("FP9.0");
    choose(find(Choice.class, c -> c.getParent() instanceof SpectSpanPnl), "2.0");
    Serial.heard("FP2.0");
    until("the span shown", () -> ControlMainWindowTest.answered("FP0002\\.0"));
  }

  @Test
  void terminal() throws Exception {
    click(find(JCheckBox.class, c -> "Terminal".equals(c.getText())));
    TermFrame t = find(TermFrame.class, x -> x.isShowing());
    JTextComponent field = in(t, JTextComponent.class).get(0);
    SwingUtilities.invokeAndWait(() -> field.setText("VR"));
    click(buttonIn(t, "Exec"));
    java.awt.TextArea out = in(t, java.awt.TextArea.class).get(0);
    until("the answer", () -> out.getText().contains("VR C2300 1.10"));
  }

  static List<String> files(SDcardFrm f) {
    JList<?> l = in(f, JList.class).get(0);
    List<List<String>> out = new java.util.ArrayList<>();
    try { // read on the event thread, which fills the list
      SwingUtilities.invokeAndWait(() -> out.add(java.util.stream.IntStream.range(0, l.getModel().getSize())
          .mapToObj(i -> String.valueOf(l.getModel().getElementAt(i))).toList()));
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    return out.get(0);
  }

  @Test
  void sdCardListsRecordsPlaysAndDeletes() throws Exception {
    AbstractButton control = find(JCheckBox.class, c -> "Control".equals(c.getText()) && c.getParent() instanceof SDPnl);
    until("a ready card", control::isEnabled);
    click(control);
    SDcardFrm f = find(SDcardFrm.class, x -> x.isShowing());
    until("the file list", () -> files(f).size() == 2);
    click(buttonIn(f, "REC"));
    until("recording", () -> Serial.heard.stream().anyMatch(l -> l.matches("serial <- SD REC \\d{8}\\.WAV")));
    click(buttonIn(f, "STOP"));
    Serial.heard("SD REC /");
    until("the new file listed", () -> files(f).size() == 3);
    JList<?> list = in(f, JList.class).get(0);
    SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
    click(buttonIn(f, "PLAY"));
    Serial.heard("SD PLY 12010900.WAV");
    click(buttonIn(f, "STOP"));
    Serial.heard("SD PLY /");
    until("the list again", () -> files(f).size() == 3);
    SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
    click(buttonIn(f, "DEL"));
    click(find(AbstractButton.class, b -> "Yes".equals(b.getText())));
    Serial.heard("SD DEL 12021030.WAV");
    assertEquals(2, files(f).size());
  }

}
