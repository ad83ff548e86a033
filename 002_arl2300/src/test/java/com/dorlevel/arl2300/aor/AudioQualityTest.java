package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.AudioPnl;

import stubs.StandIn;

/** Plays each quality through the stand-in's tone; the sound card writes to audio.raw (stubs/asound.conf). */
abstract class AudioQualityTest {
  /**
   * Relative to the working directory.
   */
  static final Path OUT = Path.of("audio.raw");
  static StandIn si;

  /** What the program writes to standard error, where it reports the start of each playback. */
  static final StringBuffer err = new StringBuffer();

  static void connect(String... settings) throws Exception {
    noExit();
    java.io.PrintStream out = System.err;
    // Each byte goes to the real standard error and into err as one char.
    System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
      public void write(int b) {
        out.write(b);
        err.append((char) b);
      }
    }, true));
    // tone=1000 comes after the caller's settings. Every tone check looks for 1000 Hz.
    String[] s = java.util.Arrays.copyOf(settings, settings.length + 1);
    s[settings.length] = "tone=1000";
    si = standIn(s);
    ARL2300.main(new String[] { "127.0.0.1", "user", "pass", String.valueOf(si.num("tcp")), String.valueOf(si.num("udp")) });
    click(button("Connect"));
    until("unmute", () -> !muted());
    playing();
    until("the stream", () -> lines(si).anyMatch(l -> l.startsWith("audio: streaming")));
  }

  static boolean delayShown() {
    return all().stream().anyMatch(
        c -> c instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) c).getText()).startsWith("AudioDelay(approx)"));
  }

  static void playing() throws Exception {
    until("the audio delay in the status bar", () -> delayShown());
  }

  static void mute() throws Exception {
    // Cleared so the stop checks below see only this mute's lines.
    si.heard.clear();
    AbstractButton rec = find(AbstractButton.class, b -> b.getParent() instanceof AudioPnl && b.getIcon() != null);
    click(button("MUTE"));
    until("mute", () -> muted() && !delayShown() && !rec.isEnabled()); // REC is disabled once the playback has stopped
    until("the stream to stop", () -> si.heard.contains("udp <- @q_1") && si.heard.contains("audio: stopped"));
    // a receiving thread still waiting for its socket's 5 s timeout would share the next stream's buffers
    assertEquals(reports("Start audio at"), reports("UDPreceive's thread has stopped"), "every receiving thread ended with the playback");
    // The file's size must not change for 500 ms.
    long size = Files.size(OUT);
    Thread.sleep(500);
    assertEquals(size, Files.size(OUT), "nothing played while muted");
  }

  static int reports(String text) {
    // Limit −1 keeps trailing empty pieces, and quote makes text literal. "aXbX" split on X gives
    // three pieces, so 2 reports.
    return err.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
  }

  static boolean muted() {
    return all().stream().anyMatch(c -> c instanceof javax.swing.JCheckBox && "MUTE".equals(((javax.swing.JCheckBox) c).getText())
        && ((javax.swing.JCheckBox) c).isSelected());
  }

  /** Power of the tone's frequency over the whole power of the samples (1 = a pure tone). */
  static double toneShare(short[] s, double tone, int rate) {
    // Goertzel's recurrence. At 1000 Hz and 8000 Hz, w = π/4 and c ≈ 1.414. Empty or silent input
    // gives 0/0 = NaN, which fails every > 0.9 check.
    double w = 2 * Math.PI * tone / rate, c = 2 * Math.cos(w), a = 0, b = 0, all = 0;
    for (short x : s) {
      double t = x + c * a - b;
      b = a;
      a = t;
      all += (double) x * x;
    }
    return (a * a + b * b - c * a * b) / (all * s.length / 2);
  }

  static short[] samples(byte[] d, int from) {
    // Little-endian 16-bit samples; an odd trailing byte is dropped. from must be even to stay on
    // sample boundaries.
    short[] s = new short[(d.length - from) / 2];
    ByteBuffer.wrap(d, from, s.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
    return s;
  }

  /** Waits for the card's next write: the file's size then, and the time. */
  static long[] written() throws Exception {
    long size = OUT.toFile().length();
    until("the sound", () -> OUT.toFile().length() != size);
    return new long[] { OUT.toFile().length(), System.nanoTime() };
  }

  /** Waits for the sound to play, then checks that the card gets the tone at the given rate. */
  static void playsTone(int rate) throws Exception {
    playing();
    if (written()[0] == 0) // the line opened anew
      written();
    Thread.sleep(3000); // the line's buffers fill at once, then it plays in time
    long[] a = written();
    Thread.sleep(3000);
    long[] b = written();
    // 96000 bytes in 3.0 s gives 32000 B/s, which is what 16000 Hz expects.
    double bytesPerSecond = (b[0] - a[0]) / ((b[1] - a[1]) / 1e9);
    assertEquals(2.0 * rate, bytesPerSecond, rate, "bytes per second played"); // in time within 50 %: the sound card stand-in keeps time loosely
    // Only what was written from the first timed write on.
    short[] s = samples(Files.readAllBytes(OUT), (int) a[0] & ~1);
    assertTrue(toneShare(s, 1000, rate) > 0.9, "the tone at " + rate + " Hz");
  }

  static void quality(String q) throws Exception {
    // Muted first, so the quality changes while stopped; MUTE then starts a new playback at it.
    mute();
    choose(find(Choice.class, c -> c.getParent() instanceof AudioPnl), q);
    click(button("MUTE"));
  }

  /** Records for three seconds with the button beside the quality, after a try whose file cannot be made, then checks the WAV file named as given. */
  static void recordsTheTone(String name, int rate) throws Exception {
    AbstractButton rec = find(AbstractButton.class, b -> b.getParent() instanceof AudioPnl && b.getIcon() != null);
    File blocked = new File("rec.raw"); // a folder in the place of the file recorded to
    // Cleared first in case a file or empty folder is left there.
    blocked.delete();
    blocked.mkdir();
    click(rec);
    until("the failure shown", () -> hasLabel("Cannot record to this PC."));
    blocked.delete();
    click(rec);
    Thread.sleep(3000);
    click(rec);
    File[] wav = new File[1];
    until("the WAV file", () -> {
      // Six-digit folders in the working directory. When several files match, the last one found
      // is used.
      File[] days = new File(".").listFiles(f -> f.isDirectory() && f.getName().matches("\\d{6}"));
      for (File day : days)
        for (File f : day.listFiles())
          if (f.getName().matches(name))
            wav[0] = f;
      return wav[0] != null;
    });
    byte[] d = Files.readAllBytes(wav[0].toPath());
    ByteBuffer h = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals("RIFF", new String(d, 0, 4));
    assertEquals("WAVE", new String(d, 8, 4));
    // Standard 44-byte header: the sample rate is at offset 24 and the data size at 40.
    assertEquals(rate, h.getInt(24));
    assertEquals(d.length - 44, h.getInt(40));
    // Over rate × 2 bytes, more than a second of 16-bit samples.
    assertTrue(d.length - 44 > rate * 2, "more than a second recorded");
    assertTrue(toneShare(samples(d, 44), 1000, rate) > 0.9);
  }

  abstract int[] rates();

  String[] qualities() {
    return new String[] { "V-low", "low", "middle", "high", "V-high" };
  }

  @Test
  void eachQualityPlaysTheToneAtItsRate() throws Exception {
    String[] q = qualities();
    for (int i = 0; i < q.length; i++) {
      quality(q[i]);
      playsTone(rates()[i]);
    }
  }
}
