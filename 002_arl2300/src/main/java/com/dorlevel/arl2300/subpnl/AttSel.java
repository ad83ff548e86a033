/*
 * AWT choice filled, in order, with the entries of Defines.attlist.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.Defines;

import java.awt.Choice;

class AttSel extends Choice {
	AttSel() {
		for(int i=0;i<Defines.attlist.length;i++)
			this.add(Defines.attlist[i]);
	}
}
