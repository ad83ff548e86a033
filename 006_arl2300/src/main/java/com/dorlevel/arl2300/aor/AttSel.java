/*
 * Drop-down listing each attenuator entry from SrchPnl.att, in array order.
 */
package com.dorlevel.arl2300.aor;

import java.awt.Choice;

class AttSel extends Choice {
	AttSel() {
		for (int i=0; i<SrchPnl.att.length; ++i)
			add(SrchPnl.att[i]);
	}
}
