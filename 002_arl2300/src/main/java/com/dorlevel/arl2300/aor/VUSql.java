/*
 * A slider that only stores the AfgSqlPnl passed to it.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LSlider;

class VUSql extends LSlider {
	AfgSqlPnl pnl;
	
	VUSql(AfgSqlPnl lpnl){
		pnl = lpnl;
	}
}
