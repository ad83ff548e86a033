package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Choice;
import java.awt.Rectangle;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import stubs.StandIn;

/** The SRCH card, shown while the receiver searches one of its banks. */
class SearchCardTest {
  /**
   * clickAt takes offsets from the component's centre, so the centre of the row's column-1 cell is
   * shifted by half the table's width and height.
   */
  static void clickRow(JTable t, int row) throws Exception {
    Rectangle r = t.getCellRect(row, 1, true);
    clickAt(t, r.x + r.width / 2 - t.getWidth() / 2, r.y + r.height / 2 - t.getHeight() / 2);
  }

  /**
   * Limits the search to buttons inside the card, so its buttons are told apart from any with the
   * same text elsewhere.
   */
  static AbstractButton in(SrchPnl p, String text) throws Exception {
    return find(AbstractButton.class, b -> text.equals(b.getText()) && p.isAncestorOf(b));
  }

  @Test
  void searchesAndKeepsTheBanks() throws Exception {
    StandIn si = ConnectQuitTest.start();
    ARL2300 w = find(ARL2300.class, x -> true);
    SwingUtilities.invokeAndWait(() -> w.setSize(900, 900));
    // the receiver starts searching bank 00 (here through the terminal)
    click(find(JCheckBox.class, c -> "Terminal".equals(c.getText())));
    // The command field is the showing text component inside the terminal frame. SS00 starts a
    // search of bank 00, and the second Terminal click afterwards closes the frame again.
    JTextComponent term = find(JTextComponent.class, x -> x.isShowing() && SwingUtilities.getWindowAncestor(x) instanceof com.dorlevel.arl2300.subpnl.TermFrame);
    SwingUtilities.invokeAndWait(() -> term.setText("SS00"));
    click(button("Exec"));
    click(find(JCheckBox.class, c -> "Terminal".equals(c.getText())));
    SrchPnl p = find(SrchPnl.class, x -> x.isShowing());
    until("bank 00 searched", () -> hasLabel("Bk00") && hasLabel("2m band"));
    // Shows the card came up without the client sending VA, which would have stopped the search.
    assertEquals(List.of(), lines(si).filter(l -> l.equals("tcp <- VA")).toList(), "the search is left running");

    JTable t = find(JTable.class, x -> p.isAncestorOf(x));
    click(in(p, "Refresh list"));
    heard("SR39");
    // Column 7 holds the bank title, and rows 0 and 1 are banks 00 and 01.
    until("the banks listed", () -> "2m band".equals(t.getValueAt(0, 7)) && "70cm band".equals(t.getValueAt(1, 7)));
    clickRow(t, 1);
    List<JTextField> f = all().stream().filter(c -> c instanceof JTextField && p.isAncestorOf(c)).map(JTextField.class::cast).collect(Collectors.toList());
    // Fields 0, 1 and 2 are the lower edge, upper edge and title, so bank 01 loads 430.0 and "70cm
    // band".
    until("the bank's fields", () -> f.get(0).getText().equals("430.0") && f.get(2).getText().equals("70cm band"));
    click(in(p, "Start Search"));
    until("bank 01 searched", () -> si.heard.contains("tcp <- SS01") && hasLabel("Bk01") && hasLabel("70cm band"));
    click(in(p, "Descend"));
    // Descend sends ZJ, Ascend ZK and Search PASS set PW.
    heard("ZJ");
    click(in(p, "Ascend"));
    heard("ZK");
    click(in(p, "Search PASS set"));
    heard("PW");

    // bank 05 written from the fields, then deleted
    List<Choice> c = all().stream().filter(x -> x instanceof Choice && p.isAncestorOf(x)).map(Choice.class::cast).collect(Collectors.toList());
    // The first Choice on the card picks the bank number to write.
    choose(c.get(0), "05");
    choose(find(ModeSel.class, x -> p.isAncestorOf(x)), "USB"); // a mode of the list's lower part, read back as written
    SwingUtilities.invokeAndWait(() -> {
      f.get(0).setText("150.0");
      f.get(1).setText("151.0");
      f.get(2).setText("Marine");
    });
    click(in(p, "BankSet"));
    // Row 5 shows the lower edge in column 1, the mode in column 4 and the title in column 7.
    until("bank 05 listed", () -> "Marine".equals(t.getValueAt(5, 7)) && "150.0".equals(t.getValueAt(5, 1)) && "USB".equals(t.getValueAt(5, 4)));
    clickRow(t, 5);
    click(in(p, "DeleteBank"));
    click(find(AbstractButton.class, b -> "Yes".equals(b.getText())));
    // Deleting is confirmed with Yes and sent as DE22 05. After that the row's title is empty, and
    // a fresh listing gets "SR05 ---" from the unit.
    heard("DE22 05");
    until("bank 05 empty", () -> "".equals(t.getValueAt(5, 7)));
    si.heard.clear();
    click(in(p, "Refresh list"));
    until("bank 05 gone from the receiver", () -> si.heard.contains("tcp -> SR05 ---"));

    click(in(p, "Copy to VFO-D"));
    heard("VFD");
    // Bank 01 spans 430 to 440 MHz, so the frequency sent and the VFO D reply must be ten digits
    // in Hz starting 043 or 044, for example RF0432500000.
    until("VFO D on the searched frequency", () -> lines(si).anyMatch(l -> l.matches("tcp <- RF04[34]\\d{7}")) && lines(si).anyMatch(l -> l.matches("tcp -> VD RF04[34]\\d{7} .*")));

    // from a running search, the Receiver label's menu brings back the VFO card
    clickRow(t, 0);
    click(in(p, "Start Search"));
    until("bank 00 searched again", () -> si.heard.contains("tcp <- SS00") && hasLabel("Bk00"));
    // Picks VFO from the menu on the receiver panel. The card must then hide, and the client must
    // send VA.
    menu(find(com.dorlevel.arl2300.subpnl.RcvPnl.class, x -> true), "VFO");
    until("the VFO card and its lines", () -> si.heard.contains("tcp <- VA") && hasLabel("VFO-A") && !p.isShowing());
  }
}
