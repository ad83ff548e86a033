/*
 * Shows the receiver's current mode and IF bandwidth in two bold labels and lets the user change
 * either from a popup menu. recvmsg splits strings that start like a status reply into tokens,
 * passing AU tokens to isAutoMode and MD tokens to parseMode, and hands IF0 replies to parseIfbw.
 * Plain-mode choices and every bandwidth choice are followed by a bare "IF", so the bandwidth
 * label is refreshed from the next IF reply. The inner panels MPnl and IPnl create the labels,
 * popups and listeners, so they must be built in the constructor before recvmsg or beEnable use
 * them.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ModePnl extends JPanel implements RcvMsg {

  ARL2300 arl;
  private JPanel modePnl;
  private JPanel ifbwPnl;
  JLabel modeLabel;
  JLabel ifbwLabel;
  // modeのうちAUTOモードがonかoffか
  private boolean autoMode = false;
  // 過去のAUTOモードが1だったか0だったか
  private boolean prevAuto = false;
  /**
   * Last mode code shown; -1 means none, so the next MD token always redraws.
   */
  private int prevMode = -1;
  JMenuBar modeMenu;
  JMenuBar ifbwMenu;
  JPopupMenu modePopup;
  JPopupMenu ifbwPopup;
  /**
   * Indices 0–11 send MD21, MD22 and MD24–MD33, index 12 sends AU1, and 13–18 send MD00 and
   * MD02–MD06.
   */
  final String[] modeMenuStr = {"WFM1(100k)", "WFM2(200k)", "NFM(15k)", "SFM(6k)", "WAM(15k)", "AM(6k)", "NAM(3k)", "SAM(6k)", "USB(3k)", "LSB(3k)", "CW1(500)", "CW2(200)",
    "AUTO", "FM", "AM", "SAM", "USB", "LSB", "CW"};
  JMenuItem[] modeMenuItem = new JMenuItem[modeMenuStr.length];
  MouseListener modePopLsn;
  MouseListener ifbwPopLsn;
  /**
   * Index i is sent as IF0 plus i and lines up with parseIfbw's table, so "6k" at index 4 sends
   * IF04 and shows IFBW6kHz.
   */
  final String[] ifbwMenuStr = {"200", "500", "1k", "3k", "6k", "15k", "30k", "100k", "200k"};
  JMenuItem[] ifbwMenuItem = new JMenuItem[ifbwMenuStr.length];
  /**
   * Matches IF00 to IF09 at the start of the string; only the fourth character is used.
   */
  private Pattern ifBwPat = Pattern.compile("^IF0\\d");   // 200Hz-200kHzまで

  public ModePnl(ARL2300 larl) {
    super();
    this.setLayout(new FlowLayout(FlowLayout.RIGHT, 30, 0));
    this.arl = larl;
    modePnl = new MPnl();
    ifbwPnl = new IPnl();
    this.add(modePnl);
    this.add(ifbwPnl);

  }

  @Override
  public void recvmsg(String str) {
    // Every rxPat that matches the start tokenizes the whole string again; repeated MD tokens are
    // then skipped by the prevMode check.
    for (int i = 0; i < Defines.rxPat.length; i++) {
      Matcher mat = Defines.rxPat[i].matcher(str);
      if (mat.lookingAt()) {
        StringTokenizer st = new StringTokenizer(str);
        while (st.hasMoreTokens()) {
          String sts = st.nextToken();
          if (sts.matches("^AU[01]")) {
            isAutoMode(sts);
          }
          if (sts.matches("^MD\\d{2}")) {
            parseMode(sts);
          }
        }
      }
    }
    // Checked separately, so one string can update both the mode and the bandwidth label.
    Matcher mat = ifBwPat.matcher(str);
    if (mat.lookingAt()) {
      parseIfbw(mat.group(0));
    }
  }

  @Override
  public void beEnable(boolean stat) {
    modeLabel.setEnabled(stat);
    ifbwLabel.setEnabled(stat);
    // The panels themselves get the click listeners only here, so the popups open only while
    // enabled.
    if (stat) {
      modePnl.addMouseListener(modePopLsn);
      ifbwPnl.addMouseListener(ifbwPopLsn);
    } else {
      modePnl.removeMouseListener(modePopLsn);
      ifbwPnl.removeMouseListener(ifbwPopLsn);

    }
  }

  // rcvstrがRx System Statusのauto modebit を含むものかどうか
  void isAutoMode(String rcvstr) {
    // Only a change of the auto bit acts; resetting prevMode makes the next MD token redraw, which
    // adds or drops the [AUTO] suffix.
    if (rcvstr.equals("AU0")) {
      if (prevAuto) {
        autoMode = false;
        prevAuto = false;
        prevMode = -1;  // サンプルが出ないとmode表示されないのでリセットする。
      }
    } else if (rcvstr.equals("AU1")) {
      if (!prevAuto) {
        autoMode = true;
        prevAuto = true;
        prevMode = -1;  // サンプルが出ないとmode表示されないのでリセットする。
      }
    }
  }

  // モード表示
  void parseMode(String rcvstr) {
    // The token already matched MD plus two digits, so characters 2–3 are the mode code, e.g.
    // "MD24" gives 24.
    int md = 0;
    try {
      md = Integer.parseInt(rcvstr.substring(2, 4));
    } catch (NumberFormatException ex) {
    }
    // prevMode is stored before the switch, so a repeated code leaves the label as it is, suffix
    // included.
    if (prevMode == md) {
      return;
    }
    prevMode = md;
    switch (md) {
      // Codes 0–6 set only the mode name and write "IF", so the bandwidth label is filled from the
      // IF reply.
      case 0:
        modeLabel.setText("FM");
        Defines.remainSCom = arl.writeCom("IF");
        break;
      case 1:
        modeLabel.setText("WFM");
        Defines.remainSCom = arl.writeCom("IF");
        break;
      case 2:
        modeLabel.setText("AM");
        Defines.remainSCom = arl.writeCom("IF");
        break;
      case 3:
        modeLabel.setText("SAM");
        Defines.remainSCom = arl.writeCom("IF");
        break;
      case 4:
        modeLabel.setText("USB");
        Defines.remainSCom = arl.writeCom("IF");
        break;
      case 5:
        modeLabel.setText("LSB");
        Defines.remainSCom = arl.writeCom("IF");
        break;
      case 6:
        modeLabel.setText("CW");
        Defines.remainSCom = arl.writeCom("IF");
        break;
      // Codes 21–33 carry the bandwidth, so both labels are set with no further request; 23, which
      // no menu item sends, shows as WFM at 200 kHz.
      case 21:    // WFM=IFBW100kHz
        modeLabel.setText("WFM");
        ifbwLabel.setText("IFBW100kHz");
        break;
      case 22:    // WFM=IFBW200kHz
      case 23:
        modeLabel.setText("WFM");
        ifbwLabel.setText("IFBW200kHz");
        break;
      case 24:    // NFM=IFBW15kHz
        modeLabel.setText("NFM");
        ifbwLabel.setText("IFBW15kHz");
        break;
      case 25:    // SFM=IFBW6kHz
        modeLabel.setText("SFM");
        ifbwLabel.setText("IFBW6kHz");
        break;
      case 26:    // WAM=IFBW15kHz
        modeLabel.setText("WAM");
        ifbwLabel.setText("IFBW15kHz");
        break;
      case 27:    // AM=IFBW6kHz
        modeLabel.setText("AM");
        ifbwLabel.setText("IFBW6kHz");
        break;
      case 28:    // NAM=IFBW3kHz
        modeLabel.setText("NAM");
        ifbwLabel.setText("IFBW3kHz");
        break;
      case 29:    // SAM=IFBW6kHz
        modeLabel.setText("SAM");
        ifbwLabel.setText("IFBW6kHz");
        break;
      case 30:    // USB=IFBW3kHz
        modeLabel.setText("USB");
        ifbwLabel.setText("IFBW3kHz");
        break;
      case 31:    // LSB=IFBW3kHz
        modeLabel.setText("LSB");
        ifbwLabel.setText("IFBW3kHz");
        break;
      case 32:    // CW1=IFBW500Hz
        modeLabel.setText("CW");
        ifbwLabel.setText("IFBW500Hz");
        break;
      case 33:    // CW2=IFBW200Hz
        modeLabel.setText("CW");
        ifbwLabel.setText("IFBW200Hz");
        break;
      default:    // 存在しないはずのモードだが、安定動作の為にエラー対策する。
        // Writes MD27 and shows AM at 6 kHz at once, without waiting for a reply.
        Defines.remainSCom = arl.writeCom("MD27");
        modeLabel.setText("AM");
        ifbwLabel.setText("IFBW6kHz");
        break;
    }
    // Example: with auto on, "MD30" shows "USB[AUTO]" and IFBW3kHz.
    if (autoMode) {
      modeLabel.setText(modeLabel.getText() + "[AUTO]");
    }
  }

  // IFBW表示
  void parseIfbw(String str) {
    // Subtracting '0' turns the digit character into its value, so "IF07" gives 7 and IFBW100kHz;
    // "IF09" falls to the default plain "IFBW".
    int i = str.charAt(3) - '0';

    switch (i) {
      case 0:
        ifbwLabel.setText("IFBW200Hz");
        break;
      case 1:
        ifbwLabel.setText("IFBW500Hz");
        break;
      case 2:
        ifbwLabel.setText("IFBW1kHz");
        break;
      case 3:
        ifbwLabel.setText("IFBW3kHz");
        break;
      case 4:
        ifbwLabel.setText("IFBW6kHz");
        break;
      case 5:
        ifbwLabel.setText("IFBW15kHz");
        break;
      case 6:
        ifbwLabel.setText("IFBW30kHz");
        break;
      case 7:
        ifbwLabel.setText("IFBW100kHz");
        break;
      case 8:
        ifbwLabel.setText("IFBW200kHz");
        break;
      default:
        ifbwLabel.setText("IFBW");
        break;
    }
  }

  /**
   * Builds the mode label and popup; actionPerformed finds the clicked item's index by comparing
   * it with each stored item.
   */
  class MPnl extends JPanel implements ActionListener {

    MPnl() {
      super();
      modeLabel = new JLabel("MODE");
      modeLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
      this.add(modeLabel);
      modeMenu = new JMenuBar();
      modePopup = new JPopupMenu();
      for (int i = 0; i < modeMenuStr.length; i++) {
        modeMenuItem[i] = new JMenuItem(modeMenuStr[i]);
        modeMenuItem[i].addActionListener(this);
        modePopup.add(modeMenuItem[i]);
      }

      modePopLsn = new MPopupListener();
      modeMenu.addMouseListener(modePopLsn);
      setToolTipText("Click to MODE selection.");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      JMenuItem src = (JMenuItem) e.getSource();
      for (int i = 0; i < modeMenuStr.length; i++) {
        if (src.equals(modeMenuItem[i])) {
          // Indices 0–1 add 21 (MD21, MD22); 2–11 add 22, skipping 23, so "NFM(15k)" at 2 sends
          // MD24; 12 sends AU1; 13 sends MD00; 14–18 subtract 12, skipping 01, so "LSB" at 17
          // sends MD05.
          switch (i) {
            case 0:
            case 1:
              Defines.remainSCom = arl.writeCom("MD" + (i + 21));
              break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
              Defines.remainSCom = arl.writeCom("MD" + (i + 22));
              break;
            case 12:  // AUTOをon
              Defines.remainSCom = arl.writeCom("AU1");
              break;
            case 13:  // FM/WFMをon
              // Only the plain modes from index 13 on follow with an IF request.
              Defines.remainSCom = arl.writeCom("MD0" + (i - 13));
              Defines.remainSCom = arl.writeCom("IF");
              break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
              Defines.remainSCom = arl.writeCom("MD0" + (i - 12));
              Defines.remainSCom = arl.writeCom("IF");
              break;
          }
          // Stops at the first item that matches.
          break;
        }
      }
    }
  }

  class MPopupListener extends MouseAdapter {

    @Override
    public void mouseClicked(MouseEvent e) {
      // getButton reports which button was pressed; only the left button opens the popup, at the
      // click point.
      int modifiers = e.getButton();
      int X = e.getX();
      int Y = e.getY();

      switch (modifiers) {
        case MouseEvent.BUTTON1:
          modePopup.show(e.getComponent(), X, Y);

          break;
        case MouseEvent.BUTTON2:
          break;
        default:
          break;
      }
    }
  }

  /**
   * Mirrors MPnl for the IF bandwidth label and its popup.
   */
  class IPnl extends JPanel implements ActionListener {

    IPnl() {
      super();
      ifbwLabel = new JLabel("IFBW");
      ifbwLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
      this.add(ifbwLabel);
      ifbwMenu = new JMenuBar();
      ifbwPopup = new JPopupMenu();
      for (int i = 0; i < ifbwMenuStr.length; i++) {
        ifbwMenuItem[i] = new JMenuItem(ifbwMenuStr[i]);
        ifbwMenuItem[i].addActionListener(this);
        ifbwPopup.add(ifbwMenuItem[i]);
      }
      ifbwPopLsn = new IPopupListener();
      ifbwMenu.addMouseListener(ifbwPopLsn);
      setToolTipText("Click to IFBW selection.");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      JMenuItem src = (JMenuItem) e.getSource();
      for (int i = 0; i < ifbwMenuStr.length; i++) {
        if (src.equals(ifbwMenuItem[i])) {
          Defines.remainSCom = arl.writeCom("IF0" + i);
          break;
        }
      }
      // Sent after every selection so the IF reply redraws the bandwidth label through recvmsg.
      Defines.remainSCom = arl.writeCom("IF");
    }
  }

  class IPopupListener extends MouseAdapter {

    @Override
    public void mouseClicked(MouseEvent e) {
      int modifiers = e.getButton();
      int X = e.getX();
      int Y = e.getY();

      // Only the left button opens the bandwidth popup, at the click point.
      switch (modifiers) {
        case MouseEvent.BUTTON1:
          ifbwPopup.show(e.getComponent(), X, Y);

          break;
        case MouseEvent.BUTTON2:
          break;
        default:
          break;
      }
    }
  }
}
