package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import stubs.StandIn;

class ConnectQuitTest {
  @Test
  void connectsWorksTheMainControlsAndQuits() throws Exception {
    noExit();
    StandIn si = standIn("model=AR8600", "options=232,234");
    ARL2300.main(new String[0]);
    find(ARL2300.class, x -> x.isShowing());
    AuthPnl a = find(AuthPnl.class, x -> true);
    JComboBox<?> h = find(JComboBox.class, x -> x.isEditable());
    SwingUtilities.invokeAndWait(() -> {
      h.setSelectedItem("127.0.0.1");
      ((JTextComponent) a.getComponent(1)).setText("user");
      ((JTextComponent) a.getComponent(3)).setText("pass");
      ((JTextComponent) a.getComponent(6)).setText(String.valueOf(si.num("tcp")));
      ((JTextComponent) a.getComponent(8)).setText(String.valueOf(si.num("udp")));
    });
    click(button("Connect"));
    until("the VFO status", () -> hasLabel("VFO-A") && si.heard.contains("tcp <- RX"));
    until("the polling", () -> si.heard.contains("tcp <- LM") && si.heard.contains("tcp -> VA RF0145000000 ST010000 AU0 MD1 AT1"));

    menu(label("NFM"), "AM");
    until("AM", () -> si.heard.contains("tcp <- MD2") && hasLabel("AM"));
    menu(label("ATT ON"), "ATT OFF");
    until("ATT OFF", () -> si.heard.contains("tcp <- AT0") && hasLabel("ATT OFF"));
    click(button("B"));
    until("VFO B", () -> si.heard.contains("tcp <- VB") && hasLabel("VFO-B"));
    JTextComponent f = find(FreqTextField.class, x -> true);
    SwingUtilities.invokeAndWait(() -> f.setText("433.5"));
    click(button("MHz"));
    until("433.5 MHz on VFO B", () -> si.heard.contains("tcp <- RF433.5") && si.heard.contains("tcp -> VB RF0433500000 ST012500 AU0 MD1 AT0"));

    click(button("Quit"));
    until("EX", () -> si.heard.contains("tcp <- EX"));
    String host = Files.readAllLines(Path.of("conf8600.txt")).get(0);
    assertEquals("127.0.0.1\tuser\t" + si.num("tcp") + "\t" + si.num("udp") + "\t", host.substring(0, host.lastIndexOf('\t', host.lastIndexOf('\t') - 1) + 1));
  }
}
