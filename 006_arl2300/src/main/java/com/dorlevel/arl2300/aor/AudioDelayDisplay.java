/*
 * Thread that runs the panel's audio-delay status loop until disconnected.
 */
package com.dorlevel.arl2300.aor;

class AudioDelayDisplay extends Thread {
	private AddressPnl pnl;

	AudioDelayDisplay(AddressPnl pnl) {
		this.pnl = pnl;
	}
	
	@Override
	public void run() {
		pnl.audioDelayUpdate();
	}
}
