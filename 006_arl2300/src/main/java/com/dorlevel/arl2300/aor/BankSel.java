package com.dorlevel.arl2300.aor;

import java.awt.Choice;

class BankSel extends Choice{
    BankSel() {
        for(int i  = 0; i < 40; i++) {
            add(String.format("%02d", i));
        }
    }
}
