/*
 * Checkbox labelled "Option" that calls CommPnl.openOptionFrame(true) when checked and
 * openOptionFrame(false) when unchecked.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LCheckBox;

class OptionCheck extends LCheckBox {
	// definitions
	CommPnl pnl;

	// constructor
	OptionCheck(CommPnl lpnl) {
		super("Option");
		pnl = lpnl;
	}

	// LCheckBox
	@Override
	public void checked() {
		pnl.openOptionFrame(true);
	}

	@Override
	public void unchecked() {
		pnl.openOptionFrame(false);
	}
}
