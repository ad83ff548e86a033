/*
 * Exercises the memory-bank window against the StandIn receiver through a shared connection and
 * the helpers imported from DialogsTest. In a single test it covers: reading and refreshing a
 * bank's channels, tuning to a channel, stepping and scanning, writing and deleting a channel, and
 * the bank-settings and scan-group dialogs. It then exports the channels to CSV and re-imports
 * them with a bad line added. Each step waits for the exact command the window sends and for the
 * table to reflect the receiver's answer.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static com.dorlevel.arl2300.aor.DialogsTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Choice;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.MemrPnl;

class MemoryBankTest {
  /**
   * Column 7 of the channel table holds the title; returns false for an empty table.
   */
  static boolean listed(JTable t, String title) {
    for (int i = 0; i < t.getRowCount(); i++)
      if (title.equals(t.getValueAt(i, 7)))
        return true;
    return false;
  }

  /**
   * Column 0 holds the two-digit channel number; returns -1 when the channel is not listed.
   */
  static int row(JTable t, String channel) {
    for (int i = 0; i < t.getRowCount(); i++)
      if (channel.equals(t.getValueAt(i, 0)))
        return i;
    return -1;
  }

  /** BankSetting: bank 00's settings read, then 20 channels titled "Home" written; heard waits for the command. */
  static void bankSetting(Window w, Check heard) throws Exception {
    click(buttonIn(w, "BankSetting"));
    // The bank dialog has no handle of its own, so it is found as the window that holds the button
    // labelled "BankSet".
    Window b = SwingUtilities.getWindowAncestor(find(AbstractButton.class, x -> "BankSet".equals(x.getText())));
    JTable bt = in(b, JTable.class).get(0);
    // Column 2 reads "Local" once bank 00's settings have arrived, so the values typed afterwards
    // are not overwritten by that read.
    until("the bank's settings", () -> "Local".equals(bt.getValueAt(0, 2)));
    choose(in(b, Choice.class).get(0), "20");
    SwingUtilities.invokeAndWait(() -> in(b, JTextComponent.class).get(0).setText("Home"));
    click(buttonIn(b, "BankSet"));
    // The bank, the channel count and the title go out together as one command line.
    heard.done("MW00 MC20 TTHome");
    until("the new settings", () -> "Home".equals(bt.getValueAt(0, 2)) && "20".equals(bt.getValueAt(0, 1)));
    click(buttonIn(b, "Close"));
  }

  @Test
  void memoryBankWindowJobs() throws Exception {
    connect();
    click(button("Memory"));
    MemrPnl w = find(MemrPnl.class, x -> x.isShowing());
    JTable t = in(w, JTable.class).get(0);
    List<Choice> c = in(w, Choice.class); // bank, channel, mode, att, ant
    AbstractButton refresh = buttonIn(w, "Refresh");
    heard("MA0009"); // the window reads its bank once when opened
    until("the channels read", refresh::isEnabled);
    si.heard.clear();
    // Choosing a bank sends MW with the bank and then re-reads its channels with MA0009.
    choose(c.get(0), "00");
    heard("MW00");
    heard("MA0009");
    // Bank 00 holds three channels; Refresh is enabled again only once the read is complete.
    until("the channels of bank 00", () -> t.getRowCount() == 3 && listed(t, "Broadcast") && refresh.isEnabled());
    assertEquals("145.5", t.getValueAt(0, 3));
    si.heard.clear();
    click(refresh);
    heard("MW00");
    heard("MA0009");
    until("the list read again", () -> t.getRowCount() == 3 && refresh.isEnabled());

    select(t, 0);
    SwingUtilities.invokeAndWait(buttonIn(w, "Select Ch.")::doClick);
    heard("MR0000");
    label("Memory Read");
    until("the channel's frequency", () -> FreqDispLabel.getFreqValMHz().equals("0145.500000"));
    click(buttonIn(w, "Dir+"));
    heard("ZK");
    until("the next channel", () -> FreqDispLabel.getFreqValMHz().equals("0080.000000"));
    click(buttonIn(w, "Dir-"));
    heard("ZJ");
    click(buttonIn(w, "toVFO-C"));
    heard("VFC");
    heard("RF145.5");
    label("VFO-C");
    until("VFO C on the channel", () -> FreqDispLabel.getFreqValMHz().equals("0145.500000"));

    click(buttonIn(w, "StartScan"));
    heard("MS00");
    label("Memory Scan");
    // with this machine's fonts the fixed-size window wraps the Pass panel out of sight: press it directly
    SwingUtilities.invokeAndWait(buttonIn(w, "Pass")::doClick);
    heard("MP1");

    // the arrow copies what is received into the fields; ChannelSet writes it as channel 05
    AbstractButton arrow = find(AbstractButton.class, b -> SwingUtilities.getWindowAncestor(b) == w && "".equals(b.getText()) && b.getIcon() != null);
    List<JTextComponent> f = in(w, JTextComponent.class); // frequency, title
    click(arrow);
    until("the fields filled", () -> !f.get(0).getText().isEmpty());
    String copied = f.get(0).getText();
    choose(c.get(1), "05");
    SwingUtilities.invokeAndWait(() -> f.get(1).setText("Copied"));
    click(buttonIn(w, "ChannelSet"));
    until("channel 05 listed", () -> listed(t, "Copied"));
    // The frequency copied from the receiver is what the table shows for channel 05 in column 3.
    assertEquals(copied, t.getValueAt(row(t, "05"), 3));
    // After ChannelSet the window reads channel 05 back with MA0005.
    heard("MA0005");

    select(t, row(t, "05"));
    click(buttonIn(w, "Del.Ch."));
    yes();
    // Deleting asks for confirmation first; only after yes() is MQ0005 sent.
    heard("MQ0005");
    until("channel 05 gone", () -> !listed(t, "Copied"));

    // The lambda adapts this class's heard to the Check that bankSetting expects.
    bankSetting(w, command -> heard(command));

    click(buttonIn(w, "ScanGroup"));
    heard("MG");
    // The scan-group dialog is the window that holds a spinner and is not the memory window
    // itself.
    Window g = SwingUtilities.getWindowAncestor(find(JSpinner.class, x -> SwingUtilities.getWindowAncestor(x) != w));
    group(g, "MG", "02", "00");
    heard("MG02 DL23 FR05 BK00");
    click(buttonIn(g, "Close"));

    List<String> lines = export(w, "channels.csv");
    assertEquals("##,CHANNEL,SELECT,PASS,FREQ,MODE,ATT,ANT,TITLE", lines.get(0));
    // The header plus bank 00's three channels gives four lines.
    assertEquals(4, lines.size());
    exportOver(w, "channels");
    addBadLines("channels.csv", ",07,1,0,x,24,1,1,bad frequency");
    si.heard.clear();
    click(buttonIn(w, "Import"));
    chooseFile(new File("channels.csv").getAbsoluteFile());
    // Each good row must appear as MX00 plus the channel, then GA, MP and MF with columns 2 to 4.
    // The bad row would have given "MX0007 GA1 MP0 MFx " but is not sent.
    for (String l : lines.subList(1, lines.size()))
      until("channel " + l, () -> said("MX00" + l.split(",")[1] + " GA" + l.split(",")[2] + " MP" + l.split(",")[3] + " MF" + l.split(",")[4] + " "));
    assertEquals("Cannot import one or more memory channel(s).", dialogMessage());
    until("the import ended", () -> !hasLabel("Importing memory channels..."));
    // Three MX lines, one per good row, show the row with frequency "x" was rejected before any
    // sending.
    assertEquals(3, lines(si).filter(l -> l.startsWith("tcp <- MX")).count(), "only the good lines sent");
  }
}
