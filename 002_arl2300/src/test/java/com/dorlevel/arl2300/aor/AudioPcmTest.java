package com.dorlevel.arl2300.aor;

import org.junit.jupiter.api.BeforeAll;

/** Without the codec announcements, V-low and low fall back to PCM at 8000 Hz. */
class AudioPcmTest extends AudioQualityTest {
  @BeforeAll
  static void start() throws Exception {
    connect("options=232,234");
  }

  int[] rates() {
    return new int[] { 8000, 8000, 8000, 16000, 22050 };
  }
}
