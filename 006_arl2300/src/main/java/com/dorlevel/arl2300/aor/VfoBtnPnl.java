/*
 * Shows a row of VFO A, B and F buttons plus VFO-SRCH and VFO-SCAN, each sending a receiver
 * command when pressed. Incoming "VA RF", "VB RF" and "VF RF" messages relabel the matching button
 * with its frequency in MHz. A "VV VA" or "VV VB" message marks VFO scan as running. "ScopeCheck"
 * disables every button and "ScopeUncheck" enables them.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class VfoBtnPnl extends JPanel implements RcvMsg, RcvCom {

	private ARL2300 arl;
	private String[] vfos = {"A", "B", "F"};
	private String[] vfop = {"VFO-SRCH", "VFO-SCAN"};
	private VFObuttons[] vfo;
	private boolean isVFOscan = false;

	public VfoBtnPnl(ARL2300 larl) {
		arl = larl;
		vfo = new VFObuttons[vfos.length + vfop.length];
		setLayout(new GridLayout(1, vfos.length + vfop.length, 0, 0));
		setBorder(new TitledBorder("VFO"));

		for (int i = 0; i < vfos.length; i++) {
			vfo[i] = new VFObuttons(this,vfos[i]);
		add(vfo[i]);
		}

		for (int i = vfos.length; i < (vfos.length + vfop.length); i++) {
			vfo[i] = new VFObuttons(this,vfop[i - vfos.length]);
		add(vfo[i]);
		}
		intcom.add(this);
	}

	public void rcvcom(String str) {
		if (str.indexOf("ScopeCheck") == 0) {
			beEnable(false);
		} else if (str.indexOf("ScopeUncheck") == 0) {
			beEnable(true);
		}
	}

	public void recvmsg(String str) {
		float freq = 0.0f;

		if (str.matches("^VA RF.*")) {
			// Reads positions 5 to 14 as Hz. For example, "VA RF0145500000" gives 145500000 /
			// 1000000 = 145.5, and the button shows "A: 145.5MHz".
			freq = Float.parseFloat(str.substring(5, 15));
			freq = (freq / 1000000);
			vfos[0] = "A: ".concat(String.valueOf(freq).concat("MHz"));
			vfo[0].setText(vfos[0]);
			isVFOscan = false;
		} else if (str.matches("^VB RF.*")) {
			freq = Float.parseFloat(str.substring(5, 15));
			freq = (freq / 1000000);
			vfos[1] = "B: ".concat(String.valueOf(freq).concat("MHz"));
			vfo[1].setText(vfos[1]);
			isVFOscan = false;
		} else if (str.matches("^VF RF.*")) {
			freq = Float.parseFloat(str.substring(5, 15));
			freq = (freq / 1000000);
			vfos[2] = "F: ".concat(String.valueOf(freq).concat("MHz"));
			vfo[2].setText(vfos[2]);
			isVFOscan = false;
		} else if (str.matches("^VV V[AB] .*")) {
			isVFOscan = true;
		}
	}

	public void beEnable(boolean stat) {
		for (int i = 0; i < (vfos.length + vfop.length); i++) {
			vfo[i].setEnabled(stat);
		}
	}

	/**
	 * Buttons map by index to "VA", "VB", "VF", "VS" and "VV1". While scan is marked, any button
	 * except VFO-SCAN sends "VV0" first.
	 */
	void clicked(ActionEvent ev) {
		String[] com1 = {"VA", "VB", "VF", "VS", "VV1"};

		for(int i = 0; i < vfo.length; i++) {
			if(ev.getSource().equals(vfo[i])) {
				if((isVFOscan) && (i < 4)) {
					Defines.remainSCom = arl.writeCom("VV0");
				}
				Defines.remainSCom = arl.writeCom(com1[i]);
				break;
			}
		}
	}
}
