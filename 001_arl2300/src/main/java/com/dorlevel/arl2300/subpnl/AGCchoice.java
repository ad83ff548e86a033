/*
 * Drop-down of four AGC modes. When itemStateChanged runs, it sends "AC" plus the selected index
 * through the owning dialog, and only index 3 (MANUAL) enables the dialog's rfgain control.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//
// AGC
//
@SuppressWarnings("serial")
class AGCchoice extends Choice implements ItemListener {
	private OptionDialog dlg;
	private final String[] menu = {"FAST","MIDDLE","SLOW","MANUAL"};

	AGCchoice(OptionDialog ldlg) {
		dlg = ldlg;
		for (int i=0;i<menu.length; i++)
			add(menu[i]);
	}
	public void itemStateChanged(ItemEvent e) {
		int arg = getSelectedIndex();
		dlg.writeCom("AC"+arg);
		if (arg==3)
			dlg.rfgain.setEnabled(true);
		else
			dlg.rfgain.setEnabled(false);
	}
}
