/*
 * AWT choice filled, in order, with the entries of Defines.antlist.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.Defines;

import java.awt.Choice;

class AntSel extends Choice {
	AntSel() {
		for(int i=0;i<Defines.antlist.length;i++)
			this.add(Defines.antlist[i]);
	}
}
