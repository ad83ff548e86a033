/*
 * Top bar showing the current channel title and four checkboxes (Search, Memory, Offset, 2-Band)
 * that open and close sub-panels. Checking Search or Memory closes and unchecks the other three.
 * Checking Offset or 2-Band closes only Search and Memory, so Offset and 2-Band can be open
 * together. recvmsg forwards every message to all four panels. It then matches the message against
 * Defines patterns to set the title, remember the bank and enable Offset/2-Band. rcvcom unchecks a
 * box when its panel reports "WClosed".
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LCheckBox;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.subpnl.MemrPnl;
import com.dorlevel.arl2300.subpnl.OffsetPnl;
import com.dorlevel.arl2300.subpnl.SrchPnl;
import com.dorlevel.arl2300.subpnl.TBndPnl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * チャンネルタイトルの表示エリアと、サブパネル選択右側のチェックボックスを管理します
 */
class TitlePnl extends JPanel implements RcvMsg, RcvCom {
	ARL2300 arl;
	private JLabel channelTitle;
	JCheckBox srchchk;// サーチの有無
	JCheckBox memchk;// メモリーの有無
	JCheckBox ofstchk;// オフセットの有無
	JCheckBox tbndchk;// 2バンド同時受信の有無
	SrchPnl srchpnl;
	MemrPnl memrpnl;
	OffsetPnl ofstpnl;
	TBndPnl tbndpnl;// 2バンド同時受信パネル
	/**
	 * Bank from the last memory read or scan message, handed to MemrPnl when Memory is checked;
	 * empty until such a message arrives.
	 */
	String nowBank = "";

	TitlePnl(ARL2300 receiver){
		arl = receiver;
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
		ofstpnl = new OffsetPnl(arl);
		tbndpnl = new TBndPnl(arl);

		srchchk = new LCheckBox("Search"){
			@Override
			public void checked() {
				srchpnl.beEnable(true);
				memrpnl.beEnable(false);
				memchk.setSelected(false);
				ofstpnl.beEnable(false);
				ofstchk.setSelected(false);
				tbndpnl.beEnable(false);
				tbndchk.setSelected(false);
				// Refreshes the search list 500 ms later on a separate thread.
				Thread th = new Thread(){
					public void run(){
						// サーチパネルの表示を少し待ってから
						try{
							Thread.sleep(500);
						}catch(InterruptedException e){
						}
						srchpnl.refreshList();// リストを更新する
					}
				};
				th.start();
			}

			@Override
			public void unchecked() {
				srchpnl.beEnable(false);
			}
		};

		memchk = new LCheckBox("Memory"){
			@Override
			public void checked() {
				memrpnl.set_membksel(nowBank);
				memrpnl.beEnable(true);
				srchpnl.beEnable(false);
				srchchk.setSelected(false);
				ofstpnl.beEnable(false);
				ofstchk.setSelected(false);
				tbndpnl.beEnable(false);
				tbndchk.setSelected(false);
			}

			@Override
			public void unchecked() {
				memrpnl.beEnable(false);
			}
		};

		ofstchk = new LCheckBox("Offset"){
			@Override
			public void checked() {
				ofstpnl.beEnable(true);
				memrpnl.beEnable(false);
				memchk.setSelected(false);
				srchpnl.beEnable(false);
				srchchk.setSelected(false);
			}

			@Override
			public void unchecked() {
				ofstpnl.beEnable(false);
			}
		};

		tbndchk = new LCheckBox("2-Band"){
			@Override
			public void checked() {
				tbndpnl.beEnable(true);
				memrpnl.beEnable(false);
				memchk.setSelected(false);
				srchpnl.beEnable(false);
				srchchk.setSelected(false);
			}

			@Override
			public void unchecked() {
				tbndpnl.beEnable(false);
			}
		};

		spnl.add(srchchk);
		spnl.add(memchk);
		spnl.add(ofstchk);
		spnl.add(tbndchk);
		add(tpnl, BorderLayout.CENTER);
		add(spnl, BorderLayout.EAST);
		intcom.add(this);
	}

