/*
 * A choice filled, in order, with each entry of Defines.steplist.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.Defines;

import java.awt.Choice;

class StepSel extends Choice {
    StepSel() {
        int i;
        for(i=0;i<Defines.steplist.length;i++) {
            add(Defines.steplist[i]);
        }
    }
}
