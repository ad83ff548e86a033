/*
 * Drop-down of group numbers 00 to 19 that passes each newly selected label to its SrchGrpDialog
 * through groupNumChange.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 20Grp
 */
class GrpChoice extends Choice implements ItemListener{

    SrchGrpDialog dlog;

    GrpChoice(SrchGrpDialog ldlg){
        for(int i=0;i < 20;i++){
            add(String.format("%02d", i));
        }
        dlog = ldlg;
        addItemListener(this);
    }

    public void itemStateChanged(ItemEvent ev){
        dlog.groupNumChange(getSelectedItem());
    }
}
