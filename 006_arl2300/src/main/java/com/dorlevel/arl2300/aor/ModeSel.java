/*
 * A menu filled with the SrchPnl.mode entries in array order.
 */
package com.dorlevel.arl2300.aor;

import java.awt.Choice;

class ModeSel extends Choice{
    ModeSel() {
        for(int i  = 0; i < SrchPnl.mode.length; i++) {
            add(SrchPnl.mode[i]);
        }
    }
}
