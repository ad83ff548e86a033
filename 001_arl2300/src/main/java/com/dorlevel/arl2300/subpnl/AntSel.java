package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.Defines;

import java.awt.Choice;

@SuppressWarnings("serial")
class AntSel extends Choice {
	AntSel() {
		for (int i=0; i<Defines.antlist.length; i++)
			add(Defines.antlist[i]);
	}
	/**
	 *  Call this method when connected to an AR2300.
	 */
	public void forAR2300AntList() {
		// Removing by label throws IllegalArgumentException when the item is absent. Swallowing it
		// makes repeat calls do nothing.
		try {
			remove("4");
			remove("3");
		} catch (IllegalArgumentException e) {
		}
	}
}
