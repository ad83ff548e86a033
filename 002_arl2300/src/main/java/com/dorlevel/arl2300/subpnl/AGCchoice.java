/*
 * AWT choice of four AGC modes: a change sends "AC" plus the selected index through the owning
 * dialog, and enables the dialog's RF gain control only for index 3, MANUAL.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AGCchoice extends Choice implements ItemListener {
	private OptionDialog dlg;
	private final String[] menu = {"FAST","MIDDLE","SLOW","MANUAL"};

	AGCchoice(OptionDialog ldlg) {
		this.dlg = ldlg;
		for(int i=0;i<menu.length;i++) add(menu[i]);
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		int arg = getSelectedIndex();
		dlg.writeCom("AC"+arg);
		if(arg==3) {
			dlg.rfgain.setEnabled(true);
		} else {
			dlg.rfgain.setEnabled(false);
		}
	}
}