	/**
	 * Offset and 2-Band are enabled on VFO messages and disabled on memory and search messages.
	 */
	void vfoExtraControl(boolean ckStat){
		ofstchk.setEnabled(ckStat);
		tbndchk.setEnabled(ckStat);
	}

	@Override
	public void recvmsg(String str) {
		srchpnl.recvmsg(str);
		memrpnl.recvmsg(str);
		ofstpnl.recvmsg(str);
		tbndpnl.recvmsg(str);
		// Memory read, memory scan, search and VFO patterns are tried in that order; the first
		// match wins and returns.
		Matcher rxMat = Defines.rxMemRPat.matcher(str);
		if(rxMat.lookingAt()){
			nowBank = rxMat.group(1);
			channelTitle.setText(rxMat.group(11));
			vfoExtraControl(false);
			return;
		}
		rxMat = Defines.rxMemSPat.matcher(str);
		if(rxMat.lookingAt()){
			nowBank = rxMat.group(1);
			channelTitle.setText(rxMat.group(11));
			vfoExtraControl(false);
			return;
		}
		rxMat = Defines.rxSrPat.matcher(str);
		if(rxMat.lookingAt()){
			channelTitle.setText(rxMat.group(8));
			vfoExtraControl(false);
			return;
		}
		rxMat = Defines.vfoPat.matcher(str);
		if(rxMat.lookingAt()){
			channelTitle.setText("");
			vfoExtraControl(true);
			double f;
			try{
				f = Double.parseDouble(rxMat.group(2));
				// A mode group starting with 'E' disables 2-Band.
				if(rxMat.group(1).charAt(0) == 'E'){
					tbndchk.setEnabled(false);
					return;
				}else if(f < 25){
					// 25MHz未満では2-Bandを無効にする
					tbndchk.setEnabled(false);
					return;
				}
				// Above 25 MHz, 2-Band also needs bit 1 of connStat.
				if((Defines.connStat & 1) == 0){
					tbndchk.setEnabled(false);
				}else{
					tbndchk.setEnabled(true);
				}
			}catch(NumberFormatException | NullPointerException e){
			}
			return;
		}
	}

	/* (非 Javadoc)
	 * @see com.dorlevel.arl2300.local.RcvMsg#beEnable(boolean)
	 */
	@Override
	public void beEnable(boolean stat) {
		// true only enables the boxes without opening panels; false also closes all four panels.
		srchchk.setEnabled(stat);
		memchk.setEnabled(stat);
		ofstchk.setEnabled(stat);
		tbndchk.setEnabled(stat);
		if(!stat){
			srchpnl.beEnable(false);
			memrpnl.beEnable(false);
			ofstpnl.beEnable(false);
			tbndpnl.beEnable(false);
		}
	}

	// 各種サブパネルから返される、WClosedを判断する
	private Pattern sPnlPat = Pattern.compile("^TitlePnl:SrchPnl:WClosed$");
	private Pattern mPnlPat = Pattern.compile("^TitlePnl:MemrPnl:WClosed$");
	private Pattern oPnlPat = Pattern.compile("^TitlePnl:OffsetPnl:WClosed$");
	private Pattern tPnlPat = Pattern.compile("^TitlePnl:TBndPnl:WClosed$");
	@Override
	public void rcvcom(String cmd) {
		// Each pattern is checked independently against the same command.
		Matcher mat = sPnlPat.matcher(cmd);
		if(mat.lookingAt()){
			srchchk.setSelected(false);
		}
		mat = mPnlPat.matcher(cmd);
		if(mat.lookingAt()){
			memchk.setSelected(false);
		}
		mat = oPnlPat.matcher(cmd);
		if(mat.lookingAt()){
			ofstchk.setSelected(false);
		}
		mat = tPnlPat.matcher(cmd);
		if(mat.lookingAt()){
			tbndchk.setSelected(false);
		}
	}
}
