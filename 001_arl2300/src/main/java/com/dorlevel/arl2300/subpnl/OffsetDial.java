/*
 * Dial that moves an offset by one step and sends it to the receiver as a WF command. setFreq and
 * setStep store the offset, its sign and the step. freqUp subtracts the step from the signed
 * offset and freqDown adds it. Sends are at least 250 ms apart and are skipped while
 * Defines.remainSCom is not below Defines.SCOMLIM.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.Dial;

import java.util.Date;
import java.util.Locale;

public class OffsetDial extends Dial {
	ARL2300 arl;
	long psec = 0;
	char offsetDIR = '+';
	long offsetFreq = 0;
	double freq, step, setF;

	public OffsetDial(ARL2300 larl) {
		super();
		arl = larl;
	}

	void setFreq(double lf, char dir) {
		freq = lf;
		offsetDIR = dir;
	}

	/**
	 * stepM runs parallel to Defines.steplist; a string that is not in the list leaves step
	 * unchanged.
	 */
	void setStep(String str) {
		double stepM[] = { 0.00005, 0.0001, 0.0005, 0.001, 0.002, 0.005,
			0.00625, 0.008333, 0.009, 0.01, 0.0125, 0.02, 0.025, 0.03, 0.05, 0.1, 0.5 };
		for (int i = 0; i < Defines.steplist.length; i++) {
			if (str.equals(Defines.steplist[i])) {
				step = stepM[i];
				break;
			}
		}
	}

	public void freqUp() {
		Date date = new Date();
		long msec = date.getTime();
		if ((msec - psec) > 250) {
			if (offsetDIR == '-') {
				// Example: freq 0.6, step 0.0125, sign + gives WF0.587500, and sign - gives
				// WF-0.612500. freq itself is not changed, so repeated calls send the same value
				// until setFreq runs again.
				setF = -freq - step;
			} else {
				setF = freq - step;
			}
			if (Defines.remainSCom < Defines.SCOMLIM) {
				Defines.remainSCom = arl.writeCom("WF" + String.format(Locale.US, "%.6f", setF));
			}
			// psec is updated even when the limit blocked the send, so the next try still waits
			// 250 ms.
			psec = msec;
		}
	}

	public void freqDown() {
		Date date = new Date();
		long msec = date.getTime();
		if ((msec - psec) > 250) {
			if (offsetDIR == '-') {
				setF = -freq + step;
			} else {
				setF = freq + step;
			}
			if (Defines.remainSCom < Defines.SCOMLIM) {
				Defines.remainSCom = arl.writeCom("WF" + String.format(Locale.US, "%.6f", setF));
			}
			psec = msec;
		}
	}
}
