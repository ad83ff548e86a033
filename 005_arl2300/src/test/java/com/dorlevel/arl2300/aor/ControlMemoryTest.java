/*
 * Opens the Memory Bank window on a fresh connection and walks its jobs in order: reading bank 00,
 * selecting a channel, scanning, bank setting, scan group 02 and CSV export. The shared helpers
 * from MemoryBankTest and DialogsTest take Serial::heard or Serial::answered as their check, so
 * the serial log decides each step.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.MemrPnl;

/** The Memory Bank window of this program, with its bank and scan group dialogs, over the serial line. */
class ControlMemoryTest {
  @Test
  void memoryBankWindowJobs() throws Exception {
    Serial.connect();
    click(find(JCheckBox.class, c -> "Memory".equals(c.getText())));
    MemrPnl w = find(MemrPnl.class, x -> x.isShowing());
    JTable t = in(w, JTable.class).get(0);
    Serial.heard("MA0009"); // the window reads its bank once when opened
    until("the channels of bank 00", () -> t.getRowCount() == 3 && "Broadcast".equals(t.getValueAt(2, 7)));
    DialogsTest.select(t, 0);
    // doClick runs on the event thread, and invokeAndWait returns only after the click has been
    // handled.
    SwingUtilities.invokeAndWait(buttonIn(w, "Select Ch.")::doClick);
    Serial.heard("MR0000");
    until("the channel read", () -> hasLabel("Memory Read") && hasLabel("Repeater"));
    click(buttonIn(w, "StartScan"));
    Serial.heard("MS00");
    until("the scan", () -> hasLabel("Memory Scan"));

    MemoryBankTest.bankSetting(w, Serial::heard);

    click(buttonIn(w, "ScanGroup"));
    // The group dialog is the window of a spinner that lies outside the bank window.
    Window g = SwingUtilities.getWindowAncestor(find(JSpinner.class, x -> SwingUtilities.getWindowAncestor(x) != w));
    until("the current group read", () -> Serial.answered("MG01 "));
    DialogsTest.group(g, "MG", "02", Serial::heard, Serial::answered, "00");
    until("group 02 written", () -> Serial.heard.stream().anyMatch(l -> l.equals("serial <- MG02 DL23 FR05 BK00")));
    click(buttonIn(g, "Close"));

    List<String> lines = DialogsTest.export(w, "channels.csv");
    assertEquals(4, lines.size());
    assertEquals("Repeater", lines.get(1).substring(lines.get(1).lastIndexOf(',') + 1));
  }
}
