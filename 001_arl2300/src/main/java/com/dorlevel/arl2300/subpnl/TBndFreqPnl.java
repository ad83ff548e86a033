/*
 * Frequency display for the second band. A digit step is allowed only if the result stays at or
 * above 40000 and below 25000000, and setFreq sends the value as an RF command.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.FreqDispPanel;

public class TBndFreqPnl extends FreqDispPanel {
	ARL2300	arl;
	
	public TBndFreqPnl(ARL2300 larl, int fontSize) {
		super(fontSize, 10, 2);
		arl = larl;
	}

	@Override
	public boolean freqLimit(long curFrq, int keta, boolean dir) {
		// keta picks the digit: delta is 10^(9-keta), so keta 9 steps by 1 and keta 3 by 1000000.
		// dir true means a decrease.
		long delta = (long)Math.pow(10.0, 9 - keta);
		long result;
		boolean retval = false;

		if (dir) {
			result = curFrq - delta;
			if (result < 40000) {
				retval = false;
			} else {
				retval = true;
			}
		} else {
			result = curFrq + delta;
			if (result >= 25000000) {
				retval = false;
			} else {
				retval = true;
			}
		}

		return retval;
	}

	@Override
	public void setFreq(String freq) {
		Defines.remainSCom = arl.writeCom("RF" + freq);
	}
}
