/*
 * Keeps three sliders in step with the receiver: AF gain, V/U squelch and HF squelch. recvmsg
 * handles incoming replies, converting an AG reading onto the 0–255 slider scale and splitting an
 * HQ reading between the two squelch sliders, each applied once. A background thread started by
 * polling samples the sliders every 333 ms. For any slider whose value differs from the last one
 * sent, it writes an AG or HQ command through the shared ARL2300 link, and stopPolling ends that
 * loop through the volatile flag.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.GBLWrap;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;

class AfgSqlPnl extends JPanel implements RcvMsg {
	/**
	 * Per-segment factors for the gain curve: indexes 0–3 multiply on receive and divide on send,
	 * while index 4 divides on receive and multiplies on send.
	 */
	static final int[] AFG_DIV = { 8, 4, 2, 1, 2 };
	ARL2300 arl;
	AFGain afg;
	VUSql vusql;
	HFSql hfsql;
	/**
	 * Each flag is set after the first accepted reply of its kind and nothing in this class clears
	 * it, so later AG or HQ replies leave the sliders alone.
	 */
	private boolean afgIgnore, sqlIgnore;
	volatile boolean thloop = true;
	/**
	 * Last values written; starting at 0 means the first poll sends any slider not at 0, e.g. a
	 * slider set to 180 by an AG reply produces AG25 on the next poll.
	 */
	int preafg = 0;
	int curafg;
	int prevusql = 0;
	int curvusql;
	int prehfsql = 0;
	int curhfsql;
	
    private GBLWrap gbl;
    final int a_center = GridBagConstraints.CENTER;
    final int f_both = GridBagConstraints.BOTH;

	public AfgSqlPnl(ARL2300 larl) {
		arl = larl;
		afg = new AFGain(this);
		vusql = new VUSql(this);
		hfsql = new HFSql(this);

	    gbl = new GBLWrap(this);
	    gbl.initGBL(1, 12);
	    
	    gbl.putGBL(new JLabel("AF Gain"), 0, 1, 0, 1, a_center, f_both);
	    gbl.putGBL(afg, 0, 1, 1, 3, a_center, f_both);
	    gbl.putGBL(new JLabel("V/U SQL"), 0, 1, 4, 1, a_center, f_both);
	    gbl.putGBL(vusql, 0, 1, 5, 3, a_center, f_both);
	    gbl.putGBL(new JLabel("HF SQL"), 0, 1, 8, 1, a_center, f_both);
	    gbl.putGBL(hfsql, 0, 1, 9, 3, a_center, f_both);
	    thloop = true;
	}

	public void recvmsg(String msg) {
		try {
			// matches() tests the whole trimmed string, so it must be exactly AG plus three
			// digits. Example: AG025 is under 30, giving 80 + 25*4 = 180; AG070 gives 210 + 70/2 =
			// 245.
			if(msg.trim().matches("^AG\\d\\d\\d")) {
				if(!afgIgnore) {
					// 受信値(0-92)をスライダ値(0-255)に変換
					int rcvVal = Integer.parseInt(msg.substring(2, 5));
					int setVal;
					if(rcvVal < 20)
						setVal = rcvVal * AFG_DIV[0];
					else if(rcvVal < 30)
						setVal = 80 + rcvVal * AFG_DIV[1];
					else if(rcvVal < 40)
						setVal = 140 + rcvVal * AFG_DIV[2];
					else if(rcvVal < 60)
						setVal = 180 + rcvVal * AFG_DIV[3];
					else if(rcvVal < 92)
						setVal = 210 + rcvVal / AFG_DIV[4];
					else
						setVal = 255;
					afg.setValue(setVal);
					afgIgnore = true;
				}
			}
			else if(msg.trim().matches("^HQ\\d\\d\\d \\d\\d\\d")) {
				if(!sqlIgnore) {
					vusql.setValue(Integer.parseInt(msg.substring(2, 5)));
					hfsql.setValue(Integer.parseInt(msg.substring(6, 9)));
					sqlIgnore = true;
				}
			}
		} catch (NumberFormatException e) {
		}
	}

	public void beEnable(boolean stat) {
		afg.setEnabled(stat);
		vusql.setEnabled(stat);
		hfsql.setEnabled(stat);
	}
	
	public void polling() {
		Thread th =new Thread() {
			public void run() {
				while(thloop) {
					try {
						Thread.sleep(333);
						curafg = afg.getValue();
						curvusql = vusql.getValue();
						curhfsql = hfsql.getValue();
						if(preafg != curafg) {
							// スライダ値(0-255)を送信値に変換
							int setVal;
							// Example: 180 falls in the 160–199 band, so 180/4 - 20 = 25; 250
							// gives 250*2 - 420 = 80.
							if(curafg < 160)
								setVal = curafg / AFG_DIV[0];
							else if(curafg < 200)
								setVal = (curafg / AFG_DIV[1]) - 20;
							else if(curafg < 220)
								setVal = (curafg / AFG_DIV[2]) - 70;
							else if(curafg < 240)
								setVal = (curafg / AFG_DIV[3]) - 180;
							else
								setVal = curafg * AFG_DIV[4] - 420;
							// The return value of writeCom is kept in the shared send counter.
							Defines.remainSCom = arl.writeCom("AG" + String.valueOf(setVal));
							preafg = curafg;
						}
						if(prevusql != curvusql) {
							// HQ always carries both squelch values, so the other slider's current
							// value is read fresh.
							String cmd = "HQ" + curvusql + " " + hfsql.getValue();
							Defines.remainSCom = arl.writeCom(cmd);
							prevusql = curvusql;
						}
						if(prehfsql != curhfsql) {
							String cmd = "HQ" + vusql.getValue() + " " + curhfsql;
							Defines.remainSCom = arl.writeCom(cmd);
							prehfsql = curhfsql;
						}
					} catch(InterruptedException e) {}
				}
			}
		};
		th.start();
	}

	public void stopPolling() {
		// The thread sees the change only after its current 333 ms sleep ends.
		thloop = false;
	}
}
