/*
 * A MUTE check box, created checked, that passes check and uncheck to AudioPnl.setMute as true or
 * false.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LCheckBox;

class AudioCheck extends LCheckBox {
  private AudioPnl pnl;

  AudioCheck(AudioPnl lpnl){
    super("MUTE", true);
    pnl = lpnl;
  }
  public void checked(){
    pnl.setMute(true);
  }
  public void unchecked(){
    pnl.setMute(false);
  }
}
