/*
 * A thread that runs the given panel's rtUpdate once.
 */
package com.dorlevel.arl2300.aor;

class RecvInfoUpdate extends Thread {
	private AddressPnl pnl;

	RecvInfoUpdate(AddressPnl pnl) {
		this.pnl = pnl;
	}
	
	@Override
	public void run() {
		pnl.rtUpdate();
	}
}
