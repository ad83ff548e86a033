/*
 * Image button whose click runs AudioPnl.inRec on a new thread, so the event dispatch thread
 * returns at once while inRec runs.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LButton;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

class RecBtns extends LButton {
	// definitions
	AudioPnl pnl;

	// constructor
	public RecBtns(AudioPnl lpnl, ImageIcon ic) {
		super(ic);
		pnl = lpnl;
	}

	// LButton
	@Override
	public void clicked(ActionEvent ev) {
		Thread th = new Thread() {
			@Override
			public void run() {
				pnl.inRec();
			}
		};
		th.start();
	}

}
