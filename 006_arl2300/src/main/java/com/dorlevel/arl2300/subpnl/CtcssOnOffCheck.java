/*
 * A CTCSS on/off box in the option frame. It stays disabled until the first matching reply sets
 * its state. Turning it on clears and disables the search box and sends the chosen tone; turning
 * it off sends CN000.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LxCheckBox;

class CtcssOnOffCheck extends LxCheckBox {
  private OptionFrame frm;

  public CtcssOnOffCheck(OptionFrame lfrm, ARL2300 larl){
    super("CTCSS", larl);
    arl = larl;
    frm = lfrm;
    setEnabled(false);
  }
  public void recvmsg(String str){
    String lstr = str.trim();
    // Only the first reply that starts with comm and is longer than 2 characters is used;
    // firstContacted then blocks later ones.
    if((! comm.isEmpty()) && (! firstContacted) && (lstr.indexOf(comm) == 0) && (lstr.length() > 2)){
      // When the first "000" in the reply starts at index 2, CTCSS is off; any other reply marks
      // it on.
      if(lstr.indexOf("000") == 2) setSelected(false);
      else setSelected(true);
      firstContacted = true;
      setEnabled(true);
    }
  }
  public void checked(){
    if ((! comm.isEmpty())){
      frm.cts.setEnabled(false);
      frm.cts.setSelected(false);
      frm.ctcss.setEnabled(true);
      frm.ctcflbl.setEnabled(true);
      // The tone value is zero-padded to three digits, so 88 sends "CN088".
      String val = String.format("%03d",frm.ctcss.getValue());
      Defines.remainSCom = arl.writeCom("CN"+val);
    }
  }
  public void unchecked(){
    if ((! comm.isEmpty())){
      Defines.remainSCom = arl.writeCom("CN000");
      frm.cts.setEnabled(false);
      frm.ctcss.setEnabled(false);
      frm.ctcflbl.setEnabled(false);
    }
  }
}
