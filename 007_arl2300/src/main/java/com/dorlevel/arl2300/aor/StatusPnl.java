/*
 * Builds a status bar with a left status text field, a centred recording-time field and right-hand
 * buttons that reset the window size or open the digital and receiver option dialogs. Received
 * messages are passed on to both dialogs. beEnable switches the buttons, and on disable it also
 * switches off the dialogs. A popup menu built by makePopupMenu offers audio delay times and UDP
 * lengths, and actionPerformed pushes each choice into UDPclient's static settings. The
 * constructor registers the panel with intcom so that commands arrive at rcvcom.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.UDPclient;
import com.dorlevel.arl2300.subpnl.DOptionFrame;
import com.dorlevel.arl2300.subpnl.DigiFunc;
import com.dorlevel.arl2300.subpnl.OptionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * ステータス表示
 */

class StatusPnl extends JPanel implements ActionListener,RcvMsg,RcvCom,DigiFunc
{
  // 2個のフィールド
  private StatusField status,recStatus;

  ARL2300 arl;

  /**
   * Submenu titles: index 0 holds the delay times and index 1 the UDP lengths, matching how
   * makePopupMenu fills confItem.
   */
  final String [] confMenu = 
    {"Audio Delay time[sec]","UDP length"};

  /**
   * UDP length choices, passed as strings to UDPclient.setAudioBufSize, including the non-numeric
   * "AUTO".
   */
  private final String[] udpl = 
    {"AUTO","200","400","600","800","1000",
     "1200", "1400", "1600", "1800", "2000",
    };
  /**
   * Delay times in seconds; each one goes through Integer.parseInt when chosen, so every entry
   * must stay numeric.
   */
  private final String[] btim = {"2","3","4","5","6","8","10"};

  JPopupMenu confPopup;
  private JMenu[] confItem = new JMenu[confMenu.length];
  private JMenuItem []  udplen = new JMenuItem[udpl.length];
  private JMenuItem []  buftim = new JMenuItem[btim.length];


  public StatusPnl(ARL2300 larl)
  {
    arl = larl;

    setLayout(new BorderLayout());

    JPanel left = new JPanel();
    left.setLayout(new FlowLayout(FlowLayout.LEFT));
    status = new StatusField(12);
    left.add(status);
    add(left,BorderLayout.WEST);

    JPanel center = new JPanel();
    center.setLayout(new FlowLayout(FlowLayout.CENTER));
    recStatus=new StatusField(12);
    center.add(recStatus);
    add(center,BorderLayout.CENTER);

    JPanel right = new JPanel();

    // ポップアップの実装
    right.setLayout(new FlowLayout(FlowLayout.RIGHT));
    confPopup = new JPopupMenu();
    makePopupMenu();
    // resetSize, doptBtn and optBtn are field initializers, which run before the constructor body,
    // so they already exist here although they are declared further down.
    right.add(resetSize);
    resetSize.setToolTipText("Reset Window Size");

    doptDlg = new DOptionFrame(arl);
    right.add(doptBtn);
    // The digital options button starts hidden until digiFuncEnable(true) shows it.
    doptBtn.setVisible(false);

    optDlg = new OptionDialog(arl);
    right.add(optBtn);
    
    right.add(new JLabel("    "));

    // 以上
    add(right,BorderLayout.EAST);

   // データとコマンドを受ける登録.
   intcom.add(this);
   
  }

  private LButton resetSize = new LButton("ResetSize","com/dorlevel/arl2300/img/reset_size.png"){
    public void clicked(ActionEvent ev){
      // Restores the main window to 700 by 480 pixels.
      arl.setSize(new Dimension(700,480));
    }
  };

  OptionDialog optDlg;
  DOptionFrame doptDlg;

  private LButton doptBtn = new LButton("Digital options","com/dorlevel/arl2300/img/conf.png"){
    public void clicked(ActionEvent ev){
      doptDlg.beEnable(true);
    }
  };

