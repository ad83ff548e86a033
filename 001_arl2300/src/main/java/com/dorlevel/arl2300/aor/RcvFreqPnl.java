/*
 * Shows which source is being received, next to the frequency display and a tuning dial: a VFO
 * letter, a search bank, or a memory bank and channel. recvmsg tries the shared reply patterns in
 * order. It uses the first match to set the label and frequency, and records the source in the
 * shared Defines state.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.subpnl.RcvDial;
import com.dorlevel.arl2300.subpnl.RcvFreqDispPnl;

import java.awt.FlowLayout;
import java.awt.Font;
import java.util.regex.Matcher;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RcvFreqPnl extends JPanel implements RcvMsg {
	private ARL2300 arl;
	private final int fontSize = 45;
	private JLabel vfoLbl;
	private JLabel mhzLbl;
	private RcvFreqDispPnl fpnl;
	private RcvDial dial;
    
	public RcvFreqPnl(ARL2300 larl) {
		arl = larl;
		setLayout(new FlowLayout());
		JPanel lpnl = new JPanel();
		lpnl.setLayout(new BoxLayout(lpnl, BoxLayout.X_AXIS));
		vfoLbl = new JLabel("VFO---  ");
		vfoLbl.setFont(new Font("SanSerif", Font.BOLD, 24));
		fpnl = new RcvFreqDispPnl(arl, fontSize, 10);
		mhzLbl = new JLabel("  MHz");
		mhzLbl.setFont(new Font("SanSerif", Font.BOLD, 24));
		dial = new RcvDial(arl);
		dial.setToolTipText("mouse wheel");
		lpnl.add(vfoLbl);
		lpnl.add(fpnl);
		lpnl.add(mhzLbl);
		lpnl.add(dial);
		add(lpnl);
	}

	public void recvmsg(String msg) {
		for(int i = 0; i < Defines.rxPat.length; i++) {
			Matcher mat = Defines.rxPat[i].matcher(msg);
			if(mat.lookingAt()) {
				switch(i) {
				case 0:
					// The VFO letter is recorded even when bit value 4 holds back the display
					// update.
					Defines.lastVFO = mat.group(1).charAt(0);
					if((Defines.connStat & 4) != 4) {
						vfoLbl.setText("VFO-" + mat.group(1) + "   ");	// VFOからの情報受信
						parseRXfreq(mat.group(2));
					}
					Defines.recv = Defines.RECV.VFO;
					break;
				case 1:
					// Bank number only; search replies carry no channel group.
					vfoLbl.setText("Bk" + mat.group(1)); // SRの情報受信
					parseRXfreq(mat.group(2));
					Defines.recv = Defines.RECV.SRCH;
					break;
				case 2:
					vfoLbl.setText("Bk" + mat.group(1) + "Ch" + mat.group(2)); // MRの情報受信
					parseRXfreq(mat.group(5));
					Defines.recv = Defines.RECV.MEMR;
					break;
				case 3:
					vfoLbl.setText("Bk" + mat.group(1) + "Ch" + mat.group(2)); // MSの情報受信
					parseRXfreq(mat.group(5));
					Defines.recv = Defines.RECV.MEMS;
					break;
				default:
				}
				// Stops at the first matching pattern so a later one cannot overwrite the label.
				break;
			}
		}
	}

	public void beEnable(boolean stat) {
		vfoLbl.setEnabled(stat);
		fpnl.setEnabled(stat);
		mhzLbl.setEnabled(stat);
	    dial.setEnabled(stat);
	}
	
	private void parseRXfreq(String rcvstr) {	// 周波数ディスプレイを更新するだけ
		// The first 11 characters are the whole frequency field, e.g. 0145.500000.
		fpnl.updateFreqDisp(rcvstr.substring(0, 11));
	}
}
