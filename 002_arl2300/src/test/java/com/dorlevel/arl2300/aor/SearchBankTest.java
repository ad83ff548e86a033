/*
 * Exercises the search-bank window against the StandIn receiver, using the connection and helpers
 * imported from DialogsTest. Within one test it covers: starting and stepping a search, the pass
 * list, copying to VFO D, and writing and deleting bank 05. It then drives the search-group
 * dialog, exports the banks to CSV and re-imports them with one bad row added. Each step waits for
 * the command sent and for the table to follow the receiver's answers.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static com.dorlevel.arl2300.aor.DialogsTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.SrchPnl;

class SearchBankTest {
  /** Fills the bank fields: bank 05, 118.0 to 137.0 MHz, "Air band". */
  static void airBand(Window w) throws Exception {
    List<JTextComponent> f = in(w, JTextComponent.class); // lower, upper, title
    choose(in(w, Choice.class).get(0), "05"); // bank
    SwingUtilities.invokeAndWait(() -> {
      f.get(0).setText("118.0");
      f.get(1).setText("137.0");
      f.get(2).setText("Air band");
    });
  }

  @Test
  void searchBankWindowJobs() throws Exception {
    connect();
    click(button("Search"));
    SrchPnl w = find(SrchPnl.class, x -> x.isShowing());
    JTable t = in(w, JTable.class).get(0);
    // Column 7 is the bank title and row 1 is bank 01; SR39 marks the read having gone through the
    // last bank.
    until("the bank list", () -> "70cm band".equals(t.getValueAt(1, 7)) && said("SR39"));
    assertEquals("144.0", t.getValueAt(0, 1));

    select(t, 0);
    click(buttonIn(w, "Go Search"));
    heard("SS00");
    label("Normal Search");
    click(buttonIn(w, "Dir+"));
    heard("ZK");
    click(buttonIn(w, "Dir-"));
    heard("ZJ");

    si.heard.clear();
    click(buttonIn(w, "Pass"));
    heard("PW");
    click(buttonIn(w, "List"));
    // The pass list is told apart as the three-column table outside the search window.
    JTable passes = find(JTable.class, x -> SwingUtilities.getWindowAncestor(x) != w && x.getColumnCount() == 3);
    until("the pass entry", () -> passes.getRowCount() == 1 && "00".equals(passes.getValueAt(0, 0)));
    select(passes, 0);
    click(buttonIn(SwingUtilities.getWindowAncestor(passes), "Delete"));
    heard("PD0000");
    click(buttonIn(SwingUtilities.getWindowAncestor(passes), "Refresh"));
    until("the empty pass list", () -> passes.getRowCount() == 0);
    click(buttonIn(SwingUtilities.getWindowAncestor(passes), "Exit"));

    click(buttonIn(w, "copy VFO-D"));
    heard("VFD");
    label("VFO-D");
    until("VFO D on the searched frequency", () -> FreqDispLabel.getFreqValMHz().startsWith("014"));

    // write bank 05 and see it listed, then delete it
    airBand(w);
    choose(in(w, Choice.class).get(1), "AM(6k)"); // mode
    click(buttonIn(w, "BankSet"));
    // Table rows follow bank numbers, so bank 05 is row 5.
    until("bank 05 listed", () -> "Air band".equals(t.getValueAt(5, 7)));
    assertTrue(said("SE05 SL118.0 SU137.0 ST") && said("SR05"));
    assertEquals("118.0", t.getValueAt(5, 1));
    select(t, 5);
    click(buttonIn(w, "DeleteBank"));
    yes();
    // Deleting asks for confirmation; only after yes() is DE sent for bank 05.
    heard("DE22 05");
    until("bank 05 cleared", () -> "".equals(t.getValueAt(5, 7)));

    // search group 02: banks 00 and 01, pause 5
    click(buttonIn(w, "SearchGroup"));
    heard("SG");
    java.awt.Window g = SwingUtilities.getWindowAncestor(find(JCheckBox.class, b -> "AutoStore".equals(b.getText())));
    group(g, "SG", "02", "00", "01");
    // The chosen banks are sent run together: 00 and 01 become BK0001.
    heard("SG02 DL23 FR05 AS0 BK0001");
    click(buttonIn(g, "Close"));

    // export, then import through the progress dialog
    List<String> lines = export(w, "banks.csv");
    assertEquals("##,BANK,LOW,HIGH,STEP,MODE,ATT,ANT,TITLE", lines.get(0));
    assertEquals(",00,144.0,146.0,12.5,24,1,1,2m band", lines.get(1));
    // The header plus the two banks listed gives three lines.
    assertEquals(3, lines.size());
    exportOver(w, "banks");
    addBadLines("banks.csv", ",07,118.0,x,25.0,24,1,1,bad upper");
    si.heard.clear();
    click(buttonIn(w, "Import"));
    chooseFile(new File("banks.csv").getAbsoluteFile());
    label("Importing search banks...");
    // Each good row maps column by column to one command: ",00,144.0,146.0,12.5,24,1,1,2m band"
    // becomes "SE00 SL144.0 SU146.0 ST12.5 MD24 AT1 AN1 TT2m band".
    heard("SE00 SL144.0 SU146.0 ST12.5 MD24 AT1 AN1 TT2m band");
    heard("SE01 SL430.0 SU440.0 ST25.0 MD24 AT1 AN1 TT70cm band");
    until("the list read again", () -> said("SR39") && "70cm band".equals(t.getValueAt(1, 7)));
    assertEquals("Cannot import one or more search bank(s).", dialogMessage());
    // Only two SE lines go out, so the row whose upper limit is "x" was not sent.
    assertEquals(2, lines(si).filter(l -> l.startsWith("tcp <- SE")).count(), "only the good lines sent");
  }
}
