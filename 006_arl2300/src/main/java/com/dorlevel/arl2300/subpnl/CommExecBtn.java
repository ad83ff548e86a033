/*
 * An Exec button whose click calls TermFrame.sendCom, the same action CommField runs on a key
 * press.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LButton;

import java.awt.event.ActionEvent;

class CommExecBtn extends LButton {
  private TermFrame pnl;

  public CommExecBtn(TermFrame lpnl){
    super("Exec");
    pnl = lpnl;
  }

  public void clicked(ActionEvent ev){ 
    pnl.sendCom(); 
  }
}
