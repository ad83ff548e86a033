/*
 * Shows level and voice squelch controls, seeds each from the first matching receiver reply, and
 * forwards user changes as DB and DA commands. recvmsg reads the receiver's DB/DA style replies, a
 * background loop started by polling sends a command whenever a slider value moves, and rcvcom
 * disables both controls while scope mode is on.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AfgSqlPnl extends JPanel implements RcvMsg,RcvCom{
	ARL2300 arl;
	LevelSql lvsql;
	VoiceSql vosql;
	private boolean lvsqlIgnore = false;
	private boolean vosqlIgnore = false;
	volatile boolean thloop = true;
	/**
	 * Last-sent and current slider values for level (lvl) and voice (vos) squelch; the last-sent
	 * pair starts at 0, so a nonzero first reading is sent.
	 */
	int prelvl, curlvl, prevos, curvos;
	
	public AfgSqlPnl(ARL2300 arl) {
		setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		this.arl = arl;
		lvsql = new LevelSql(this);
		vosql = new VoiceSql(this);
		add(new JLabel("LSQ"));
		add(lvsql);
		add(new JLabel("VSQ"));
		add(vosql);
		intcom.add(this);
	}

	public void recvmsg(String msg){
		try {
		// Needs D, S or X, then B, any one character, then three digits starting 0-2; for "DB 120"
		// substring(3,6) gives 120, and only the first match is applied.
		if (msg.trim().matches("^[DSX]B.[012]\\d\\d")) {
			if (! lvsqlIgnore) {
				lvsql.setValue(Integer.parseInt(msg.substring(3,6)));
				lvsqlIgnore = true;
			}
		}
		if (msg.trim().matches("^[DSX]A.[012]\\d\\d")) {
			if (! vosqlIgnore) {
				vosql.setValue(Integer.parseInt(msg.substring(3,6)));
				vosqlIgnore = true;

			}
		}
		} catch (NumberFormatException nfe) {
			//nop
		}
	}
	
	public void beEnable(boolean stat){		// true: enable / false: disable
		lvsql.setEnabled(stat);
		vosql.setEnabled(stat);
		if (stat) {
			// Wheel listeners are removed on disable, so the wheel cannot change a disabled
			// slider.
			lvsql.addMouseWheelListener(lvsql);
			vosql.addMouseWheelListener(vosql);
		} else {											
			lvsql.removeMouseWheelListener(lvsql);
			vosql.removeMouseWheelListener(vosql);
		}
	}
	
	// recieve command from exMeter(AM/FM DeModulationMMeter)
	public void rcvcom(String msg){
		if (msg.indexOf("ScopeCheck")==0){			// Scope On
			beEnable(false);
		}
		else if (msg.indexOf("ScopeUncheck")==0){		// Scope Off
			beEnable(true);		
		}
	}

	public void polling() {
		Thread th = new Thread() {
			public void run() {
				while (thloop) {
					try {
						// Every 333 ms only a changed value is sent, e.g. level moving from 40 to
						// 45 sends "DB45" once.
						Thread.sleep(333);
					} catch (InterruptedException ie) {
					}
					curlvl = lvsql.getValue();
					curvos = vosql.getValue();
					if (prelvl!=curlvl) {
						Defines.remainSCom = arl.writeCom("DB" + String.valueOf(curlvl));
						prelvl = curlvl;
					}
					if (prevos!=curvos) {
						Defines.remainSCom = arl.writeCom("DA" + String.valueOf(curvos));
						prevos = curvos;
					}
				}
			}
		};
		th.start();
	}

	public void stopPolling() {
		thloop = false;
	}

	void setLVLSql(int val) {
		String cmd = "DB"+String.valueOf(val);
		Defines.remainSCom = arl.writeCom(cmd);
		try {
			Thread.sleep(500);
		} catch (InterruptedException ie) {
		}
		if (Defines.remainSCom<Defines.SCOMLIM) {		// Sequence missed
			Defines.remainSCom = arl.writeCom("DB");
		}
	}

	void setVoSql(int val) {
		String cmd = "DA"+String.valueOf(val);
		Defines.remainSCom = arl.writeCom(cmd);
		try {
			Thread.sleep(500);
		} catch (InterruptedException ie) {
		}
		if (Defines.remainSCom<Defines.SCOMLIM) {		// Sequence missed
			Defines.remainSCom = arl.writeCom("DA");
		}
	}
}
