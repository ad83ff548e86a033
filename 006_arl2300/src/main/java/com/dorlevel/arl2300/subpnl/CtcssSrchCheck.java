/*
 * A CTCSS search box. It takes its first state from a reply and then switches the receiver between
 * CN001 (search) and the tone chosen in the CTCSS control.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LxCheckBox;

class CtcssSrchCheck extends LxCheckBox {
  private OptionFrame frm;

  public CtcssSrchCheck(OptionFrame lfrm, ARL2300 larl){
    super("CTCSS Search", larl);
    arl = larl;
    frm = lfrm;
    setEnabled(false);
  }
  public void recvmsg(String str){
    String lstr = str.trim();
    if((! comm.isEmpty()) && (! firstContacted) && (lstr.indexOf(comm) == 0) && (lstr.length() > 2)){
      // When the first "001" in the reply starts at index 2, search is on.
      if(lstr.indexOf("001") == 2) setSelected(true);
      else setSelected(false);
      firstContacted = true;
      setEnabled(true);
    }
  }
  public void checked(){
    if ((! comm.isEmpty())){
      // While searching, the tone control is disabled; unchecking re-enables it and sends its
      // value padded to three digits.
      Defines.remainSCom = arl.writeCom("CN001");
      frm.ctcss.setEnabled(false);
    }
  }
  public void unchecked(){
    if ((! comm.isEmpty())){
      frm.ctcss.setEnabled(true);
      String val = String.format("%03d",frm.ctcss.getValue());
      Defines.remainSCom = arl.writeCom("CN"+val);
    }
  }
}
