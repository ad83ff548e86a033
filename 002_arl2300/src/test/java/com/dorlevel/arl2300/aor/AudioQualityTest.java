package com.dorlevel.arl2300.aor;

import static com.dorlevel.arl2300.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.dorlevel.arl2300.subpnl.AudioPnl;

import stubs.StandIn;

/** Plays each quality through the stand-in's tone; the sound card writes to audio.raw (stubs/asound.conf). */
abstract class AudioQualityTest {
  static final Path OUT = Path.of("audio.raw");
  static StandIn si;

  /** What the program writes to standard error, where it reports the start of each playback. */
  static final StringBuffer err = new StringBuffer();

  static void connect(String options) throws Exception {
    noExit();
    java.io.PrintStream out = System.err;
    System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
      public void write(int b) {
        out.write(b);
        err.append((char) b);
      }
    }, true));
    si = standIn(options, "tone=1000");
    ARL2300.main(new String[] { "127.0.0.1", "user", "pass", String.valueOf(si.num("tcp")), String.valueOf(si.num("udp")) });
    click(button("Connect"));
    until("unmute", () -> !muted());
    playing();
  }

  static boolean delayShown() {
    return all().stream().anyMatch(
        c -> c instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) c).getText()).startsWith("AudioDelay(approx)"));
  }

  static void playing() throws Exception {
    until("the audio delay in the status bar", () -> delayShown());
  }

  static void mute() throws Exception {
    si.heard.clear();
    click(button("MUTE"));
    until("mute", () -> muted() && !delayShown());
    until("the stream to stop", () -> si.heard.contains("udp <- @q_1") && si.heard.contains("audio: stopped"));
    long size = Files.size(OUT);
    Thread.sleep(500);
    assertEquals(size, Files.size(OUT), "nothing played while muted");
  }

  static boolean muted() {
    return all().stream().anyMatch(c -> c instanceof javax.swing.JCheckBox && "MUTE".equals(((javax.swing.JCheckBox) c).getText())
        && ((javax.swing.JCheckBox) c).isSelected());
  }

  /** Power of the tone's frequency over the whole power of the samples (1 = a pure tone). */
  static double toneShare(short[] s, double tone, int rate) {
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
    short[] s = new short[(d.length - from) / 2];
    ByteBuffer.wrap(d, from, s.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
    return s;
  }

  /** Waits for the sound to play, then checks that the card gets the tone at the given rate. */
  static void playsTone(int rate) throws Exception {
    playing();
    Thread.sleep(2000); // the line's buffers fill at once, then it plays in time
    long size0 = Files.size(OUT), t0 = System.nanoTime();
    Thread.sleep(2000);
    byte[] d = Files.readAllBytes(OUT);
    double seconds = (System.nanoTime() - t0) / 1e9;
    double bytesPerSecond = (d.length - size0) / seconds;
    assertEquals(2.0 * rate, bytesPerSecond, 0.2 * rate, "bytes per second played");
    short[] s = samples(d, (int) size0 & ~1);
    assertTrue(toneShare(s, 1000, rate) > 0.9, "the tone at " + rate + " Hz");
  }

  static void quality(String q) throws Exception {
    mute();
    choose(find(Choice.class, c -> c.getParent() instanceof AudioPnl), q);
    click(button("MUTE"));
  }

  abstract int[] rates();

  @Test
  void eachQualityPlaysTheToneAtItsRate() throws Exception {
    String[] q = { "V-low", "low", "middle", "high", "V-high" };
    for (int i = 0; i < q.length; i++) {
      quality(q[i]);
      playsTone(rates()[i]);
    }
  }
}
