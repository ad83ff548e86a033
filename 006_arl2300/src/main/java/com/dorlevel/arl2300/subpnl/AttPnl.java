/*
 * Shows the receiver's attenuator state as a label and lets the user change it from a popup menu.
 * Incoming text reaches recvmsg, which picks out AT0 or AT1 tokens and relabels the panel. A menu
 * choice sends AT0 or AT1 through arl.writeCom and stores the result in Defines.remainSCom. The
 * popup opens only on a left click, and only while beEnable(true) has attached the listener to the
 * panel.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class AttPnl extends JPanel implements ActionListener, RcvMsg {
  private ARL2300 arl;
  private JLabel attLabel;
  private JMenuBar menu;
  JPopupMenu popup;
  private final String[] menuStr = {"ATT OFF", "ATT ON"};
  private JMenuItem[] menuItem = new JMenuItem[menuStr.length];
  private MouseListener popLsn;
  /**
   * Starts empty so the first AT token received always sets the label; later tokens change it only
   * when the digit differs.
   */
  private String prevAtt = "";

  public AttPnl(ARL2300 larl){
    arl = larl;
    attLabel = new JLabel("ATT");
    attLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
    add(attLabel);
    menu = new JMenuBar();
    popup = new JPopupMenu();
    for(int i = 0;i < menuStr.length;i++){
      menuItem[i] = new JMenuItem(menuStr[i]);
      menuItem[i].addActionListener(this);
      popup.add(menuItem[i]);
    }
    popLsn = new PopupListener();
    menu.addMouseListener(popLsn);
    setToolTipText("Click to Attenuator setting.");
  }
  public void recvmsg(String str){
    StringTokenizer st = new StringTokenizer(str);
    while(st.hasMoreTokens()){
      String sts = st.nextToken();
      // String.matches needs the whole token to match, so only exactly AT0 or AT1 is parsed; AT01
      // or ATT is skipped.
      if(sts.matches("^AT[01]")) parseAtt(sts);
    }
  }
  /**
   * Enabling attaches the popup listener to the panel, and disabling removes it, so clicks do
   * nothing while disabled.
   */
  public void beEnable(boolean stat){
    attLabel.setEnabled(stat);
    if(stat) addMouseListener(popLsn);
    else removeMouseListener(popLsn);
  }
  void parseAtt(String ss){
    String curAtt = ss.substring(2,3);
    // Returns early when the digit is unchanged, so repeated AT1 replies do not reset the label.
    if(prevAtt.equals(curAtt)) return;
    prevAtt = ss.substring(2,3);
    // The digit picks the menu text: '1' - '0' = 1 gives menuStr[1], "ATT ON".
    int i = ss.charAt(2) - '0';
    attLabel.setText(menuStr[i]);
  }
  public void actionPerformed(ActionEvent e){
    JMenuItem src = (JMenuItem)e.getSource();
    for(int i = 0;i < menuStr.length;i++){
      if(src.equals(menuItem[i])){
        // The item's index is the digit sent, so choosing "ATT ON" (index 1) writes "AT1".
        Defines.remainSCom = arl.writeCom("AT"+i);
        // In scope mode a bare "AT" is written right after the setting.
        if(Defines.isScopeMode) Defines.remainSCom = arl.writeCom("AT");
        break;
      }
    }
  }
  /**
   * Only BUTTON1 clicks open the popup, placed at the click point within the clicked component.
   */
  class PopupListener extends MouseAdapter {
    public void mouseClicked(MouseEvent e){
      switch(e.getButton()){
      case MouseEvent.BUTTON1:
        popup.show(e.getComponent(), e.getX(), e.getY());
        break;
      }
    }
  }
}
