/*
 * Two grouped radio buttons, SP (selected at start) and PHONES, that choose the audio output. Each
 * writes a gain command through setLoGain.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConnectPnl extends JPanel {
  private ARL2300 arl;
  private AudioPHONE ph;
  private AudioSP sp;

  public ConnectPnl(ARL2300 larl){
    arl = larl;
    setBorder(new TitledBorder("Connected to"));
    sp = new AudioSP(this);
    sp.setSelected(true);
    ph = new AudioPHONE(this);
    ph.setSelected(false);
    // The ButtonGroup keeps exactly one of SP and PHONES selected.
    ButtonGroup bg = new ButtonGroup();
    bg.add(sp);
    bg.add(ph);
    add(sp);
    add(ph);
  }
  public void beEnable(boolean stat){
    ph.setEnabled(stat);
    sp.setEnabled(stat);
  }

  /**
   * true (SP) writes g3; false (PHONES) writes g0.
   */
  void setLoGain(boolean stat){
    if(stat) Defines.remainSCom = arl.writeCom(Defines.escchar+"g3");
    else Defines.remainSCom = arl.writeCom(Defines.escchar+"g0");
  }
}
