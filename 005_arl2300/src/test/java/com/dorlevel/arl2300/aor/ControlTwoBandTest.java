package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;

import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.TBndPnl;

/** The 2-Band window: VFO E beside the main VFO, its frequency and the AF gain balance (VH), over the serial line. */
class ControlTwoBandTest {
  @Test
  void secondBandAndBalance() throws Exception {
    Serial.connect();
    click(find(JCheckBox.class, c -> "OPEN".equals(c.getText())));
    SpectDispPnl1 spectrum = find(SpectDispPnl1.class, x -> x.isShowing());
    JCheckBox box = find(JCheckBox.class, c -> "2-Band".equals(c.getText()));
    click(box);
    TBndPnl t = find(TBndPnl.class, x -> x.isShowing());
    // clickAt is measured from the centre, so -height/2 + 40 is 40 pixels below the top edge.
    clickAt(t, 0, -t.getHeight() / 2 + 40); // into the window: it takes the focus
    Serial.heard("VWA1");
    JTextComponent f = in(t, JTextComponent.class).get(0);
    SwingUtilities.invokeAndWait(() -> f.setText("7.1"));
    click(buttonIn(t, "MHz"));
    Serial.heard("RF7.1");
    // 7.1 comes back zero-padded as 0007.100000.
    until("VFO E on 7.1 MHz", () -> Serial.answered("VE RF0007.100000"));
    // VFO E's own controls: STEP, MODE and ATT menus, dial and digits
    choose(in(t, java.awt.Choice.class).get(0), "5.0");
    Serial.heard("ST5.0");
    menu(in(t, javax.swing.JLabel.class).stream().filter(l -> "ATT0dB".equals(l.getText())).findFirst().get(), "ATT-20dB");
    Serial.heard("AT3");
    menu(in(t, javax.swing.JLabel.class).stream().filter(l -> "WFM".equals(l.getText())).findFirst().get(), "USB");
    Serial.heard("MD04");
    until("VFO E in USB", () -> in(t, javax.swing.JLabel.class).stream().anyMatch(l -> "USB".equals(l.getText())));
    // Only the dial inside the 2-Band window is taken.
    wheel(find(com.dorlevel.arl2300.subpnl.TBndDial.class, x -> x.isShowing() && SwingUtilities.getWindowAncestor(x) == t), -1);
    Serial.heard("ZJ");
    // 7.100000 MHz plus the 5.0 kHz step set above gives 7.105000.
    until("VFO E a step up", () -> Serial.answered("VE RF0007.105000"));
    click(buttonIn(t, "VHF/UHF100"));
    Serial.heard("VH0");
    // the spectrum still draws its trace and scale (in yellow) while 2-Band is open
    until("the trace drawn", () -> yellow(spectrum));
    click(buttonIn(t, "HF100"));
    Serial.heard("VH255");
    JSlider balance = in(t, JSlider.class).get(0);
    // HF100 moves the slider up to its top end, above 90.
    until("the balance read back", () -> balance.getValue() > 90);
    // the slider at 100 as the button left it: the receiver's top value too, not 256
    until("the slider's own VH255", () -> Serial.heard.stream().filter(l -> l.equals("serial <- VH255")).count() >= 2);
    click(buttonIn(t, "50/50"));
    Serial.heard("VH128");
    until("the balance set from the slider", () -> { // the receiver's answers move the slider too: set it until it is sent
      // A slider value of 50 goes out as VH192.
      SwingUtilities.invokeLater(() -> balance.setValue(50));
      return Serial.heard.contains("serial <- VH192");
    });
    // The receiver's answer must hold 192 as well.
    until("the balance kept", () -> Serial.heard.contains("serial -> VH192 "));
    until("a fraction rounded to three digits", () -> {
      // A slider value of -99 goes out as VH001.
      SwingUtilities.invokeLater(() -> balance.setValue(-99));
      return Serial.heard.contains("serial <- VH001");
    });
    // The window is closed as the window manager would close it, not through a button.
    SwingUtilities.invokeAndWait(() -> t.dispatchEvent(new java.awt.event.WindowEvent(t, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    until("closed, the box unticked", () -> !t.isShowing() && !box.isSelected());
    Serial.heard("VW@0");
  }

  /**
   * True if any pixel in the component's screen area is pure yellow; the alpha byte is masked off.
   */
  static boolean yellow(java.awt.Component c) {
    java.awt.Point p = c.getLocationOnScreen();
    java.awt.image.BufferedImage i = robot.createScreenCapture(new java.awt.Rectangle(p.x, p.y, c.getWidth(), c.getHeight()));
    for (int x = 0; x < i.getWidth(); x++)
      for (int y = 0; y < i.getHeight(); y++)
        if ((i.getRGB(x, y) & 0xffffff) == 0xffff00)
          return true;
    return false;
  }
}
