/*
 * Lays out the receiver, mode, attenuator and antenna sub-panels in one centred row and passes
 * incoming replies and enable state to all four.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.subpnl.AntPnl;
import com.dorlevel.arl2300.subpnl.AttPnl;
import com.dorlevel.arl2300.subpnl.ModePnl;
import com.dorlevel.arl2300.subpnl.RcvPnl;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class ModeAttPnl extends JPanel implements RcvMsg {
    private RcvPnl rcvr;
    private ModePnl mode;
    private AttPnl att;
    private AntPnl ant;
    
    public ModeAttPnl(ARL2300 arl) {
	setLayout(new FlowLayout(FlowLayout.CENTER, 30, 0));
	rcvr = new RcvPnl(arl);
	mode = new ModePnl(arl);
	att = new AttPnl(arl);
	ant = new AntPnl(arl);
	add(rcvr);
	add(mode);
	add(att);
	add(ant);
    }
	
    public void recvmsg(String msg) {
        // While connection bit value 4 is set, no sub-panel receives replies.
        if((Defines.connStat & 4) != 4) {
		rcvr.recvmsg(msg);
		mode.recvmsg(msg);
		att.recvmsg(msg);
		ant.recvmsg(msg);
        }
    }

    public void digiFuncEnable(boolean stat) {
        // Only the mode panel is told; the other three are not affected.
        mode.digiFuncEnable(stat);
    }

    public void beEnable(boolean stat) {
        rcvr.beEnable(stat);
        mode.beEnable(stat);
        att.beEnable(stat);
        ant.beEnable(stat);
    }
}
