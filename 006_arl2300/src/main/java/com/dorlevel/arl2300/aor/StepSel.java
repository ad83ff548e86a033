/*
 * An AWT Choice filled, in order, with the labels in SrchPnl.step.
 */
package com.dorlevel.arl2300.aor;

import java.awt.Choice;

class StepSel extends Choice{
    StepSel() {
        for(int i  = 0; i < SrchPnl.step.length; i++) {
            add(SrchPnl.step[i]);
        }
    }
}
