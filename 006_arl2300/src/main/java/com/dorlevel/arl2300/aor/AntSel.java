/*
 * Drop-down listing each antenna name from SrchPnl.ant, in array order.
 */
package com.dorlevel.arl2300.aor;

import java.awt.Choice;

class AntSel extends Choice {
	AntSel() {
		for (int i=0; i<SrchPnl.ant.length; ++i)
			add(SrchPnl.ant[i]);
	}
}
