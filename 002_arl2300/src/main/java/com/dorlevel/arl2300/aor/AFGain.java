/*
 * A slider that keeps a reference to the AfgSqlPnl it was built with.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LSlider;

class AFGain extends LSlider {
	AfgSqlPnl pnl;
	AFGain(AfgSqlPnl p) {
		pnl = p;
	}
}
