/*
 * Holds the mute box, quality choice and record button that control the audio stream. setMute
 * first re-applies the chosen quality, then stops playback with q1 or restarts it with p1.
 * setAudioQuality turns the choice's leading digit into a sample-rate command, an f command and a
 * UDPclient.rateChange call. inRec toggles recording: starting opens rec.raw, writes 44 zero bytes
 * and hands the stream to UDPclient; stopping closes it, passes it to PCSound.PCSoundInit, then
 * deletes it.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.UDPclient;
import com.dorlevel.arl2300.snd.PCSound;

import java.awt.Insets;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class AudioPnl extends JPanel implements RcvMsg {
  private static final String RECFILE = "rec.raw";
  private ARL2300 arl;
  private AudioCheck ac;
  private AudioQualityChoice quality;
  private ImageIcon recIc;
  private ImageIcon stopIc;
  private RecBtns recbtn;
  /**
   * True between a start and a stop of recording; it decides which branch the next inRec call
   * takes.
   */
  private boolean recStat = false;
  private FileOutputStream fos;

  public AudioPnl(ARL2300 larl){
    arl = larl;
    setBorder(new TitledBorder("Audio"));
    ac = new AudioCheck(this);
    quality = new AudioQualityChoice(this);
    add(ac);
    add(new JLabel("Quality"));
    add(quality);
    recIc = new ImageIcon(getClass().getClassLoader().getResource("com/dorlevel/arl2300/subpnl/rec3.png"));
    stopIc = new ImageIcon(getClass().getClassLoader().getResource("com/dorlevel/arl2300/subpnl/stop3.png"));
    recbtn = new RecBtns(this, recIc);
    recbtn.setMargin(new Insets(1,1,1,1));
    add(recbtn);
  }
  public void recvmsg(String str){}
  public void beEnable(boolean stat){
    ac.setEnabled(stat);
    quality.setEnabled(stat);
    recbtn.setEnabled(stat);
  }
  public void muteClick(){ ac.doClick(); }
  /**
   * The quality is sent again on every mute change. The quality choice can be used only while
   * muted, and recording only while unmuted.
   */
  void setMute(boolean stat){
    String str = quality.getSelectedItem();
    setAudioQuality(str);
    quality.setEnabled(stat);
    if (stat){
      Defines.remainSCom = arl.writeCom(Defines.escchar+"q1");
      UDPclient.playstop();
      recbtn.setEnabled(false);
      // Only for the new model: b800 is written on mute, and b plus Defines.nextPktLen on unmute.
      if(Defines.isNewARL) Defines.remainSCom = arl.writeCom(Defines.escchar+"b800");
    }
    else {
      if(Defines.isNewARL){
        Defines.remainSCom = arl.writeCom(Defines.escchar+"b"+Defines.nextPktLen);
        System.err.println(Defines.escchar+"b"+Defines.nextPktLen);
      }
      Defines.remainSCom = arl.writeCom(Defines.escchar+"p1");
      UDPclient.playstart();
      recbtn.setEnabled(true);
    }
  }
  private void appearMute(boolean stat){
    ac.setEnabled(stat);
  }
  /**
   * Acts on the first character only: "3(HIGH)" gives '3', which writes s22050 and f1 and calls
   * rateChange(22050). Any other leading character sends nothing, and an empty string makes charAt
   * throw.
   */
  public void setAudioQuality(final String str){
    switch(str.charAt(0)){
    case '1':
      Defines.remainSCom = arl.writeCom(Defines.escchar+"s8000");
      Defines.remainSCom = arl.writeCom(Defines.escchar+"f3");
      UDPclient.rateChange(8000);
      break;
    case '2':
      Defines.remainSCom = arl.writeCom(Defines.escchar+"s16000");
      Defines.remainSCom = arl.writeCom(Defines.escchar+"f2");
      UDPclient.rateChange(16000);
      break;
    case '3':
      Defines.remainSCom = arl.writeCom(Defines.escchar+"s22050");
      Defines.remainSCom = arl.writeCom(Defines.escchar+"f1");
      UDPclient.rateChange(22050);
      break;
    case '4':
      // Choice 4 uses 4000 Hz when UDPclient reports u-law and 8000 Hz otherwise; both send f3.
      if(UDPclient.getULAW()){
        Defines.remainSCom = arl.writeCom(Defines.escchar+"s4000");
        UDPclient.rateChange(4000);
      }
      else {
        Defines.remainSCom = arl.writeCom(Defines.escchar+"s8000");
        UDPclient.rateChange(8000);
      }
      Defines.remainSCom = arl.writeCom(Defines.escchar+"f3");
      break;
    case '5':
      // Choice 5 uses 2000 Hz when ADPCM is reported and 8000 Hz otherwise, again with f3.
      if(UDPclient.getADPCM()){
        Defines.remainSCom = arl.writeCom(Defines.escchar+"s2000");
        UDPclient.rateChange(2000);
      }
      else {
        Defines.remainSCom = arl.writeCom(Defines.escchar+"s8000");
        UDPclient.rateChange(8000);
      }
      Defines.remainSCom = arl.writeCom(Defines.escchar+"f3");
      break;
    }
  }
  /**
   * Clamps to the five items: -2 selects 0, and 7 selects 4.
   */
  public void setDispQuality(final int i){
    if(i < 0) quality.select(0);
    else if(i > 4) quality.select(4);
    else quality.select(i);
  }
  public int getDispQuality(){
    return quality.getSelectedIndex();
  }
  void inRec(){
    // Stop branch. Recording is switched off and the stream detached from UDPclient before fos is
    // closed.
    if(recStat) {
      recbtn.setEnabled(false);
      UDPclient.setRecord(false);
      UDPclient.setStream(null);
      recStat = false;
      // The mute box stays disabled for the whole recording and is re-enabled only here.
      appearMute(true);
      try {
        fos.close();
      }
      catch (IOException exc) {
        exc.printStackTrace();
      }
      finally{
        // fos is cleared even if close throws, so the next start always opens a new stream.
        fos = null;
      }
      arl.writeRecStat("File conversioing, wait...");
      // The raw file is converted using the rate currently set in UDPclient; the status line shows
      // a wait message during the conversion and is cleared after it.
      PCSound.PCSoundInit(RECFILE, UDPclient.getRate(), "");
      File file = new File(RECFILE);
      // The raw file is deleted once conversion returns.
      if(file.exists()) file.delete();
      arl.writeRecStat("");
      recbtn.setIcon(recIc);
      recbtn.setEnabled(true);
    }
    else {
      // Start branch. The button is disabled while the file is being prepared and re-enabled at
      // the end.
      recbtn.setEnabled(false);
      recbtn.setIcon(stopIc);
      recStat = true;
      appearMute(false);
      try {
        fos = new FileOutputStream(RECFILE);
        // reserve room for the 44-byte WAV header
        for(int i = 0;i < 44;i++){
          try{
            // A failed header byte is ignored, and the loop still tries the remaining bytes.
            fos.write(0);
          }
          catch(IOException e){}
        }
        UDPclient.setStream(fos);
        UDPclient.setRecord(true);
      }
      catch (FileNotFoundException exc) {
        exc.printStackTrace();
        recStat = false;
        appearMute(true);
        recbtn.setIcon(recIc);
        recbtn.setEnabled(true);
        arl.writeRecStat("Cannot record to this PC.");
        return;
      }
      arl.writeRecStat("Recording to this PC...");
      recbtn.setEnabled(true);
    }
  }
}
