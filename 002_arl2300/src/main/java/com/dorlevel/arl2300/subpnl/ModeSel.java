/*
 * Choice list holding the first 13 entries of Defines.modelist, in order.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.Defines;

import java.awt.Choice;

class ModeSel extends Choice {

  ModeSel() {
    super();
    for (int i = 0; i < 13; i++) {
      this.add(Defines.modelist[i]);
    }

  }
}
