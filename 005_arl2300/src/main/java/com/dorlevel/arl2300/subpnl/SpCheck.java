/*
 * Checkbox labelled OPEN that opens or closes the spectrum frame through its panel and sets
 * Defines.isDispSpectrum to match.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LCheckBox;

class SpCheck extends LCheckBox {

	SpectSpanPnl pnl;

	SpCheck(SpectSpanPnl lpnl) {
		super("OPEN");
		pnl = lpnl;
	}

	public void checked() {
		pnl.frmEnable(true);
		Defines.isDispSpectrum = true;
	}

	public void unchecked() {
		pnl.frmEnable(false);
		Defines.isDispSpectrum = false;
	}
}
