/*
 * A PHONES radio button; choosing it calls ConnectPnl.setLoGain(false), which writes the g0 gain
 * command.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LRadioButton;

import java.awt.event.ActionEvent;

class AudioPHONE extends LRadioButton {
  private ConnectPnl pnl;

  AudioPHONE(ConnectPnl lpnl){
    super("PHONES");
    pnl = lpnl;
  }
  public void checked(ActionEvent evt){
    pnl.setLoGain(false);
  }
}
