/*
 * Checkbox that passes true when checked and false when unchecked to SDPnl.openSDcardFrm. The true
 * call runs on a new thread, so checked() returns without waiting for it.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LCheckBox;

// SD Cardを表示ボタン
class SDcardCheck extends LCheckBox
{
    SDPnl pnl;

    SDcardCheck(SDPnl lpnl)
    {
        super("Control");
        pnl = lpnl;
    }

    public void checked()
    {
        Thread th = new Thread(){
            public void run(){
                pnl.openSDcardFrm(true);
            }
        };
        th.start();
    }
    
    public void unchecked()
    {
        pnl.openSDcardFrm(false);
    }
}