  private LButton optBtn = new LButton("Receiver options","com/dorlevel/arl2300/img/conf.png"){
    public void clicked(ActionEvent ev){
      optDlg.beEnable(true);
    }
  };

  /**
   * Only the two dialogs receive messages; the status fields change only through writeStat,
   * writeAddStat and writeRecStat.
   */
  public void recvmsg(String msg)
  {
    doptDlg.recvmsg(msg);
    optDlg.recvmsg(msg);
  }


  public void beEnable(boolean stat)
  {
    doptBtn.setEnabled(stat);
    optBtn.setEnabled(stat);

    // Disabling also disables both dialogs, while enabling leaves them closed until a button is
    // clicked.
    if(!stat)
    {
      doptDlg.beEnable(false);
      optDlg.beEnable(false);
    }

  }

  public void rcvcom(String cmd)
  {
    // Matches commands such as "StatusPnl:name:MuteEnable", with group 2 holding "Enable" or
    // "Disable". lookingAt anchors only at the start, so trailing text is accepted.
    Pattern comPat = Pattern.compile("^StatusPnl:([^:]+):Mute((Enable)|(Disable))");
    Matcher mat;

    mat = comPat.matcher(cmd);
    if(mat.lookingAt()==true)
    {
      if(mat.group(2).equals("Enable")==true);
      else if(mat.group(2).equals("Disable")==true);
    }
  }

  // ステータス表示に文字列を出力

  void writeStat(String text)
  {
    // An empty string is shown as a single space instead of clearing the field.
    if(text.length()==0)
      status.setText(" ");
    else
      status.setText(text);
}

  // ステータス表示に文字列を追加
  void writeAddStat(String text)
  {
    // Empty text leaves the field unchanged; other text is appended to what the field already
    // shows.
    if(text.length()==0);
    else
    {
      String estr;

      estr = status.getText();
      status.setText(estr+text);
    }
}

  // 記録時間の表示
  void writeRecStat(String text)
  {
    if(text.length()==0)
      recStatus.setText(" ");
    else
      recStatus.setText(text);
  }


  private void makePopupMenu()
  {
    int i;

    // The submenus are created first because the loops below add items into confItem[0] and
    // confItem[1].
    for(i=0;i<confMenu.length;i++)
    {
      confItem[i] = new JMenu(confMenu[i]);
      confPopup.add(confItem[i]);
    }
    for(i=0;i<btim.length;i++)
    {
      buftim[i] = new JMenuItem(btim[i]);
      confItem[0].add(buftim[i]);
      buftim[i].addActionListener(this);
    }
    for(i=0;i<udpl.length;i++)
    {
      udplen[i] = new JMenuItem(udpl[i]);
      confItem[1].add(udplen[i]);
      udplen[i].addActionListener(this);
    }
  }

  /**
   * Finds the clicked item by searching udplen, then buftim; the index links each item to its
   * string in udpl or btim. For example, clicking the third UDP item (index 2) sends "400".
   */
  public void actionPerformed(ActionEvent e)
  {
    boolean found = false;
    JMenuItem src = (JMenuItem)e.getSource();
    int i;

    for(i=0;i<udplen.length;i++)
    {
      if(src.equals(udplen[i]))
      {
        UDPclient.setAudioBufSize(udpl[i]);
        System.err.println("udplen="+udpl[i]);
        found = true;
        break;
      }
    }

    if(found)
      return;

    for(i=0;i<buftim.length;i++)
    {
      if(src.equals(buftim[i]))
      {
        // Choosing "8" calls setStartTime(8).
        UDPclient.setStartTime(Integer.parseInt(btim[i]));
        System.err.println("buftim="+btim[i]);
        found = true;
        break;
      }
    }

    if(found)
      return;

  }


  public void digiFuncEnable(boolean stat)
  {
    doptBtn.setVisible(stat);
  }
}
