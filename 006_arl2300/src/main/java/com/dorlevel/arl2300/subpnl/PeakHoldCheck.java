/*
 * Checkbox labelled "PeakHold" that forwards its state to SpectSpanPnl.setPeakHold, which writes
 * PH1 when checked and PH0 when unchecked.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LCheckBox;

class PeakHoldCheck extends LCheckBox {
	// definitions
	private SpectSpanPnl pnl;

	// constructor
	public PeakHoldCheck(SpectSpanPnl lpnl) {
		super("PeakHold", false);
		pnl = lpnl;
	}

	// LCheckBox
	@Override
	public void checked() {
		pnl.setPeakHold(true);
	}

	@Override
	public void unchecked() {
		pnl.setPeakHold(false);
	}

}
