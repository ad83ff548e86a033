package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The AR8600 client's five qualities, with the u-law and ADPCM announcements (both played at 8000 Hz), its UDP length and its recording. */
class EtherAudioTest extends AudioQualityTest {
  @BeforeAll
  static void start() throws Exception {
    connect("options=232,234,236,237", "model=AR8600");
  }

  /**
   * This list is in the same order as rates(); u-law and ADPCM both play at 8000 Hz.
   */
  String[] qualities() {
    return new String[] { "1(LOW)", "2", "3(HIGH)", "4(u-law)", "5(ADPCM)" };
  }

  int[] rates() {
    return new int[] { 8000, 16000, 22050, 8000, 8000 };
  }

  /** Picks a UDP length from the status bar's AudioConfig menu. */
  static void udpLength(String length) throws Exception {
    click(label("AudioConfig"));
    // Walks the popup to "UDP length" and clicks the item with that text; nothing is clicked if no
    // item matches.
    for (java.awt.Component m : find(javax.swing.JPopupMenu.class, x -> x.isShowing()).getComponents())
      if (((javax.swing.JMenu) m).getText().equals("UDP length"))
        for (java.awt.Component i : ((javax.swing.JMenu) m).getMenuComponents())
          if (((javax.swing.JMenuItem) i).getText().equals(length))
            javax.swing.SwingUtilities.invokeAndWait(((javax.swing.JMenuItem) i)::doClick);
    // Closes the popup so it covers nothing that later clicks need.
    javax.swing.SwingUtilities.invokeAndWait(javax.swing.MenuSelectionManager.defaultManager()::clearSelectedPath);
  }

  /** The UDP length chosen in the status bar is the one the unit is asked for and the client reads. */
  @Test
  void audioConfigSetsTheUdpLength() throws Exception {
    mute();
    udpLength("400");
    choose(find(java.awt.Choice.class, c -> c.getParent() instanceof com.dorlevel.arl2300.subpnl.AudioPnl), "1(LOW)");
    click(button("MUTE"));
    // A length of 400 is asked for as @b400.
    until("the length asked for", () -> si.heard.contains("tcp <- @b400"));
    playsTone(8000);
    udpLength("1400"); // the length the other tests play with
  }

  @Test
  void recordWritesAWavOfTheTone() throws Exception {
    quality("2");
    playsTone(16000);
    recordsTheTone("\\d{6}_MHz\\.wav", 16000);
  }
}
