/*
 * A text field whose keypress callback calls TermFrame.sendCom.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LTextField;

class CommField extends LTextField {
  private TermFrame pnl;

  CommField(TermFrame lpnl, int size){
    super(size);
    pnl = lpnl;
  }
  public void keypress(){
    pnl.sendCom();
  }
}
