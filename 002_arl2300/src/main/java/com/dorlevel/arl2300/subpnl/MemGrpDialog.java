/*
 * Modal dialog that reads and edits one scan group's settings: group number, delay, pause and
 * which of 40 banks are linked. Replies reach recvmsg, which tries two fixed reply layouts and
 * hands any match to parserMemGrp to fill the spinners and bank boxes. The layout that matched
 * also sets is5001D, which decides the shape of the command the Set button writes and how
 * groupNumChange asks for a group. Picking a group clears the boxes before asking, because
 * bankLinkParser only ever ticks boxes.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.LxSpinner;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class MemGrpDialog extends JDialog implements RcvMsg {

  ARL2300 arl;
  /**
   * Lets only the first parsed reply after opening choose the group in grpchoice; Close clears it
   * so the next opening takes the group from the receiver again.
   */
  boolean firstContacted = false;
  /**
   * Set by recvmsg from whichever layout matched last; it decides whether Set adds an ML field and
   * which request groupNumChange sends.
   */
  boolean is5001D = false;
  JDialog self;
  MGrpChoice grpchoice;
  private LButton setBtn = new LButton("Set", "com/dorlevel/arl2300/img/enter.png") {
    @Override
    public void clicked(ActionEvent ev) {
      // Selected bank indices are joined as two-digit pairs, so ticking banks 1 and 5 gives
      // "0105".
      StringBuilder bnklnk = new StringBuilder("");
      StringBuilder dl = new StringBuilder(String.format("%.1f", delay.getValue()));
      StringBuilder mls = new StringBuilder("");

      for (int i = 0; i < banks.length; i++) {
        if (banks[i].isSelected()) {
          bnklnk.append(String.format("%02d", i));
        }
      }

      // On the empty builder, replace(0, 4, ...) simply inserts the text, so the longer layout
      // gets ML1 when any bank is ticked and ML0 otherwise, while delete leaves mls empty for the
      // short layout.
      if (is5001D) {
        if (bnklnk.length() > 0) {
          mls.replace(0, 4, "ML1 ");
        } else {
          mls.replace(0, 4, "ML0 ");
        }
      } else {
        mls.delete(0, 4);
      }
      // Drops the separator, so a delay of 2.5 formatted as "2.5" becomes "25", the two-digit DL
      // form that parserMemGrp reads back.
      dl.deleteCharAt(1);
      // Example: group 03, delay 2.5, pause 5, banks 1 and 5 in the short layout write "MG03 DL25
      // FR05 BK0105".
      Defines.remainSCom = arl.writeCom("MG" + grpchoice.getSelectedItem() + " "
              + "DL" + dl + " "
              + "FR" + String.format("%02d", pause.getValue()) + " "
              + mls + "BK" + bnklnk);
    }
  };
  private LButton closeBtn = new LButton("Close", "com/dorlevel/arl2300/img/exit.png") {
    @Override
    public void clicked(ActionEvent ev) {
      firstContacted = false;
      self.setVisible(false);
    }
  };
  LxSpinner pause;
  LxSpinner delay;
  /**
   * Index equals the bank number shown as two digits, laid out in a 4 by 10 grid.
   */
  JCheckBox[] banks = new JCheckBox[40];
  /**
   * Short layout: group 00–19, two delay digits, pause 00–69, then bank pairs; the trailing space
   * must be present.
   */
  private final Pattern mgRegex23 = Pattern.compile(
          "^MG([0-1]\\d) DL(\\d{2}) FR([0-6]\\d) BK(\\d*) ");
  /**
   * Longer layout also holds XB, XA, XM and ML fields that are matched but not captured, so both
   * patterns expose the same four groups.
   */
  private final Pattern mgRegex5k = Pattern.compile(
          "^MG([0-1]\\d) DL(\\d{2}) XB\\d{3} XA\\d{3} FR([0-6]\\d) XM[0-9F]{2} ML\\d BK(\\d*) ");

  /**
   * public 生成
   *
   * @param lmemr
   * @param larl
   */
  public MemGrpDialog(MemrPnl lmemr, ARL2300 larl) {
    super(lmemr, "Scan Group", true);
    arl = larl;
    pause = new LxSpinner(0, 0, 60, 1, arl);
    delay = new LxSpinner(2.0, 0.1, 9.9, 0.1, arl);
    self = this;

    this.setSize(500, 250);
    this.setResizable(false);
    // Opens 50 pixels right of and below the owning panel's position.
    this.setLocation(lmemr.getX() + 50, lmemr.getY() + 50);
    this.setLayout(new BorderLayout());

    JPanel npnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
    JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
    btnPnl.setBorder(new TitledBorder("Scan group settings"));
    btnPnl.add(new JLabel("Group No."));
    grpchoice = new MGrpChoice(this);
    btnPnl.add(grpchoice);
    btnPnl.add(setBtn);
    btnPnl.add(closeBtn);
    npnl.add(btnPnl);
    this.add(npnl, BorderLayout.NORTH);

    JPanel cpnl = new JPanel();
    cpnl.setBorder(new TitledBorder("Bank link"));
    cpnl.setLayout(new GridLayout(4, 10));

    for (int i = 0; i < banks.length; i++) {
      String bk = String.format("%02d", i);
      banks[i] = new JCheckBox(bk);
      cpnl.add(banks[i]);
    }

    this.add(cpnl, BorderLayout.CENTER);
    JPanel spnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
    spnl.add(new JLabel("Pause[sec]"));
    spnl.add(pause);
    spnl.add(new JLabel("Delay[sec]"));
    spnl.add(delay);
    this.add(spnl, BorderLayout.SOUTH);
  }

  /**
   * Bank link の文字列を解析して、該当bankを選択する。
   *
   * @param str bankのリンク先 例：00010203040506070809
   */
  private void bankLinkParser(String str) {
    int len = str.length();

    // Pairs are read left to right and the halving drops an odd trailing digit; each pair must be
    // 00–39 to index banks, e.g. "0105" ticks banks 1 and 5.
    if (len >= 2) {  // 利用可能なバンク数を含むかどうかのテスト
      len /= 2;
      for (int i = 0; i < len; i++) {
        int num = Integer.parseInt(str.substring(2 * i, 2 * (i + 1)));
        banks[num].setSelected(true);
      }
    }
  }

  /**
   * Clears every bank box and disables all of them for group "00", then asks for that group: the
   * longer layout sends "MG" plus the number, the other sends it with " !" and, 50 ms later, a
   * bare "MG"; replies come back through recvmsg.
   */
  void groupNumChange(String gNum) {
    for (int i = 0; i < banks.length; i++) {
      banks[i].setSelected(false);
      if (gNum.equals("00")) {
        banks[i].setEnabled(false);
      } else {
        banks[i].setEnabled(true);
      }
    }
    if (is5001D) {
      Defines.remainSCom = arl.writeCom("MG" + gNum);
    } else {
      Defines.remainSCom = arl.writeCom("MG" + gNum + " !");
      try {
        Thread.sleep(50);
      } catch (InterruptedException ex) {
      }

      Defines.remainSCom = arl.writeCom("MG");
    }
  }

  private void parserMemGrp(Matcher rxMat) {

    if (!firstContacted) {    // はじめての表示のときはgrpChoice select
      grpchoice.select(rxMat.group(1));
      if (rxMat.group(1).equals("00")) { // MG00の時はAll OFFで
        for (int i = 0; i < banks.length; i++) {
          banks[i].setEnabled(false);
        }
      }
      firstContacted = true;
    }

    // The two DL digits are rejoined with a point, so "25" sets the delay spinner to 2.5.
    delay.setValue(Double.parseDouble(
            rxMat.group(2).charAt(0) + "." + rxMat.group(2).charAt(1)));
    pause.setValue(Integer.parseInt(rxMat.group(3)));
    bankLinkParser(rxMat.group(4));
  }

  @Override
  public void recvmsg(String str) {
    // lookingAt anchors only at the start, so trailing text is allowed; the layouts differ right
    // after the DL field, so at most one can match a given string.
    Matcher rxMat = mgRegex23.matcher(str);

    if (rxMat.lookingAt()) {
      is5001D = false;
      parserMemGrp(rxMat);
    }

    rxMat = mgRegex5k.matcher(str);
    if (rxMat.lookingAt()) {
      is5001D = true;
      parserMemGrp(rxMat);
    }
  }

  @Override
  public void beEnable(boolean stat) {
  }
}
