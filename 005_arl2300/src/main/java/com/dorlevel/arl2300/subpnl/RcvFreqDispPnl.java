/*
 * Frequency digits for the main receiver. A digit change is allowed only within the Defines
 * limits, and a new frequency goes out as RF.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.FreqDispPanel;

// the main receiver's frequency digits, within the detected receiver's limits
public class RcvFreqDispPnl extends FreqDispPanel {
	ARL2300	arl;

	public RcvFreqDispPnl(ARL2300 larl, int fontSize, int arrSize) {
		super(fontSize, arrSize);
		arl = larl;
	}

	@Override
	public boolean freqLimit(long curFrq, int keta, boolean dir) {
		// Digit keta is worth 10^(9-keta), so keta 3 gives 1000000. When dir is true the step down
		// is tested against MINFREQ, and when it is false the step up is tested against MAXFREQ.
		long delta = (long)Math.pow(10.0, 9 - keta);

		if (dir) {
			return curFrq - delta >= Defines.MINFREQ;
		} else {
			return curFrq + delta <= Defines.MAXFREQ;
		}
	}

	@Override
	public void setFreq(String freq) {
		Defines.remainSCom = arl.writeCom("RF" + freq);
	}
}
