/*
 * Shows AF gain, V/U squelch and HF squelch controls and keeps them in step with the receiver.
 * recvmsg loads only the first "AG" and "HQ" replies into the controls, and the ignore flags then
 * keep later replies from overwriting what the user sets. polling starts a thread that checks the
 * controls every 333 ms and sends AG or HQ commands for values that changed. stopPolling clears
 * the volatile thloop flag, which ends that thread.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.GBLWrap;
import com.dorlevel.arl2300.local.RcvMsg;

import javax.swing.JLabel;
import javax.swing.JPanel;


class AfgSqlPnl extends JPanel implements RcvMsg{
	final static int[] AFG_DIV = { 8, 4, 2, 1, 2 };
	ARL2300 arl;
	AFGain afg;
	VUSql vusql;
	HFSql hfsql;

	/**
	 * Each flag is set after its first matching reply and is never cleared, so each control is
	 * loaded from the receiver only once.
	 */
	private boolean afgIgnore, sqlIgnore;

	/**
	 * Volatile, so that the polling thread sees the false written by stopPolling.
	 */
	volatile boolean thloop = true;
	/**
	 * The last values sent start at 0, so the first pass after the replies load the controls sends
	 * those values back, unless they are 0.
	 */
	int preafg = 0;
	int curafg;
	int prevusql = 0;
	int curvusql;
	int prehfsql = 0;
	int curhfsql;
	private GBLWrap gbl;
	final int a_center = GBLWrap.a_center;
	final int f_both = GBLWrap.f_both;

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
	
	public void recvmsg(String str) {
		try {
			// "AG050" sets the gain to 50; "HQ010 020" sets the V/U squelch to 10 and the HF
			// squelch to 20.
			if (str.trim().matches("^AG\\d\\d\\d")) {
				if (!afgIgnore) {
					afg.setValue(Integer.parseInt(str.substring(2, 5)));
					afgIgnore = true;
				}
			} else if (str.trim().matches("^HQ\\d\\d\\d \\d\\d\\d")) {
				if (!sqlIgnore) {
					vusql.setValue(Integer.parseInt(str.substring(2, 5)));
					hfsql.setValue(Integer.parseInt(str.substring(6, 9)));
					sqlIgnore = true;
				}
			}
		} catch (NumberFormatException nfe) {
		}
	}

	public void beEnable(boolean stat) {
		afg.setEnabled(stat);
		vusql.setEnabled(stat);
		hfsql.setEnabled(stat);
	}

	public void polling() {
		Thread th = new Thread() {
			public void run(){
				while(thloop){
					try{
						Thread.sleep(333);
						curafg = afg.getValue();
						curvusql = vusql.getValue();
						curhfsql = hfsql.getValue();

						if(preafg!=curafg){
							// The value is not zero-padded, so a gain of 5 is sent as "AG5".
							Defines.remainSCom = arl.writeCom("AG"+String.valueOf(curafg));
							preafg = curafg;
							}
						if(prevusql!=curvusql){
							// HQ always carries both squelch values, so a V/U change to 10 with an
							// HF value of 20 sends "HQ10 20".
							String cmd = "HQ";
								cmd += String.valueOf(curvusql);
								cmd += " ";
								cmd += hfsql.getValue();
								Defines.remainSCom = arl.writeCom(cmd);
							prevusql = curvusql;
							}

						if(prehfsql!=curhfsql){
							String cmd = "HQ";
							cmd += vusql.getValue();
							cmd += " ";
							cmd += String.valueOf(curhfsql);
							Defines.remainSCom = arl.writeCom(cmd);
							prehfsql = curhfsql;
							}
						}
					catch(InterruptedException e){}
					}
				}
			};
		th.start();
		}

	public void stopPolling() {
		thloop = false;
		}
	}
