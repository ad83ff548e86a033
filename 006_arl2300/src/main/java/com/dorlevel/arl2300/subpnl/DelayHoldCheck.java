/*
 * A delay HOLD box. Its first matching reply sets its state, and checking it sends DDFF and
 * disables the delay control. Unchecking sends the delay value scaled by ten.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LxCheckBox;

class DelayHoldCheck extends LxCheckBox {
  private OptionFrame frm;

  public DelayHoldCheck(OptionFrame lfrm, ARL2300 larl){
    super("HOLD", larl);
    arl = larl;
    frm = lfrm;
    setEnabled(true);
  }
  public void recvmsg(String str){
    String lstr = str.trim();
    if((! comm.isEmpty()) && (! firstContacted) && (lstr.indexOf(comm) == 0) && (lstr.length() > 2)){
      // When the first "FF" in the reply starts at index 2, hold is on and the delay control is
      // disabled.
      if(lstr.indexOf("FF") == 2){
        setSelected(true);
        frm.delay.setEnabled(false);
      }
      else{
        setSelected(false);
        frm.delay.setEnabled(true);
      }
      firstContacted = true;
      setEnabled(true);
    }
  }
  public void checked(){
    if ((! comm.isEmpty())){
      Defines.remainSCom = arl.writeCom("DDFF");
      frm.delay.setEnabled(false);
    }
  }
  public void unchecked(){
    if ((! comm.isEmpty())){
      frm.delay.setEnabled(true);
      // The delay value is cast to Double, multiplied by 10 and truncated: 2.5 sends "DD25".
      String val = String.valueOf((int)(((Double)frm.delay.getValue()).doubleValue()*10.0));
      Defines.remainSCom = arl.writeCom("DD"+val);
    }
  }
}
