/*
 * A labeled button that hands every click event to its VfoBtnPnl, which works out which button was
 * pressed.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;

import java.awt.event.ActionEvent;

class VFObuttons extends LButton {

    VfoBtnPnl pnl;

    VFObuttons (VfoBtnPnl lpnl, String str) {
	super(str);
	pnl = lpnl;
    }

    public void clicked(ActionEvent ev) {
	pnl.clicked(ev);
    }
}
