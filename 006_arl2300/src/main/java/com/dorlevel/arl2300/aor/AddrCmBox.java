/*
 * An editable, bold combo box of addresses. When its selected item changes, it makes the owning
 * AddressPnl reload its auth info and audio display quality.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LComboBox;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

class AddrCmBox extends LComboBox implements ItemListener {
	private AddressPnl pnl;

	AddrCmBox(AddressPnl pnl, ArrayList<String> addrlst) {
		super(addrlst);

		this.addHostsToList();
		this.setEditable(true);
		this.setFont(new Font("SansSerif", Font.BOLD, 12));
		this.addItemListener(this);

		this.pnl = pnl;
	}

	// 終了時の処理
	void quit() {
		this.endDown();
	}

	// アイテムセレクトイベントのリスナー
	@Override
	public void itemStateChanged(ItemEvent evt) {
		// This is detached as action listener while the panel refreshes, then attached again.
		removeActionListener(this);
		this.pnl.setAuthInfo();
		this.pnl.setAudioDispQuality();
		addActionListener(this);
	}
}
