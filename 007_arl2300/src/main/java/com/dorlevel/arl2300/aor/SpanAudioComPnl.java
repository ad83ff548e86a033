/*
 * Lays out the spectrum span panel, the SD card panel and the control panel side by side, and
 * passes calls on to them. Received messages and the enable state go to all three panels. Span
 * stepping and item removal go to the spectrum panel alone.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.subpnl.CommPnl;
import com.dorlevel.arl2300.subpnl.SDPnl;
import com.dorlevel.arl2300.subpnl.SpectSpanPnl;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * [スペクトラム/コントロールパネル]
 *
 * スペクトラムパネルとコントロールパネルを横に並べて配置
 *
 */
public class SpanAudioComPnl extends JPanel implements RcvMsg
{
  private ARL2300 arl;
  private SpectSpanPnl spect;
  private CommPnl comm;
  private SDPnl sdcard;


  public SpanAudioComPnl(ARL2300 larl)
  {
    arl = larl;

    // An X_AXIS BoxLayout places children in the order they are added, so the screen order is
    // spectrum, SD card, control, not the order of construction.
    setLayout(new BoxLayout(this,BoxLayout.X_AXIS));

    spect = new SpectSpanPnl(arl);
    comm = new CommPnl(arl);
    sdcard = new SDPnl(arl);

    add(spect);
    add(sdcard);
    add(comm);
  }


  /**
   * Passes each receiver message to all three sub-panels: spectrum first, then control, then SD
   * card.
   */
  public void recvmsg(String msg)
  {
    spect.recvmsg(msg);
    comm.recvmsg(msg);
    sdcard.recvmsg(msg);
  }


  public void beEnable(boolean stat)
  {
    spect.beEnable(stat);
    comm.beEnable(stat);
    sdcard.beEnable(stat);
  }


  public void spectItemRemove(String name)
  {
    spect.removeItem(name);
  }



  public void muteClick()
  {
  }



  public void prevSpanSet()
  {
    spect.prevSpanSet();
  }


  public void nextSpanSet()
  {
    spect.nextSpanSet();
  }

  public void setAudioDispQuality(String value)
  {
    // Only the first character picks the level, so "3xyz" maps to 3 and anything outside 1 to 4
    // maps to 0. An empty string throws StringIndexOutOfBoundsException here.
    char ch = value.charAt(0);
    
    switch(ch)
    {
      case '1':
        setAudioDispQuality(1);
        break;
      case '2':
        setAudioDispQuality(2);
        break;
      case '3':
        setAudioDispQuality(3);
        break;
      case '4':
        setAudioDispQuality(4);
        break;
      default:
        setAudioDispQuality(0);
        break;
    }
  }
  
  public void setAudioDispQuality(int q)
  {
  }

}
