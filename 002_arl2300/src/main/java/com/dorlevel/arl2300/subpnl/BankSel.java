/*
 * Drop-down list of the 40 bank numbers, shown as two-digit labels 00 to 39.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;

/**
 * 40Bk
 */
public class BankSel extends Choice{

    public BankSel(){
        for(int i=0;i < 40;i++){
            add(String.format("%02d", i));
        }
    }
}
