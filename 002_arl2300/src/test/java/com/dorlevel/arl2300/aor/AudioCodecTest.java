package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.AudioPnl;

/** With the u-law and ADPCM announcements: V-low is G.721, low is u-law, both played at 8000 Hz. */
class AudioCodecTest extends AudioQualityTest {
  @BeforeAll
  static void start() throws Exception {
    connect("options=232,234,236,237");
  }

  int[] rates() {
    return new int[] { 8000, 8000, 8000, 16000, 22050 };
  }

  static void config(String menu, String item) throws Exception {
    // Walks each submenu of the status panel's configuration popup and clicks the matching item on
    // the event thread; a missing menu or item fails the test.
    for (Component m : find(StatusPnl.class, x -> true).confPopup.getComponents())
      if (((JMenu) m).getText().equals(menu))
        for (Component i : ((JMenu) m).getMenuComponents())
          if (((JMenuItem) i).getText().equals(item)) {
            SwingUtilities.invokeAndWait(((JMenuItem) i)::doClick);
            return;
          }
    throw new AssertionError(menu + " " + item);
  }

  @Test
  void audioConfigMenuSetsDelayAndPacketLength() throws Exception {
    mute();
    config("Audio Delay time[sec]", "5");
    config("UDP length", "400");
    choose(find(java.awt.Choice.class, c -> c.getParent() instanceof AudioPnl), "middle");
    // Only standard error written after this point is searched, so reports from earlier playbacks
    // are ignored.
    int from = err.length();
    click(button("MUTE"));
    playing();
    // the program reports when it starts playing: the newest packet is then 5 s newer than the played one
    until("the playback report", () -> err.indexOf("audio false->true", from) >= 0);
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("rcv=(\\d+),ply=(\\d+)").matcher(err.substring(from));
    assertTrue(m.find() && Long.parseLong(m.group(1)) - Long.parseLong(m.group(2)) >= 5, "5 s buffered before playing");
    until("a second of sound", () -> OUT.toFile().length() >= 8000 * 2);
    byte[] d = Files.readAllBytes(OUT);
    // Checks the last second written: 8000 samples of two bytes each, with the start rounded down
    // to an even byte so the samples stay aligned.
    assertTrue(toneShare(samples(d, (d.length - 8000 * 2) & ~1), 1000, 8000) > 0.9, "the tone");
    assertTrue(si.heard.contains("tcp <- @b400"));
  }

  @Test
  void recWritesAWavOfTheTone() throws Exception {
    quality("high");
    playsTone(16000);
    recordsTheTone("\\d{6}_145\\.0MHz\\.wav", 16000);
  }
}
