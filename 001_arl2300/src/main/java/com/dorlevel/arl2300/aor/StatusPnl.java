/*
 * Bottom status strip that shows connection text on the left and recording text in the centre. The
 * right side holds an options button that opens OptionFrame, plus an "Audio/UDP Config" label. A
 * left click on the label pops up menus of audio delay seconds and UDP length choices. Chosen
 * items go to UDPclient's static setters. Internal "StatusPnl:…:MuteEnable/Disable" commands
 * arriving at rcvcom toggle the label, and receiver messages are passed on to OptionFrame.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.UDPclient;
import com.dorlevel.arl2300.subpnl.OptionFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * ステータスの表示エリアです
 */

class StatusPnl extends JPanel implements ActionListener, RcvMsg, RcvCom {
	// 設定用ポップアップメニューの内容
	final String[] confMenu = {"Audio Delay time[sec]", "UDP length"};
	// UDP長とオーディオ遅延時間の選択肢
	final private String[] udpl = {"AUTO", "200", "400", "600", "800", "1000", "1200",
			"1400", "1600", "1800", "2000"};
	/**
	 * Each entry is passed through Integer.parseInt when chosen, so every entry must be a whole
	 * number; udpl entries, including "AUTO", go to UDPclient as text.
	 */
	final private String[] btim = {"2", "3", "4", "5", "6", "8", "10"};

	private ARL2300 arl;
	private StatusField status;
	private StatusField recStatus;
	JPopupMenu confPopup;
	/**
	 * Index 0 holds the delay submenu and index 1 the UDP length submenu, in confMenu order.
	 */
	private JMenu[] confItem = new JMenu[confMenu.length];
	private JMenuItem[] udplen = new JMenuItem[udpl.length];
	private JMenuItem[] buftim = new JMenuItem[btim.length];
	JLabel dateLbl;
	OptionFrame optDlg;
	private JLabel udpCtrlLbl;
	
	private MouseAdapter madpt;
	/**
	 * Clicking shows the options dialog through beEnable(true).
	 */
	private LButton optBtn = new LButton("Receiver options", "com/dorlevel/arl2300/img/conf.png"){
		@Override
		public void clicked(ActionEvent ev) {
			optDlg.beEnable(true);
		}
	};

	/**
	 * コンストラクター
	 */
	public StatusPnl(ARL2300 receiver){
		arl = receiver;
		setLayout(new BorderLayout());
		JPanel left = new JPanel();
		left.setLayout(new FlowLayout(FlowLayout.LEFT));
		status = new StatusField(12);
		left.add(status);
		add(left, BorderLayout.WEST);
		JPanel center = new JPanel();
		center.setLayout(new FlowLayout(FlowLayout.CENTER));
		recStatus = new StatusField(12);
		center.add(recStatus);
		add(center, BorderLayout.CENTER);
		JPanel right = new JPanel();
		right.setLayout(new FlowLayout(FlowLayout.RIGHT));
		confPopup = new JPopupMenu();
		makePopupMenu();
		dateLbl = new JLabel("1970/01/01 09:00:00");
		optDlg = new OptionFrame(arl);
		right.add(optBtn);
		right.add(new JLabel("    "));
		madpt = new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				switch(e.getButton()){
				case MouseEvent.BUTTON1:
					// Only the left button opens the popup, placed at the click point.
					confPopup.show(e.getComponent(), e.getX(), e.getY());
					break;
				}
			}
		};
		udpCtrlLbl = new JLabel("Audio/UDP Config");
		udpCtrlLbl.addMouseListener(madpt);
		udpCtrlLbl.setEnabled(false);
		right.add(udpCtrlLbl);
		add(right, BorderLayout.EAST);
		intcom.add(this);
	}

	@Override
	public void recvmsg(String str) {
		optDlg.recvmsg(str);
	}

	/* (非 Javadoc)
	 * @see com.dorlevel.arl2300.local.RcvMsg#beEnable(boolean)
	 */
	@Override
	public void beEnable(boolean stat) {
		optBtn.setEnabled(stat);
	}

	// 外から設定するコンポネントはここで設定
	@Override
	public void rcvcom(String cmd) {
		// Group 1 is any middle field and is ignored; group 2 is Enable or Disable. lookingAt
		// allows trailing text, so "StatusPnl:x:MuteEnable" enables the label.
		Pattern comPat = Pattern.compile("^StatusPnl:([^:]+):Mute((Enable)|(Disable))");
		Matcher mat = comPat.matcher(cmd);
		if(mat.lookingAt()){
			if(mat.group(2).equals("Enable")){
				udpCtrlLbl.setEnabled(true);
				udpCtrlLbl.addMouseListener(madpt);
			}else if(mat.group(2).equals("Disable")){
				udpCtrlLbl.setEnabled(false);
				udpCtrlLbl.removeMouseListener(madpt);
			}
		}
	}

	// 通信状態を表示するエリア
	void writeStat(String str){
		// Empty text is shown as a single space.
		if(str.length() == 0)status.setText(" ");
		else status.setText(str);
	}

	/**
	 * Appends to whatever the status field already shows; empty input changes nothing.
	 */
	void writeAddStat(String str){
		if(str.length() == 0)return;
		String estr = status.getText();
		status.setText(estr + str);
	}

	// 録音状態を表示するエリア
	void writeRecStat(String str){
		if(str.length() == 0)recStatus.setText(" ");
		else recStatus.setText(str);
	}

	/**
	 * ポップアップメニューを作成します<br>
	 */
	private void makePopupMenu(){
		for (int i = 0; i < confMenu.length; i++) {
			confItem[i] = new JMenu(confMenu[i]);
			confPopup.add(confItem[i]);
		}
		for (int i = 0; i < btim.length; i++) {
			buftim[i] = new JMenuItem(btim[i]);
			confItem[0].add(buftim[i]);
			buftim[i].addActionListener(this);
		}
		for (int i = 0; i < udpl.length; i++) {
			udplen[i] = new JMenuItem(udpl[i]);
			confItem[1].add(udplen[i]);
			udplen[i].addActionListener(this);
		}
	}

	// メニューのハンドラーを定義する
	@Override
	public void actionPerformed(ActionEvent e) {
		boolean found = false;
		// Every listener added here is a JMenuItem, so the cast holds; UDP length items are
		// searched first, then delay items.
		JMenuItem src = (JMenuItem)e.getSource();
		for(int i = 0; i < udplen.length; i++){
			if(src.equals(udplen[i])){
				UDPclient.setAudioBufSize(udpl[i]);
				System.err.println("udplen=" + udpl[i]);
				found = true;
				break;
			}
		}
		if(found)return;
		for(int i = 0; i < buftim.length; i++){
			if(src.equals(buftim[i])){
				UDPclient.setStartTime(Integer.parseInt(btim[i]));
				System.err.println("buftim=" + btim[i]);
				found = true;
				break;
			}
		}
		if(found)return;
	}
}
