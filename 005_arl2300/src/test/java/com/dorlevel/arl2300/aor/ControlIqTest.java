/*
 * Checks IQ recording end to end. Helper tools are copied into the working folder, and the IQ
 * window records to iqdatIQ.bin. STOP must leave one capture in iq/, and deleting the last listed
 * file must empty the table even after other listed files have vanished from disk. captures()
 * matches only captures at 145 MHz.
 */
package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.IQFrm;
import com.dorlevel.arl2300.subpnl.IQPnl;

/** IQ recording with the stand-ins of the receiver's IQ tools in the working folder, as the README says. */
class ControlIqTest {
  static File[] captures() {
    File[] f = new File("iq").listFiles(x -> x.getName().matches("iq\\d{12}_0145\\.000000MHz\\.bin"));
    // listFiles returns null when iq/ does not exist yet, so the empty array keeps the length
    // checks working.
    return f == null ? new File[0] : f;
  }

  @Test
  void recordsStopsAndDeletes() throws Exception {
    // COPY_ATTRIBUTES keeps the files' permissions, such as the execute bit, and REPLACE_EXISTING
    // lets later runs overwrite earlier copies.
    for (String tool : new String[] { "iqwr2.sh", "ariq_rcv" })
      Files.copy(Path.of("../../stubs", tool), Path.of(tool), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    // Old captures are removed so that the later count of exactly one belongs to this run.
    for (File f : captures())
      f.delete();
    Serial.connect();
    click(find(JCheckBox.class, c -> "Control".equals(c.getText()) && c.getParent() instanceof IQPnl));
    IQFrm w = find(IQFrm.class, x -> x.isShowing());
    until("the firmware ready", () -> hasLabel("IQ ready"));
    click(buttonIn(w, "REC"));
    until("recording", () -> hasLabel("IQ Recording...") && new File("iqdatIQ.bin").length() > 0);
    click(buttonIn(w, "STOP"));
    JTable t = in(w, JTable.class).get(0);
    until("the capture in iq/", () -> captures().length == 1 && t.getRowCount() == 1 && !new File("iqdatIQ.bin").exists());
    assertTrue(captures()[0].length() > 0);
    // two more files listed, then gone from the folder: deleting the last file empties the whole list
    File[] others = { new File("iq/iqa.bin"), new File("iq/iqb.bin") };
    for (File f : others)
      f.createNewFile();
    // After the button with empty text is clicked, the table must show three rows.
    click(buttonIn(w, ""));
    until("three files listed", () -> t.getRowCount() == 3);
    for (File f : others)
      f.delete();
    DialogsTest.select(t, 0);
    click(buttonIn(w, "DEL"));
    until("the capture deleted", () -> captures().length == 0 && t.getRowCount() == 0);
  }
}
