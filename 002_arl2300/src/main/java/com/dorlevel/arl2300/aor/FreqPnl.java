/*
 * Top frequency row: a VFO or bank/channel label, ten digit labels laid out as 0145.500 000, an
 * MHz label and a dial. Received reply lines are matched against Defines.rxPat to update the
 * label, the digits, and the shared Defines.recv and lastVFO. Frequency changes go out as commands
 * through ARL2300.writeCom. setFreq sends a full frequency, while freqUp and freqDown send single
 * steps, throttled to one per 250 ms.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.Font;
import java.net.URL;
import java.util.Date;
import java.util.regex.Matcher;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class FreqPnl extends JPanel implements RcvMsg {

  private ARL2300 arl;
  private final int fontSize = 45;
  private VfoSelectLabel  vfoLabel;
  private FreqDispLabel[] hzArrLabel;
  private MhzLabel mhzLabel;
  private JLabel period;
  private JLabel space;
  private Dial dial;
  private Date date;
  private long msec, psec;


  FreqPnl(ARL2300 arl) {
    this.arl = arl;
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    vfoLabel = new VfoSelectLabel();
    hzArrLabel = new FreqDispLabel[10];
    for (int i = 0; i < hzArrLabel.length; i++) {
      hzArrLabel[i] = new FreqDispLabel(this, fontSize);
    }
    // Publishes the labels to FreqDispLabel's static array, which its static display methods and
    // wheel handling depend on.
    FreqDispLabel.setArray(hzArrLabel);
    period = new JLabel(".");
    period.setFont(new Font("SanSerif", Font.BOLD, fontSize));
    space = new JLabel(" ");
    space.setFont(new Font("SanSerif", Font.BOLD, fontSize));
    mhzLabel = new MhzLabel();
    URL url = getClass().getClassLoader().getResource("com/dorlevel/arl2300/img/dial.gif");
    ImageIcon image = new ImageIcon(url);
    dial = new Dial(image, this);
    dial.setToolTipText("mouse wheel");

    add(vfoLabel);
    add(new JLabel("      "));
    for (int i = 0; i < 4; i++) {
        add(hzArrLabel[i]);
        add(new JLabel(" "));
    }
    add(period);
    add(new JLabel(" "));
    for (int i = 4; i < 7; i++) {
        add(hzArrLabel[i]);
        add(new JLabel(" "));
    }
    add(space);
    for (int i = 7; i < hzArrLabel.length; i++) {
        add(hzArrLabel[i]);
        add(new JLabel(" "));
    }
    add(new JLabel("  "));
    add(mhzLabel);
    add(new JLabel("    "));
    add(dial);

    msec = 0;
    psec = msec;
  }

  /**
   * Only the first matching pattern is used, because the break after the switch leaves the loop. A
   * line that matches none changes nothing. Memory lines carry the frequency in group 5, after the
   * bank, channel and two flags.
   */
  public void recvmsg(String msg) {
    for (int i = 0; i < Defines.rxPat.length; i++) {
      Matcher mat = Defines.rxPat[i].matcher(msg);
      if (!mat.lookingAt()) {
        continue;
      }
      switch (i) {
      case 0: // VFO
        vfoLabel.setText("VFO-"+mat.group(1)+"   ");
        Defines.lastVFO = mat.group(1).charAt(0);
        parseRXfreq(mat.group(2));
        Defines.recv = Defines.RECV.VFO;
        break;
      case 1: // SRCH
        vfoLabel.setText("Bk"+mat.group(1));
        parseRXfreq(mat.group(2));
        Defines.recv = Defines.RECV.SRCH;
        break;
      case 2: // MEM
        vfoLabel.setText("Bk"+mat.group(1)+"Ch"+mat.group(2));
        parseRXfreq(mat.group(5));
        Defines.recv = Defines.RECV.MEMR;
        break;
      case 3: // MEM w/Scan
        vfoLabel.setText("Bk"+mat.group(1)+"Ch"+mat.group(2));
        parseRXfreq(mat.group(5));
        Defines.recv = Defines.RECV.MEMS;
        break;
      }
      break;
    }
  }

  public void beEnable(boolean stat) {
    vfoLabel.setEnabled(stat); 
    for (int i = 0; i < hzArrLabel.length; i++) {
      hzArrLabel[i].setEnabled(stat); 
    }
    mhzLabel.setEnabled(stat); 
    period.setEnabled(stat); 
    space.setEnabled(stat); 
    dial.setEnabled(stat); 
  }

  private static void parseRXfreq(String rcvstr) {
    // The captured frequency is exactly eleven characters (dddd.dddddd), which updateFreqDisp
    // spreads over the ten digits.
    FreqDispLabel.updateFreqDisp(rcvstr.substring(0, 11).toCharArray());
  }

  void freqUp() {
    date = new Date();
    msec = date.getTime();
    // Presses closer than 250 ms apart are ignored. A press is also skipped while remainSCom has
    // reached SCOMLIM, though psec still advances.
    if (msec - psec > 250) {
      if (Defines.remainSCom < Defines.SCOMLIM) {
        Defines.remainSCom = arl.writeCom("ZJ");
        Defines.remainSCom = arl.writeCom("IF");
      }
      psec = msec;
    }
  }

  void freqDown() {
    date = new Date();
    msec = date.getTime();
    if (msec - psec > 250) {
      if (Defines.remainSCom < Defines.SCOMLIM) {
        Defines.remainSCom = arl.writeCom("ZK");
        Defines.remainSCom = arl.writeCom("IF");
      }
      psec = msec;
    }
  }

  /**
   * Called with the MHz text from the digit labels. It sends the frequency followed by MD, AT, AN
   * and IF, without the time or limit checks of freqUp.
   */
  void setFreq(String freqStr) {
    Defines.remainSCom = arl.writeCom("RF" + freqStr);
    Defines.remainSCom = arl.writeCom("MD");
    Defines.remainSCom = arl.writeCom("AT");
    Defines.remainSCom = arl.writeCom("AN");
    Defines.remainSCom = arl.writeCom("IF");
  }
}
