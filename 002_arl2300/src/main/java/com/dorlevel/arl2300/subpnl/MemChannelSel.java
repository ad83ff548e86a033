/*
 * Drop-down of memory channel numbers 00 to 49.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;

class MemChannelSel extends Choice {

    MemChannelSel(){
        for(int i=0; i< 50; i++){
            add(String.format("%02d",i));
        }
    }
}
