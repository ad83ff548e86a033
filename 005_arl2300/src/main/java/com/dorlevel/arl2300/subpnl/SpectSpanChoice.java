/*
 * A span menu over Defines.spanList that passes selections to the panel. prevSpanSet and
 * nextSpanSet move one item and return the FP command.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LChoice;

import java.awt.event.ItemEvent;

// the 4.2.9L spans (Defines.spanList), widest first
class SpectSpanChoice extends LChoice {

	private SpectSpanPnl pnl;

	SpectSpanChoice(SpectSpanPnl lpnl) {
		super(Defines.spanList);
		pnl = lpnl;
	}

	String prevSpanSet() {
		int cur = getSelectedIndex();
		if (cur > 0) {
			// The listener is off during select, so the step is not also passed to the panel. At
			// either end the selection stays and the same span is returned.
			removeItemListener(this);
			select(cur - 1);
			addItemListener(this);
		}
		return "FP" + getSelectedItem();
	}

	String nextSpanSet() {
		int cur = getSelectedIndex();
		if (cur < getItemCount() - 1) {
			removeItemListener(this);
			select(cur + 1);
			addItemListener(this);
		}
		return "FP" + getSelectedItem();
	}

	public void itemStateChanged(ItemEvent ev) {
		pnl.setSpectSpan(getSelectedItem());
	}
}
