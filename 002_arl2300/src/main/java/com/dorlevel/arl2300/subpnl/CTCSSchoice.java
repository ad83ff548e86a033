/*
 * A CTCSS tone menu. On a selection event it sends the dialog a CN command with two digits: the
 * item index, or 99 for ALL.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// tone code n is item n; "ALL" is code 99
class CTCSSchoice extends Choice implements ItemListener {
	private OptionDialog dlg;
	private final String[] menu = {"OFF",
		"67.0","69.3","71.9","74.4","77.0","79.7","82.5","85.4","88.5","91.5",
		"94.8","97.4","100.0","103.5","107.2","110.9","114.8","118.8","123.0","127.3",
		"131.8","136.5","141.3","146.2","151.4","156.7","159.8","162.2","165.5","167.9",
		"171.3","173.8","177.3","179.9","183.5","186.2","189.9","192.8","196.6","199.5",
		"203.5","206.5","210.7","218.1","225.7","229.1","233.6","241.8","250.3","254.1",
		"ALL"};

	CTCSSchoice(OptionDialog ldlg) {
		this.dlg = ldlg;
		for(int i=0;i<menu.length;i++) add(menu[i]);
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		// The index is the tone code. OFF gives CN00 and 67.0 (item 1) gives CN01, while ALL, item
		// 51, is sent as 99 instead.
		int arg = getSelectedItem().equals("ALL") ? 99 : getSelectedIndex();
		dlg.writeCom(String.format("CN%02d", arg));
	}
}
