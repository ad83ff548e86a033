/*
 * A dropdown of fixed step values that reports both the chosen step and its own focus changes to
 * an InfoPnl.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LChoice;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;

class StepFreqChoice extends LChoice implements FocusListener {

    static final String[] steplist = {"0.05", "0.1", "0.2", "0.5",
        "1.0", "2.0", "5.0", "6.25", "8.33", "9.0", "10.0", "12.5", "20.0", "25.0",
        "30.0", "50.0", "100.0"};


    private InfoPnl pnl;

    StepFreqChoice (InfoPnl lpnl) {
        super(steplist);
        pnl = lpnl;
        addFocusListener(this);
    }

    /**
     * On each item change, passes the selected label as text, such as "12.5", to InfoPnl.setStep.
     */
    public void itemStateChanged(ItemEvent ev) {
        String str = getSelectedItem();
        pnl.setStep(str);
    }

    /**
     * Focus gain and loss set the panel's focused flag to true and false.
     */
    public void focusGained(FocusEvent e) {
        pnl.setFocused(true);
    }

    public void focusLost(FocusEvent e) {
        pnl.setFocused(false);
    }
}
