/*
 * A Connect button with an icon; each click hands off to AddressPnl.connClicked on a new thread,
 * so the connect and the login wait do not run on the click's own thread.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;

class ConnBtn extends LButton {
	AddressPnl pnl;

	//------
	ConnBtn(AddressPnl lpnl) {
		super("Connect");
		final URL url = this.getClass().getClassLoader().getResource("com/dorlevel/arl2300/img/connect.png");
		ImageIcon ic = new ImageIcon(url);
		this.setIcon(ic);
		pnl = lpnl;
	}
	
	//------
	@Override
	public void clicked(ActionEvent ev) {
			Thread th = new Thread() {
				@Override
				public void run() {
					pnl.connClicked();
				}
			};
			th.start();
	}
}
