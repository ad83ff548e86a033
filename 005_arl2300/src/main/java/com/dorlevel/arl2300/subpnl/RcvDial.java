package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;

// the main receiver's dial: a wheel step up (ZJ) or down (ZK), as the 2-Band dial does
public class RcvDial extends TBndDial {
	public RcvDial(ARL2300 larl) {
		super(larl);
	}
}
