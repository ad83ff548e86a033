/*
 * Shows the current channel title and two check boxes that switch between the search and memory
 * sub-panels. recvmsg forwards every message to both sub-panels, then updates the title and the
 * current bank from the first Defines pattern that matches. rcvcom unticks a box when its
 * sub-panel reports it was closed.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LCheckBox;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.subpnl.MemrPnl;
import com.dorlevel.arl2300.subpnl.SrchPnl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class TitlePnl extends JPanel 
	implements RcvMsg, RcvCom {
	ARL2300 arl;
	private JLabel channelTitle;
	JCheckBox srchlist, memlist;
	SrchPnl srchpnl;
	MemrPnl memrpnl;
	/**
	 * Last bank seen in a memory message, passed to the memory panel when Memory is ticked; empty
	 * until one arrives.
	 */
	String nowBank = "";
	
	TitlePnl(ARL2300 larl){
		arl = larl;
		JPanel tpnl = new JPanel();
		tpnl.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 0));
		JPanel spnl = new JPanel();
		spnl.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
		setLayout(new BorderLayout());
		channelTitle = new JLabel("");
		channelTitle.setFont(new Font("SansSerif", Font.BOLD, 16));
		tpnl.add(channelTitle);
		srchpnl = new SrchPnl(arl);
		memrpnl = new MemrPnl(arl);
		srchlist = new LCheckBox("Search"){
			// Ticking Search enables the search panel, disables the memory panel and unticks
			// Memory. The list refresh runs 500 ms later on a separate thread.
			public void checked(){
				srchpnl.beEnable(true);
				memrpnl.beEnable(false);
				memlist.setSelected(false);
				Thread th = new Thread(){
					public void run(){
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {}
						srchpnl.refreshList();
					}
				};
				th.start();
			}
			
			// Unticking only hides the panel; it does not call beEnable(false).
			public void unchecked(){
				srchpnl.setVisible(false);
			}
		};
		memlist = new LCheckBox("Memory"){
			public void checked(){
				memrpnl.set_membksel(nowBank);
				memrpnl.beEnable(true);
				srchpnl.beEnable(false);
				srchlist.setSelected(false);
			}
			
			public void unchecked(){
				memrpnl.setVisible(false);
			}
		};
		spnl.add(srchlist);
		spnl.add(memlist);
		add(tpnl, BorderLayout.CENTER);
		add(spnl, BorderLayout.EAST);
		
		intcom.add(this);
	}
	
	public void recvmsg(String str){
		// Both sub-panels see every message before the title logic runs.
		srchpnl.recvmsg(str);
		memrpnl.recvmsg(str);
		
		// Patterns are tried in order and the first match returns; a VFO message clears the title.
		Matcher rxMat = Defines.rxMemRPat.matcher(str);
		if(rxMat.lookingAt()){
			nowBank = rxMat.group(1);
			channelTitle.setText(rxMat.group(11));
			return;
		}

		rxMat = Defines.rxMemSPat.matcher(str);
		if(rxMat.lookingAt()){
			nowBank = rxMat.group(1);
			channelTitle.setText(rxMat.group(11));
			return;
		}

		rxMat = Defines.rxSrPat.matcher(str);
		if(rxMat.lookingAt()){
			channelTitle.setText(rxMat.group(8));
			return;
		}
		
		rxMat = Defines.vfoPat.matcher(str);
		if(rxMat.lookingAt()){
			channelTitle.setText("");
			return;
		}
	}
	
	public void beEnable(boolean stat){
		srchlist.setEnabled(stat);
		memlist.setEnabled(stat);
		if(!stat){
			srchpnl.beEnable(false);
			memrpnl.beEnable(false);
		}
	}

	/**
	 * Both patterns are anchored at both ends, so only the exact command text matches.
	 */
	Pattern sPnlPat = Pattern.compile("^TitlePnl:SrchPnl:WClosed$");
	Pattern mPnlPat = Pattern.compile("^TitlePnl:MemrPnl:WClosed$");
	public void rcvcom(String com){
		Matcher mat = sPnlPat.matcher(com);
		if(mat.lookingAt()){
			srchlist.setSelected(false);
		}
		mat = mPnlPat.matcher(com);
		if(mat.lookingAt()){
			memlist.setSelected(false);
		}
	}
}
