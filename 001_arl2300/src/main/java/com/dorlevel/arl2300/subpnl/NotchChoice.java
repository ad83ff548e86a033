/*
 * Drop-down of four levels, OFF to HIGH, that on each item change it is notified of sends LS plus
 * the selected index, LS0 to LS3, through the OptionDialog given to the constructor.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class NotchChoice extends Choice implements ItemListener {
	private OptionDialog dlg;
	private final String menu[] = { "OFF", "LOW", "MIDDLE", "HIGH" };

	NotchChoice(OptionDialog ldlg) {
		super();
		dlg = ldlg;
		for (int i = 0; i < menu.length; i++) {
			add(menu[i]);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		dlg.writeCom("LS" + getSelectedIndex());
	}
}
