/*
 * A checkbox whose check and uncheck actions show or hide the IQ control window through the panel.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LCheckBox;

class IqCheck extends LCheckBox {

    IQPnl pnl;
    
    IqCheck(IQPnl lpnl) {
        super("Control");
        
        pnl = lpnl;
    }
    
    @Override
    public void checked() {
        pnl.frmEnable(true);
    }

    @Override
    public void unchecked() {
        pnl.frmEnable(false);
    }
}
