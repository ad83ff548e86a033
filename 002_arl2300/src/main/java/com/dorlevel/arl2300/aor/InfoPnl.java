/*
 * Input and status row: a field and MHz button for typing a frequency, the step choice, a busy
 * indicator, and a signal meter from -127 to 0 dB. Reply lines that match a Defines.rxPat pattern
 * decide whether direct entry is allowed and which step is shown. Other lines are searched for an
 * LM level token, which drives the meter and the busy label.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.LTextField;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.regex.Matcher;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class InfoPnl extends JPanel implements RcvMsg {

  ARL2300 arl;
  private StepFreqChoice stepfreq;
  private JLabel busyInd;
  private JProgressBar smeter;
  private boolean isFocused;
 
  /**
   * Enter and the MHz button behave the same way. Non-blank text is sent as RF plus the text,
   * followed by IF, and the field is cleared either way.
   */
  LTextField freq = new LTextField() {
      public void keypress() {
        String fstr = freq.getText().trim();
        if (fstr.length() > 0) {
          Defines.remainSCom = arl.writeCom("RF"+fstr);
          Defines.remainSCom = arl.writeCom("IF");
        }
        freq.setText("");
      }
    };

  private LButton mhz =  new LButton("MHz", "com/dorlevel/arl2300/img/mhz.png") {
      public void clicked(ActionEvent ev) {
        String fstr = freq.getText().trim();
        if (fstr.length() > 0) {
          Defines.remainSCom = arl.writeCom("RF"+fstr);
          Defines.remainSCom = arl.writeCom("IF");
        }
        freq.setText("");
      }
    };

  InfoPnl (ARL2300 arl) {
    setLayout(new FlowLayout());
    this.arl = arl;
    add(new JLabel("Freq."));
    freq.setFont(new Font("SansSerif", Font.BOLD, 18));
    add(freq);
    add(mhz);
    mhz.setMargin(new Insets(2, 1, 2, 4));
    add(new JLabel("  "));
    stepfreq = new StepFreqChoice(this);
    add(new JLabel("STEP[kHz]"));
    add(stepfreq);
    add(new JLabel("  "));
    busyInd = new JLabel("BUSY ");
    busyInd.setEnabled(false);
    add(busyInd);
    int s = -127;
    smeter
      = new JProgressBar(JProgressBar.HORIZONTAL,s,0);
    smeter.setValue(s);
    smeter.setString(s+"dB");
    smeter.setStringPainted(true);
    add(smeter);
    isFocused = false;
  }

  public void recvmsg(String msg) {  
    for (int i = 0; i < Defines.rxPat.length; i++) {
      Matcher mat = Defines.rxPat[i].matcher(msg);
      if (!mat.lookingAt()) {
        continue;
      }
      // Direct frequency entry is enabled only while the receiver reports VFO mode; search and
      // memory lines disable it.
      if (i == 0) {
        freq.setEnabled(true);
        mhz.setEnabled(true);
        stepfreq.setEnabled(true);
       
      } else {
        freq.setEnabled(false);
        mhz.setEnabled(false);
        stepfreq.setEnabled(false);
      }
      String[] stt = msg.split("\\s");
      for (int j = 0; j < stt.length; j++) {
        // While isFocused is true, the shown step is left unchanged.
        if (stt[j].matches("^ST\\d\\d\\d\\.\\d\\d\\d\\+?") && !isFocused) {
          parseFreqStep(stt[j]);
          break;
        }
      }
      // Matched lines return here, so the LM meter is read only from lines that match no rxPat
      // pattern.
      return;
    }
    String[] stu = msg.split("\\s");
    for (int j = 0; j < stu.length; j++) {
      if (stu[j].matches("^LM[0-1][0-9][0-9].*")) {
        smupdate(stu[j]);
        break;
      }
    }
  }

  public void beEnable(boolean stat) {
    busyInd.setEnabled(stat);
    stepfreq.setEnabled(stat);
    freq.setEnabled(stat);
    mhz.setEnabled(stat);
  }
  
  void setStep(String step) {
    Defines.remainSCom = arl.writeCom("ST"+step);
  }

  /**
   * LM085 gives -85 dB from the three digits after LM. The bar's range holds values below -127 at
   * its minimum, while the text shows the parsed number. A token longer than seven characters
   * turns the busy label on.
   */
  void smupdate(String rcvstr) {
    Integer lvl = -127;
    try {
      lvl = -1*Integer.parseInt(rcvstr.substring(2, 5));
    } catch (NumberFormatException e) {}
    smeter.setValue(lvl);
    smeter.setString(lvl+"dB");
    if (rcvstr.length() > 7) busyInd.setEnabled(true);
    else busyInd.setEnabled(false);
  }

  /**
   * ST012.500 gives 12.5. The item listener is removed during select, so this programmatic
   * selection is not handled as a user change.
   */
  void parseFreqStep(String rcvstr) {
    Double step = Double.parseDouble(rcvstr.substring(2, 9));
    stepfreq.removeItemListener(stepfreq);
    stepfreq.select(stepFreqSelect(step));
    stepfreq.addItemListener(stepfreq);
  }

  /**
   * An exact match is by Double.toString, so 12.5 selects "12.5". Otherwise the first larger entry
   * is used, so 7.0 gives "8.33". A step above 500 sends ST10.0 to the receiver and selects
   * "10.0".
   */
  String stepFreqSelect(Double step) {
    for (int i = 0; i < Defines.steplist.length; i++) {
      if (Defines.steplist[i].equals(step.toString())) {
        return Defines.steplist[i];
      }
    }
    for (int i = 0; i < Defines.steplist.length; i++) {
      if (step < Double.parseDouble(Defines.steplist[i])) {
        return Defines.steplist[i];
      }
    }
    Defines.remainSCom = arl.writeCom("ST10.0");
    return "10.0";
  }

  void setFocused(boolean stat) {
    isFocused = stat;
  }
}
