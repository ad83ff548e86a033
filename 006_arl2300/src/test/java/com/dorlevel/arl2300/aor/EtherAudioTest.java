package com.dorlevel.arl2300.aor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The AR8600 client's five qualities, with the u-law and ADPCM announcements (both played at 8000 Hz), and its recording. */
class EtherAudioTest extends AudioQualityTest {
  @BeforeAll
  static void start() throws Exception {
    connect("options=232,234,236,237", "model=AR8600");
  }

  String[] qualities() {
    return new String[] { "1(LOW)", "2", "3(HIGH)", "4(u-law)", "5(ADPCM)" };
  }

  int[] rates() {
    return new int[] { 8000, 16000, 22050, 8000, 8000 };
  }

  @Test
  void recordWritesAWavOfTheTone() throws Exception {
    quality("2");
    playsTone(16000);
    recordsTheTone("\\d{6}_MHz\\.wav", 16000);
  }
}
