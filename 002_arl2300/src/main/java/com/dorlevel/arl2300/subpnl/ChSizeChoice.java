/*
 * Drop-down list of channel sizes from 05 to 95 in steps of five, with 50 preselected.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;

class ChSizeChoice extends Choice {

    ChSizeChoice(){
        for(int i=0;i<19;i++) {
            add(String.format("%02d",(i+1)*5));
        }
        select("50");
    }
}
