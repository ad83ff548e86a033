/*
 * A five-item quality list; every item change passes the selected text to
 * AudioPnl.setAudioQuality, which switches on its first character. The leading digits here must
 * therefore match the cases there.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LChoice;

import java.awt.event.ItemEvent;

class AudioQualityChoice extends LChoice {
  private AudioPnl pnl;
  private static String[] list= {
    "1(LOW)", "2", "3(HIGH)", "4(u-law)", "5(ADPCM)"
  };

  AudioQualityChoice(AudioPnl lpnl){
    super(list);
    pnl = lpnl;
  }
  public void itemStateChanged(ItemEvent ev){
    final String str = getSelectedItem();
    pnl.setAudioQuality(str);
  }
}
