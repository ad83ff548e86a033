/*
 * Tests the spectrum, terminal and SD card windows over one connection made before all tests. The
 * spectrum test finds the carrier by screen capture, clicks it to tune, and walks the span list by
 * wheel and by choice. The terminal test sends raw commands and leaves the span at 10.0, which the
 * spectrum test expects. The SD card test records, plays and deletes files, then checks that DEL
 * with nothing selected sends nothing and throws nothing in the frame.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;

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
  /**
   * All three tests share this connection, so the span one test leaves is what the next one sees.
   */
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
    // 160 points from x=50 over the 10 MHz span around 145 MHz: the carrier at 145.5 MHz is 8 points right of the middle
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(s).toFront());
    // The pointer is moved to the screen's corner, off the panel, before the captures are taken.
    robot.mouseMove(0, 0);
    // A one-element array lets the lambda pass the last x it found out to the click below.
    int[] peak = new int[1];
    // With getXYmag()[0] of 2, the carrier's x must be 50 + 88 * 2 = 226; until keeps capturing
    // until the trace peaks there.
    until("the carrier drawn", () -> (peak[0] = peak(s)) == 50 + 88 * s.getXYmag()[0]);
    // The offsets subtract half the width and half the height, so the click lands at the peak's x,
    // 30 pixels below the panel's top.
    clickAt(s, peak[0] - s.getWidth() / 2, 30 - s.getHeight() / 2);
    Serial.heard("RF145.5");
    // Exactly one listener shows that reading several lines did not add more listeners.
    assertEquals(1, s.getMouseListeners().length, "listening once, however many lines were read");
    wheel(s, 1); // the wheel walks the list, widest first
    Serial.heard("FP9.0");
    wheel(s, -1);
    Serial.heard("FP10.0");
    choose(find(Choice.class, c -> c.getParent() instanceof SpectSpanPnl), "2.0");
    Serial.heard("FP2.0");
    until("the span shown", () -> ControlMainWindowTest.answered("FP0002\\.0"));
  }

  /** The x of the trace's highest point: its topmost yellow pixel left of the scale. */
  static int peak(SpectDispPnl1 s) {
    java.awt.Point p = s.getLocationOnScreen();
    java.awt.image.BufferedImage i = robot.createScreenCapture(new java.awt.Rectangle(p.x, p.y, s.getWidth(), s.getHeight()));
    // Rows are scanned top to bottom, with x kept within the 160 scaled points from 50. The first
    // pixel equal to 0xffff00 once alpha is masked off is therefore the highest point, the
    // leftmost on its row. The method returns -1 if no such pixel is found.
    for (int y = 0; y < i.getHeight(); y++)
      for (int x = 50; x < 50 + 160 * s.getXYmag()[0]; x++)
        if ((i.getRGB(x, y) & 0xffffff) == 0xffff00)
          return x;
    return -1;
  }

  @Test
  void terminal() throws Exception {
    click(find(JCheckBox.class, c -> "Terminal".equals(c.getText())));
    TermFrame t = find(TermFrame.class, x -> x.isShowing());
    JTextComponent field = in(t, JTextComponent.class).get(0);
    SwingUtilities.invokeAndWait(() -> field.setText("VR"));
    click(buttonIn(t, "Exec"));
    java.awt.TextArea out = in(t, java.awt.TextArea.class).get(0);
    // The VR reply must reach the terminal's text area.
    until("the answer", () -> out.getText().contains("VR C2300 1.10"));
    SwingUtilities.invokeAndWait(() -> field.setText("FP6.4")); // the receiver's span, set here, selects its item
    click(buttonIn(t, "Exec"));
    Choice span = find(Choice.class, c -> c.getParent() instanceof SpectSpanPnl);
    until("6.4 selected", () -> "6.4".equals(span.getSelectedItem()));
    SwingUtilities.invokeAndWait(() -> field.setText("FP10.0")); // back to the span the spectrum test reads
    click(buttonIn(t, "Exec"));
    until("10.0 selected", () -> "10.0".equals(span.getSelectedItem()));
  }

  @Test
  void sdCardListsRecordsPlaysAndDeletes() throws Exception {
    AbstractButton control = find(JCheckBox.class, c -> "Control".equals(c.getText()) && c.getParent() instanceof SDPnl);
    until("a ready card", control::isEnabled);
    click(control);
    SDcardFrm f = find(SDcardFrm.class, x -> x.isShowing());
    until("the file list", () -> DialogsTest.files(f).size() == 2);
    click(buttonIn(f, "REC"));
    // The recording's name must be eight digits followed by .WAV.
    until("recording", () -> Serial.heard.stream().anyMatch(l -> l.matches("serial <- SD REC \\d{8}\\.WAV")));
    click(buttonIn(f, "STOP"));
    Serial.heard("SD REC /");
    until("the new file listed", () -> DialogsTest.files(f).size() == 3);
    JList<?> list = in(f, JList.class).get(0);
    SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
    click(buttonIn(f, "PLAY"));
    // Index 0 holds 12010900.WAV, so PLAY must send that name.
    Serial.heard("SD PLY 12010900.WAV");
    click(buttonIn(f, "STOP"));
    Serial.heard("SD PLY /");
    until("the list again", () -> DialogsTest.files(f).size() == 3);
    SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
    click(buttonIn(f, "DEL"));
    click(find(AbstractButton.class, b -> "Yes".equals(b.getText())));
    // Index 1 holds 12021030.WAV, which is deleted once Yes is clicked.
    Serial.heard("SD DEL 12021030.WAV");
    // After the deletion, two files are listed again.
    assertEquals(2, DialogsTest.files(f).size());
    // the list read again clears the selection: DEL then has no file to delete
    SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
    click(buttonIn(f, ""));
    until("nothing selected", () -> list.getSelectedIndex() < 0);
    // DEL with nothing selected gives nothing to wait for, so half a second passes before the
    // checks.
    click(buttonIn(f, "DEL"));
    Thread.sleep(500);
    // Any uncaught exception whose stack trace mentions SDcardFrm fails the test.
    assertTrue(uncaught.stream().noneMatch(e -> java.util.Arrays.toString(e.getStackTrace()).contains("SDcardFrm")), "DEL failed: " + uncaught);
    // A count of one means only the earlier deletion sent SD DEL, so this DEL sent nothing.
    assertEquals(1, Serial.heard.stream().filter(l -> l.startsWith("serial <- SD DEL")).count());
  }

}
