/*
 * Checkbox labelled "Terminal" that calls CommPnl.openTermFrame(true) when checked and
 * openTermFrame(false) when unchecked.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LCheckBox;

class TermCheck extends LCheckBox {
	// definitions
	CommPnl pnl;

	// constructor
	TermCheck(CommPnl lpnl) {
		super("Terminal");
		pnl = lpnl;
	}

	// LCheckBox
	@Override
	public void checked() {
		pnl.openTermFrame(true);
	}

	@Override
	public void unchecked() {
		pnl.openTermFrame(false);
	}
}
