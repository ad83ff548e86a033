/*
 * Choice of four levels, OFF to HIGH; itemStateChanged passes "LS" plus the selected index to the
 * dialog's writeCom, so MIDDLE sends LS2.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class NotchChoice extends Choice implements ItemListener {

  private OptionDialog dlg;
  private final String menu[] = {"OFF","LOW","MIDDLE","HIGH"};

  NotchChoice(OptionDialog ldlg) {
    super();
    this.dlg = ldlg;
    for (int i=0; i<menu.length; i++) {
      this.add(menu[i]);
    }
  }
  @Override
  public void itemStateChanged(ItemEvent e) {
    dlg.writeCom("LS" + this.getSelectedIndex());
  }
}
