/*
 * Drop-down of the seven span labels from SpectSpanPnl.list0, starting on the first; each
 * selection change passes the chosen index to setSpectSpan.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LChoice;

import java.awt.event.ItemEvent;

class SpectSpanChoice extends LChoice {
	// definitions
	private SpectSpanPnl pnl;

	// constructor
	SpectSpanChoice(SpectSpanPnl lpnl) {
		super(SpectSpanPnl.list0);
		pnl = lpnl;
		select(0);
	}

	// LChoice
	@Override
	public void itemStateChanged(ItemEvent ev) {
		int idx = getSelectedIndex(); // index 0 to 6
		pnl.setSpectSpan(idx);
	}
}
