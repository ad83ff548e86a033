package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import java.io.File;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.Gui;
import com.dorlevel.arl2300.subpnl.OptionDialog;
import com.dorlevel.arl2300.subpnl.SDcardFrm;

import stubs.StandIn;

/** The dialogs the main window opens, against the stand-in's receiver state. */
class DialogsTest {
  static StandIn si;

  @BeforeAll
  static void connect() throws Exception {
    if (si != null)
      return;
    noExit();
    si = standIn("options=232,234");
    ARL2300.main(new String[] { "127.0.0.1", "user", "pass", String.valueOf(si.num("tcp")), "15011" });
    click(button("Connect"));
    until("the receiver's status", () -> hasLabel("VFO-A") && si.heard.contains("tcp <- LT50"));
  }

  /** Answers the file chooser the program opens. */
  static void chooseFile(File f) throws Exception {
    // Selected and approved on the event thread, as pressing the chooser's button would.
    JFileChooser jc = find(JFileChooser.class, x -> true);
    SwingUtilities.invokeAndWait(() -> {
      jc.setSelectedFile(f);
      jc.approveSelection();
    });
  }

  static void yes() throws Exception {
    click(find(AbstractButton.class, b -> "Yes".equals(b.getText())));
  }

  /** Selects the row and waits until it stays selected: a list being read clears the selection when it ends. */
  static void select(JTable t, int row) throws Exception {
    // Waits until every progress bar in the table's window is hidden.
    until("the list read", () -> in(SwingUtilities.getWindowAncestor(t), JProgressBar.class).stream().noneMatch(Component::isVisible));
    // Selects, waits 300 ms and checks again. An exception counts as not yet.
    until("row " + row + " selected", () -> {
      try {
        SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(row, row));
        Thread.sleep(300);
      } catch (Exception e) {
        return false;
      }
      return t.getSelectedRow() == row;
    });
  }

  /** In a group dialog: picks the group, waits for its settings, sets the pause and ticks the banks. */
  static void group(Window g, String prefix, String gg, String... banks) throws Exception {
    group(g, prefix, gg, Gui::heard, p -> lines(si).anyMatch(l -> l.startsWith("tcp -> " + p)), banks);
  }

  /** The same through any stand-in's log: heard waits for a command, answered tells whether a reply began so. */
  static void group(Window g, String prefix, String gg, Check heard, java.util.function.Predicate<String> answered, String... banks) throws Exception {
    until("the current group read", () -> answered.test(prefix));
    Thread.sleep(300);
    choose(in(g, Choice.class).get(0), gg);
    heard.done(prefix + gg + " !");
    until("group " + gg + " read", () -> answered.test(prefix + gg + " "));
    Thread.sleep(300);
    // The spinners are told apart by value type: Integer is the pause, Double the delay.
    JSpinner pause = in(g, JSpinner.class).stream().filter(x -> x.getValue() instanceof Integer).findFirst().get();
    JSpinner delay = in(g, JSpinner.class).stream().filter(x -> x.getValue() instanceof Double).findFirst().get();
    SwingUtilities.invokeAndWait(() -> {
      pause.setValue(5);
      for (int i = 0; i < 3; i++) // 2.0 up three 0.1 steps: 2.3000000000000003, sent as DL23
        delay.setValue(delay.getNextValue());
    });
    for (String b : banks)
      click(in(g, javax.swing.JCheckBox.class).stream().filter(x -> b.equals(x.getText())).findFirst().get());
    click(buttonIn(g, "Set"));
    // Exactly 2.3 only once the value read back replaces 2.3000000000000003.
    until("the delay read back from the answer", () -> Double.valueOf(2.3).equals(delay.getValue()));
  }

  /** Exports again under the name without its extension: the program asks before it overwrites the file it writes. */
  static void exportOver(Window w, String name) throws Exception {
    click(buttonIn(w, "Export"));
    chooseFile(new File(name).getAbsoluteFile());
    // The message must match exactly, wording included.
    assertEquals("\"" + name + ".csv\" is exist, overwrite?", find(JOptionPane.class, x -> true).getMessage());
    yes();
  }

  /** Adds a line whose later field is bad, then the header line again (two exports joined): importing them sends nothing of either. */
  static void addBadLines(String csv, String bad) throws Exception {
    java.nio.file.Path p = new File(csv).toPath();
    // Appended after the existing lines: the bad line, then a copy of the first line.
    java.nio.file.Files.write(p, List.of(bad, java.nio.file.Files.readAllLines(p).get(0)), java.nio.file.StandardOpenOption.APPEND);
  }

  /** Exports a window's list through its file chooser and returns the file's lines. */
  static List<String> export(Window w, String name) throws Exception {
    File csv = new File(name).getAbsoluteFile();
    // Deleted first, so a non-empty file means this export wrote it.
    csv.delete();
    click(buttonIn(w, "Export"));
    chooseFile(csv);
    until("the CSV file written", () -> csv.length() > 0);
    return java.nio.file.Files.readAllLines(csv.toPath());
  }

  static OptionDialog openOptions() throws Exception {
    click(button("Receiver options"));
    OptionDialog d = find(OptionDialog.class, x -> x.isShowing());
    label("2300 1.10"); // the version comes last: every setting has been read
    return d;
  }

  interface Check {
    void done(String command) throws Exception;
  }

  /** Reads the settings the receiver holds, changes every control and waits, through set, for the receiver to hold each. */
  static void everyOption(OptionDialog d, Check set) throws Exception {
    List<Choice> ch = in(d, Choice.class); // CTCSS, DCS, NR, Notch, AGC
    List<JSlider> sl = in(d, JSlider.class); // delay, RF gain, IF shift
    assertEquals("LOW", ch.get(2).getSelectedItem());
    assertEquals("MIDDLE", ch.get(4).getSelectedItem());
    assertEquals(50, sl.get(1).getValue());
    // RF gain is disabled until AGC is MANUAL.
    assertFalse(sl.get(1).isEnabled());

    choose(ch.get(0), "ALL");
    set.done("CN99");
    choose(ch.get(1), "023");
    set.done("DS001");
    click(buttonIn(d, "VoiceSQL"));
    set.done("VQ1");
    SwingUtilities.invokeAndWait(() -> sl.get(0).setValue(20));
    set.done("VT020");
    SwingUtilities.invokeAndWait(() -> in(d, JSpinner.class).get(0).setValue(5));
    set.done("VL5");
    choose(ch.get(2), "HIGH");
    set.done("NR3");
    choose(ch.get(3), "MIDDLE");
    set.done("LS2");
    click(buttonIn(d, "NB"));
    set.done("NB1");
    click(buttonIn(d, "AFC"));
    set.done("AF1");
    click(buttonIn(d, "40k-25MHz preselection filter"));
    set.done("HN1");
    choose(ch.get(4), "MANUAL");
    set.done("AC3");
    assertTrue(sl.get(1).isEnabled());
    SwingUtilities.invokeAndWait(() -> sl.get(1).setValue(80));
    set.done("RG080");
    // −37 goes out as IS-035.
    SwingUtilities.invokeAndWait(() -> sl.get(2).setValue(-37));
    set.done("IS-035");
    click(buttonIn(d, "Exit"));
    until("the dialog to close", () -> !d.isShowing());
  }

  @Test
  void receiverOptionsReadAndChangeEverySetting() throws Exception {
    OptionDialog d = openOptions();
    List<Choice> ch = in(d, Choice.class);
    assertEquals("77.0", ch.get(0).getSelectedItem());
    assertEquals("065", ch.get(1).getSelectedItem());
    si.heard.clear();
    // Cleared so that every check finds its own command and answer.
    everyOption(d, c -> set(c));
  }

  static List<String> files(SDcardFrm f) {
    JList<?> l = in(f, JList.class).get(0);
    List<List<String>> out = new java.util.ArrayList<>();
    try { // read on the event thread, which fills the list
      SwingUtilities.invokeAndWait(() -> out.add(java.util.stream.IntStream.range(0, l.getModel().getSize())
          .mapToObj(i -> String.valueOf(l.getModel().getElementAt(i))).collect(Collectors.toList())));
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    return out.get(0);
  }

  static SDcardFrm openSd() throws Exception {
    AbstractButton control = button("Control");
    // Control can be clicked only while the card is ready.
    until("a ready card", control::isEnabled);
    click(control);
    SDcardFrm f = find(SDcardFrm.class, x -> x.isShowing());
    until("the file list", () -> !files(f).isEmpty()); // filled just after the window shows
    return f;
  }

  static void closeSd(SDcardFrm f) throws Exception {
    AbstractButton control = button("Control");
    until("a ready card", control::isEnabled);
    click(control);
    until("the SD window to close", () -> !f.isShowing());
  }

  @Test
  void sdCardListsRecordsPlaysAndDeletes() throws Exception {
    SDcardFrm f = openSd();
    assertEquals(List.of("12010900.WAV - 2026/12/01", "12021030.WAV - 2026/12/02"), files(f));
    label("2 files, 1843MB free");

    click(buttonIn(f, "REC"));
    // Recording names are eight digits and .WAV.
    until("recording", () -> lines(si).anyMatch(l -> l.matches("tcp <- SD REC \\d{8}\\.WAV")));
    until("the recording status", () -> in(f, javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).startsWith("Recording ")));
    click(buttonIn(f, "STOP"));
    heard("SD REC /");
    closeSd(f);
    // Reopened so the list is read again: now with the new recording.
    openSd();
    assertEquals(3, files(f).size());

    JList<?> list = in(f, JList.class).get(0);
    SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
    click(buttonIn(f, "PLAY"));
    heard("SD PLY 12010900.WAV");
    until("the playing status", () -> in(f, javax.swing.JLabel.class).stream().anyMatch(l -> "Playing 12010900.WAV".equals(l.getText())));
    click(buttonIn(f, "STOP"));
    heard("SD PLY /");

    SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
    click(buttonIn(f, "DEL"));
    JOptionPane o = find(JOptionPane.class, x -> true);
    assertEquals("Delete file 12021030.WAV?", o.getMessage());
    click(find(AbstractButton.class, b -> "Yes".equals(b.getText())));
    heard("SD DEL 12021030.WAV");
    closeSd(f);
    openSd();
    assertEquals(2, files(f).size());
    assertFalse(files(f).contains("12021030.WAV - 2026/12/02"));
    // playing started at the receiver itself, no file selected here: the window follows it
    click(button("Terminal"));
    javax.swing.text.JTextComponent cmd = find(javax.swing.text.JTextComponent.class, t -> SwingUtilities.getWindowAncestor(t) instanceof com.dorlevel.arl2300.subpnl.TermFrame);
    SwingUtilities.invokeAndWait(() -> cmd.setText("SD PLY 12010900.WAV"));
    // Cleared so heard matches only this send.
    si.heard.clear();
    click(find(com.dorlevel.arl2300.local.LButton.class, b -> SwingUtilities.getWindowAncestor(b) instanceof com.dorlevel.arl2300.subpnl.TermFrame));
    heard("SD PLY 12010900.WAV");
    click(button("Terminal")); // the terminal closed, off the SD window
    click(find(AbstractButton.class, b -> SwingUtilities.getWindowAncestor(b) == f && "STOP".equals(b.getText())));
    heard("SD PLY /");
    closeSd(f);

    AbstractButton control = button("Control");
    si.put("sdcard", "none");
    until("the box to be disabled without a card", () -> !control.isEnabled());
    si.put("sdcard", "ready");
    until("the box to be enabled with a ready card", control::isEnabled);
  }
}
