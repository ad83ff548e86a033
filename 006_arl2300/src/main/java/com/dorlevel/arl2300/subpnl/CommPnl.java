/*
 * Pairs two check boxes with two frames, one for options and one for a command terminal. Every
 * received message is passed to the option frame, and to the terminal only while it is open. The
 * frames call back through optionUncheck and termUncheck to clear their boxes.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.local.RcvMsg;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class CommPnl extends JPanel implements RcvMsg {
  /**
   * Set by openTermFrame, so the terminal gets output only while it is open.
   */
  private boolean termOut = false;
  private ARL2300 arl;
  private TermCheck tc;
  private TermFrame tf;
  private OptionCheck oc;
  private OptionFrame of;

  public CommPnl(ARL2300 larl){
    arl = larl;
    setBorder(new TitledBorder("Option/Command"));
    oc = new OptionCheck(this);
    of = new OptionFrame(this, arl);
    tc = new TermCheck(this);
    tf = new TermFrame(this, arl);
    add(oc);
    add(tc);
    tf.setVisible(false);
  }

  public void recvmsg(String str){
    of.recvmsg(str);
    if(termOut) tf.writeTerm(str);
  }

  public void beEnable(boolean stat){ 
    oc.setEnabled(stat); 
    tc.setEnabled(stat); 
  }

  void openOptionFrame(boolean stat){ of.openFrame(stat); }
  void optionUncheck(){ oc.setSelected(false); }
  /**
   * The output flag is set before the frame opens or closes, keeping the flag and the terminal's
   * visibility in step.
   */
  void openTermFrame(boolean stat){ termOut = stat; tf.openFrame(stat); }
  void termUncheck(){ tc.setSelected(false); }
}
