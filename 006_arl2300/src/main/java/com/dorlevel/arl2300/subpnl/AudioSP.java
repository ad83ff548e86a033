/*
 * An SP radio button; choosing it calls ConnectPnl.setLoGain(true), which writes the g3 gain
 * command.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LRadioButton;

import java.awt.event.ActionEvent;

class AudioSP extends LRadioButton {
  private ConnectPnl pnl;

  AudioSP(ConnectPnl lpnl){
    super("SP");
    pnl = lpnl;
  }
  public void checked(ActionEvent evt){
    pnl.setLoGain(true);
  }
}
