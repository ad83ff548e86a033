/*
 * A DCS code menu. On a selection event it sends the dialog a DS command with three digits: the
 * item index, or 999 for ALL.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// DCS code n is item n; "ALL" is code 999
class DCSchoice extends Choice implements ItemListener {
	private OptionDialog dlg;
	private final String[] menu = {"OFF",
		"023","025","026","031","032","036","043","047","051","053","054","065","071","072","073","074",
		"114","115","116","122","125","131","132","134","143","145","152","155","156","162","165","172",
		"174","205","212","223","225","226","243","244","245","246","251","252","255","261","263","265",
		"266","271","274","306","311","315","325","331","332","343","346","351","356","364","365","371",
		"411","412","413","423","431","432","445","446","452","454","455","462","464","465","466","503",
		"506","516","523","526","532","546","565","606","612","624","627","631","632","654","662","664",
		"703","712","723","731","732","734","743","754",
		"ALL"};

	DCSchoice(OptionDialog ldlg) {
		this.dlg = ldlg;
		for(int i=0;i<menu.length;i++) add(menu[i]);
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		// The item index is the code number, zero-padded by %03d. OFF gives DS000 and 023 (item 1)
		// gives DS001, while ALL, item 105, is sent as 999.
		int arg = getSelectedItem().equals("ALL") ? 999 : getSelectedIndex();
		dlg.writeCom(String.format("DS%03d", arg));
	}
}
