/*
 * Dial for the second band: turning up sends ZJ and turning down sends ZK. At most one turn per
 * 250 ms is acted on, and the command is sent only while Defines.remainSCom is below
 * Defines.SCOMLIM.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.Dial;

import java.util.Date;

public class TBndDial extends Dial {
	ARL2300	arl;
	double psec;

	public TBndDial(ARL2300 larl) {
		super();
		arl = larl;
	}
 
	public void freqUp() {
		long msec = new Date().getTime();

		if (msec - psec > 250) {
			if (Defines.remainSCom < Defines.SCOMLIM) {
				Defines.remainSCom = arl.writeCom("ZJ");
			}
			psec = msec;
		}
	}

	public void freqDown() {
		long msec = new Date().getTime();

		if (msec - psec > 250) {
			if (Defines.remainSCom < Defines.SCOMLIM) {
				Defines.remainSCom = arl.writeCom("ZK");
			}
			psec = msec;
		}
	}
}
