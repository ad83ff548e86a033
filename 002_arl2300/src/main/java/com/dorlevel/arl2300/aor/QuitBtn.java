/*
 * Quit button with an exit icon that hands the click to AddressPnl.quitClicked.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;

class QuitBtn extends LButton {

  AddressPnl pnl;
  QuitBtn (AddressPnl pnl) {
    super("Quit");
    URL url = getClass().getClassLoader().getResource("com/dorlevel/arl2300/img/exit.png");
    ImageIcon ic = new ImageIcon(url);
    
    setIcon(ic);
    this.pnl = pnl;
  }

  /**
   * Disables itself first, then runs quitClicked on a new thread. The Swing event thread returns
   * at once, and further clicks on the disabled button fire nothing.
   */
  public void clicked(ActionEvent ev) {
    setEnabled(false);
    Thread th = new Thread() {
        public void run() { pnl.quitClicked(); }
      };
    th.start();
  }
}
