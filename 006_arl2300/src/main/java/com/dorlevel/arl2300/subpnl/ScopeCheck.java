/*
 * Checkbox labelled "SCOPE" that forwards its state to SpectSpanPnl.setScope, which enters or
 * leaves scope mode.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LCheckBox;

class ScopeCheck extends LCheckBox {
	// definitions
	private SpectSpanPnl pnl;

	// constructor
	public ScopeCheck(SpectSpanPnl lpnl) {
		super("SCOPE", false);
		pnl = lpnl;
	}

	// LCheckBox
	@Override
	public void checked() {
		pnl.setScope(true);
	}

	@Override
	public void unchecked() {
		pnl.setScope(false);
	}
}
