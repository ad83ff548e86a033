/*
 * Runs the Search Bank window on a fresh connection. It covers the bank list read at opening,
 * starting a search, the direction and pass commands with the pass list, writing and deleting bank
 * 05, search group 02, and CSV export. Each step waits for its command in the serial log; said()
 * looks at commands sent, and answered() at replies.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.SrchPnl;

/** The Search Bank window of this program, over the serial line. */
class ControlSearchTest {
  static boolean said(String prefix) {
    // This is a prefix match, so said("SR39") holds for any sent line that begins with SR39.
    return Serial.heard.stream().anyMatch(l -> l.startsWith("serial <- " + prefix));
  }

  @Test
  void searchBankWindowJobs() throws Exception {
    Serial.connect();
    click(find(JCheckBox.class, c -> "Search".equals(c.getText())));
    SrchPnl w = find(SrchPnl.class, x -> x.isShowing());
    JTable t = in(w, JTable.class).get(0);
    // Row 1 must show 70cm band in column 7, and SR39 must have been sent, before the list counts
    // as read.
    until("the bank list", () -> "70cm band".equals(t.getValueAt(1, 7)) && said("SR39"));
    assertEquals("144.0", t.getValueAt(0, 1));

    DialogsTest.select(t, 0);
    click(buttonIn(w, "Go Search"));
    Serial.heard("SS00");
    until("the search shown", () -> hasLabel("Normal Search") && hasLabel("2m band"));
    click(buttonIn(w, "Dir+"));
    Serial.heard("ZK");
    click(buttonIn(w, "Pass"));
    Serial.heard("PW");
    click(buttonIn(w, "List"));
    // The pass list is picked out as a 3-column table outside the search window.
    JTable passes = find(JTable.class, x -> SwingUtilities.getWindowAncestor(x) != w && x.getColumnCount() == 3);
    until("the pass entry", () -> passes.getRowCount() == 1 && "00".equals(passes.getValueAt(0, 0)));
    click(buttonIn(SwingUtilities.getWindowAncestor(passes), "Exit"));

    // write bank 05 and see it listed, then delete it
    SearchBankTest.airBand(w);
    click(buttonIn(w, "BankSet"));
    // The written bank shows up in row 5, with 118.0 in column 1.
    until("bank 05 listed", () -> "Air band".equals(t.getValueAt(5, 7)) && "118.0".equals(t.getValueAt(5, 1)));
    DialogsTest.select(t, 5);
    click(buttonIn(w, "DeleteBank"));
    DialogsTest.yes();
    Serial.heard("DE22 05");

    // search group 02 with banks 00 and 01
    click(buttonIn(w, "SearchGroup"));
    Window g = SwingUtilities.getWindowAncestor(find(JCheckBox.class, b -> "AutoStore".equals(b.getText())));
    until("the current group read", () -> Serial.answered("SG01 "));
    DialogsTest.group(g, "SG", "02", Serial::heard, Serial::answered, "00", "01");
    // The group's banks 00 and 01 appear joined as BK0001 in the written line.
    until("group 02 written", () -> Serial.heard.stream().anyMatch(l -> l.equals("serial <- SG02 DL23 FR05 AS0 BK0001")));
    click(buttonIn(g, "Close"));

    List<String> lines = DialogsTest.export(w, "banks.csv");
    // The line starts with an empty field, followed by 00, 144.0, 146.0 and the rest of row 0.
    assertEquals(",00,144.0,146.0,12.5,24,1,1,2m band", lines.get(1));
  }

}
