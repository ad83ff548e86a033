/*
 * Scope panel grouping the scope checkbox, the span choice and the peak-hold checkbox. Checking
 * scope enables the other two, writes "AM" then "DS", sets Defines.isScopeMode and sends
 * "ScopeCheck" through intcom. Unchecking writes "V" plus the last VFO, resets the other two and
 * sends "ScopeUncheck". The panel registers with intcom so rcvcom receives such strings.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SpectSpanPnl extends JPanel implements RcvMsg, RcvCom {
	private ARL2300 arl;
	/**
	 * setSpectSpan sends index+1, so "10MHz" sends SW1 and "100kHz" sends SW7.
	 */
	static final String[] list0 = { "10MHz", "5MHz", "2MHz", "1MHz", "500kHz",
			"200kHz", "100kHz" };
	// definitions
	private SpectSpanChoice span;
	public ScopeCheck scope;
	private PeakHoldCheck peak;

	// constructor
	public SpectSpanPnl(ARL2300 larl) {
		arl = larl;
		setBorder(new TitledBorder("SCOPE"));
		scope = new ScopeCheck(this);
		span = new SpectSpanChoice(this);
		peak = new PeakHoldCheck(this);
		add(scope);
		add(span);
		add(peak);
		intcom.add(this);
	}

	//RCVCOM
	@Override
	public void rcvcom(String str) {
		// Resets the controls and the flag without writing any receiver command, unlike
		// setScope(false).
		if(str.indexOf("ScopeUncheck") == 0) {
			scope.setSelected(false);
			peak.setSelected(false);
			peak.setEnabled(false);
			span.setEnabled(false);
			span.select(0);
			Defines.isScopeMode = false;
		}
		
	}

	// RcvMsg
	@Override
	public void recvmsg(String lstr) {

	}

	// RcvMsg
	@Override
	public void beEnable(boolean stat) {
		scope.setEnabled(stat);
		// Span and peak follow the enable state only while scope is checked; otherwise they stay
		// disabled and reset.
		if (scope.isSelected()) {
			span.setEnabled(stat);
			peak.setEnabled(stat);
		} else {
			span.setEnabled(false);
			peak.setEnabled(false);
			peak.setSelected(false);
			span.select(0);
		}
	}

	// set span
	void setSpectSpan(int idx) {
		Defines.remainSCom = arl.writeCom("SW" + String.valueOf(idx + 1));
		Defines.remainSCom = arl.writeCom("DS");
	}

	// set scope
	void setScope(boolean stat) {
		if (stat) {
			peak.setEnabled(true);
			span.setEnabled(true);
			arl.writeCom("AM"); 
			span.select(0);
			arl.writeCom("DS");
			Defines.isScopeMode = true;
			intcom.sendcom("ScopeCheck");
		} else {
			arl.writeCom("V" + Defines.lastVFO);
			peak.setSelected(false);
			peak.setEnabled(false);
			span.setEnabled(false);
			span.select(0);
			Defines.isScopeMode = false;
			intcom.sendcom("ScopeUncheck");
		}
	}

	void setPeakHold(boolean stat) {
		if (stat)
			arl.writeCom("PH1");
		else
			arl.writeCom("PH0");
	}

}
