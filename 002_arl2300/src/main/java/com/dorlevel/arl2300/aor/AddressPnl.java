/*
 * Drives the link to a remote receiver server. A connect attempt checks the address and the auth
 * fields, opens the TCP link through trx, starts the TX and RX threads, sends USER and PASS and
 * waits for recvmsg to move certState to a result. After login it sends the power-up command
 * sequence and starts the polling threads. recvmsg also collects server option bits in opmesFlg,
 * which powOnReceiver and disconClicked both read. Disconnecting clears Defines.isConnected so
 * every polling loop ends, joins those threads, sends the closing commands and stops the link.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RX;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.TRx;
import com.dorlevel.arl2300.local.TX;
import com.dorlevel.arl2300.local.UDPclient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AddressPnl extends JPanel implements RcvMsg {
	/**
	 * Chooses how a disconnect ends: true sends QP, false sends MM then EX. dpoChecked sets it.
	 */
	private boolean isAfterPowOff = true;

	/**
	 * Login progress, written by recvmsg and polled by certServer: 0 waiting, 1 after 330, 2 after
	 * 331, 3 logged in, -1 on any 5xx reply, -2 on 420.
	 */
	private int certState = 0;
	/**
	 * Option bits that recvmsg adds from the 231- to 237- lines, valued 1 to 64 in that order;
	 * later code tests them with masks.
	 */
	private int opmesFlg = 0;

	//------ コンポ
	private AuthPnl auth;
	SpanAudioComPnl spau;
	private AddrCmBox adrcmbx;
	private ConnBtn cbtn;
	private DisconBtn dcbtn;
	private QuitBtn qbtn;
	private DisconPowOff dpo;

	String user, pass;
	private int tcpport, udpport;

	ARL2300 arl;

	private Thread sdu, riu, add;

	TRx trx;
	private TX tx;
	private RX rx;
	/**
	 * Host lines shared with the address combo box; each line is split on a space or tab, and
	 * field 0 is the host.
	 */
	private ArrayList<String> al;
	/**
	 * Values saved for the host on quit: 0 host, 1 user, 2 TCP port, 3 UDP port, 4 audio quality,
	 * 5 password. They start as empty strings, so unset slots are never null.
	 */
	private String[] conParam = new String[6];

	AddressPnl(ARL2300 larl, TRx trxl) {
		arl = larl;
		trx = trxl;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(new JLabel("Address ", SwingConstants.RIGHT));
		al = new ArrayList<String>();
		adrcmbx = new AddrCmBox(this, al);
		add(adrcmbx);
		add(new JLabel(" "));
		cbtn = new ConnBtn(this);
		add(cbtn);
		dcbtn = new DisconBtn(this);
		qbtn = new QuitBtn(this);
		add(qbtn);
		dpo = new DisconPowOff(this);
		add(dpo);
		for( int i = 0 ; i < conParam.length ; i++) {
			conParam[i] = new String();
		}
	}

	AddressPnl(ARL2300 larl, TRx trxl, String hs) {
		this(larl, trxl);
		adrcmbx.setSelectedItem(hs);
	}

	//------
	@Override
	public void recvmsg(String str) {
		// Each branch tests for a prefix at index 0; the 5xx branch uses a regex, so any reply
		// that starts with 5 counts as a failure.
		if( str.indexOf("330 ") == 0 ) {	// LOGIN OK, PASS needed
			certState = 1;
			arl.writeStat(str);
		}
		else if( str.indexOf("331 ") == 0 ) {	// PASS OK
			certState = 2;
			arl.writeStat(str);
		}
		else if( str.indexOf("230 ") == 0 ) {	// LOGIN successful
			certState = 3;
			arl.writeStat(str);
		}
		else if( str.indexOf("420 ") == 0 ) { // サーバ稼働数超過
			certState = -2;
			arl.writeStat(str);
		}
		else if( str.matches("^5.*") ) {	// サーバ側エラー
			certState = -1;
			arl.writeStat(str);
		}
		else if( str.indexOf("231-") == 0 ) {	// エスケープ文字対応
			opmesFlg += 1;
			System.err.println(str);
		}
		else if( str.indexOf("232-") == 0 ) {	// t1対応
			opmesFlg += 2;
			System.err.println(str);
		}
		else if( str.indexOf("233-") == 0 ) {	// l1対応
			opmesFlg += 4;
			System.err.println(str);
		}
		else if( str.indexOf("234-") == 0 ) {	// b?対応、サーバサイズ通知
			opmesFlg += 8;
			System.err.println(str);
			Defines.isNewARL = true;
			try {
				// Reads the text from index 11 onward as the server size; if it is not a number,
				// the size falls back to 800.
				Defines.servSize = Integer.parseInt(str.substring(11).trim());
			}
			catch( NumberFormatException e ) {
				Defines.servSize = 800;
			}
		}
		else if( str.indexOf("235-") == 0 ) {
			opmesFlg += 16;
			System.err.println(str);
		}
		else if( str.indexOf("236-") == 0 ) { // u-law
			opmesFlg += 32;
			System.err.println(str);
		}
		else if( str.indexOf("237-") == 0 ) { // ADPCM
			opmesFlg += 64;
			System.err.println(str);
		}
		else if( str.matches("^FF.*") ) { // リクエストクリア。VFAを送る
			// As with every send here, the count that writeCom returns is kept in
			// Defines.remainSCom.
			Defines.remainSCom = arl.writeCom("VFA");
		}
	}

	//------
	@Override
	public void beEnable(boolean stat) {
		// A true stat means connected, so the address box and the Connect button are disabled;
		// hidden does the same during a connect attempt.
		adrcmbx.beEnable(!stat);
		cbtn.setEnabled(!stat);
	}

	//------
	private void hidden(boolean stat) {
		adrcmbx.beEnable(!stat);
		cbtn.setEnabled(!stat);
	}

	//------
	void getAuthStatsInstance(AuthPnl lauth, SpanAudioComPnl lspau) {
		auth = lauth;
		spau = lspau;
	}

	//------
	void setAuthInfo() {
		// Does nothing when there are no hosts or before getAuthStatsInstance has supplied the
		// auth panel.
		if( adrcmbx.getItemCount() == 0 || auth == null )
			return;
		final String curHost = (String)adrcmbx.getSelectedItem();
		Iterator<String> it = al.iterator();
		while( it.hasNext() ) {
			String line = it.next();
			// Fields are read by position: 1 to 3 and 5 go to the auth panel, with 5 blank on a
			// line of fewer than six fields. A doubled separator yields an empty field and shifts
			// the fields after it.
			String[] sp = line.split("[ \t]");
			if( curHost.equals(sp[0]) ) {
				if( sp.length >= 6 )
					auth.setAuthInfo(sp[1], sp[2], sp[3], sp[5]);
				else if( sp.length >= 4 )
					auth.setAuthInfo(sp[1], sp[2], sp[3], "");
				else
					auth.setAuthInfo("", "", "", "");
				break;
			}
		}
	}

	//------
	void setAudioDispQuality() {
		if( adrcmbx.getItemCount() == 0 || spau == null )
			return;
		final String curHost = (String)adrcmbx.getSelectedItem();
		Iterator<String> it = al.iterator();
		while( it.hasNext() ) {
			String line = it.next();
			String[] sp = line.split("[ \t]");
			if( curHost.equals(sp[0]) ) {
				// Field 4 is the audio quality; a line without it resets the quality to 0.
				if( sp.length >= 5 )
					spau.setAudioDispQuality(sp[4]);
				else
					spau.setAudioDispQuality(0);
				break;
			}
		}
	}
	
	//------
	private void openErrWindow(String str, String title) {
		// Shows the error, echoes it to the status line and re-enables the address box and the
		// Connect button that connClicked disabled.
		JOptionPane.showMessageDialog(this, str, title, JOptionPane.ERROR_MESSAGE);
		arl.writeStat(str);
		hidden(false);
	}

	//------
	void connClicked() {
		// This runs on the thread that ConnBtn starts, so the sleeps and the login wait below do
		// not hold up the click handler; every error path re-enables input through openErrWindow.
		hidden(true);
		int retval = getAuthInstance();
		switch( retval ) {
		case -1: // 認証欄がすべて空
			openErrWindow("Empty element has not permitted.", "Error");
			break;
		case -2: // ポート範囲異常
			openErrWindow("Invalid TCP port.", "Error");
			break;
		case -3: // ポート範囲異常
			openErrWindow("Invalid UDP port.", "Error");
			break;
		default:
			String host = ((String)adrcmbx.getSelectedItem()).trim();
			if( host.indexOf(' ') > -1
				|| host.indexOf('\t') > -1 ) {
					openErrWindow("Cannot include invisible characters in address.", "Error");
				break;
			}
			final int atLastPos = host.lastIndexOf('@');
			// The check uses the index of the last @, so any prefix of up to 16 characters passes.
			if( atLastPos > 16 ) { // サブアドレスの長さ制限
				openErrWindow("Too large subaddress length, limit < 16", "Error");
				break;
			}
			String chost;
			if( atLastPos >= 0 )
				chost = host.substring(atLastPos + 1);
			else
				chost = host;
			arl.writeStat("Trying connect to " + chost + " port:" + tcpport + "... Please wait.");
			retval = trx.connect(chost, tcpport);
			arl.writeAddStat(".......");
			conParam[0] = host;
			conParam[1] = user;
			conParam[2] = String.valueOf(tcpport);
			conParam[3] = String.valueOf(udpport);
			switch ( retval ) {
				case -1: // ホスト名不明
					openErrWindow("Unknown Host.", "Error");
					return;
				case -2: // 接続拒否
					openErrWindow("Cannot connect to Host.", "Error");
					return;
				case -3: // その他の接続エラー
					openErrWindow("Unexpected error has occurred.", "Sorry");
					return;
				case -4: // 接続タイムアウト
					openErrWindow("Cannot connect to Host.", "TCP connection timeout");
					return;
				case -5: // セキュリティソフトによる拒否
					openErrWindow("Security software prohibiting your access.", "Sorry");
					return;
			}
			// TX and RX are started before certServer, which waits for the replies to its USER and
			// PASS commands.
			rx = new RX(trx);
			tx = new TX(trx);
			rx.start();
			tx.start();
			
			if( certServer() == false ) {
				txrxStop();
				arl.panelEnabled(false);
				return;
			}

			arl.writeStat("PowerUp receiver...");
			powOnReceiver();
			
			arl.panelEnabled(true);

			try {
				// The client object is built only for its effects and is not kept; a host that
				// cannot be resolved is ignored here.
				new UDPclient(InetAddress.getByName(chost), udpport);
			}
			catch( UnknownHostException e ) {
			}
			arl.writeStat("Ready.");
			
			// Polls until Defines.isConnected is cleared. After 2 s it sends SD PST on every third
			// pass and picks the next sleep from the latest count. For example, a count of 10
			// gives 1355 ms, and 21 or more gives 15100 ms.
			sdu = new Thread() { // SDコマンドポーリング
				@Override
				public void run() {
					int sdquerycount = 0;
					int interval = 615;
					try {
						Thread.sleep(2000);
					} catch( InterruptedException e ) {}
					while( Defines.isConnected ) {
						try {
							Thread.sleep(interval);
						} catch( InterruptedException e ) {}
						if( (sdquerycount % 3) == 0 )
							Defines.remainSCom = arl.writeCom("SD PST");
						++sdquerycount;
						if( Defines.remainSCom < 8 )
							interval = 590;
						else if( Defines.remainSCom < 14 )
							interval = 1355;
						else if( Defines.remainSCom < 21 )
							interval = 2155;
						else
							interval = 15100;
					}
				}
			};
			sdu.start();
			riu = new Thread() { // RTコマンドの再送は、ポーリングで行う。
					// The first wait is 18 × 500 ms, about 9 s. After each round cnt is reset to
					// 120, so RT50 and LT50 are sent about every 60 s. The inner loop exits early
					// once the link is disconnected.
					int cnt = 18;
				@Override
				public void run() {
					try {
						Thread.sleep(1500);
					} catch( InterruptedException e ) {}
					while( Defines.isConnected ) {
						try {
							Defines.remainSCom = arl.writeCom("RT50");
							Defines.remainSCom = arl.writeCom("LT50");

							for( ; cnt > 0 ; cnt-- ) { // 500msec * 120 = 1分
								Thread.sleep(500);
								if( Defines.isConnected == false )
									break;
							}
							cnt = 120;
						} catch( InterruptedException e ) {}
					}
				}
			};
			riu.start();
			
			// Calls muteClick on the audio panel once, after 3 s; this thread is not joined on
			// disconnect.
			final Thread ath = new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch( InterruptedException e ) {}
					spau.muteClick();
				}
			};
			ath.start();
			break;
		}
	}
	
	//------
	private boolean certServer() {
		// Clears the flag and certState first, so a result left from an earlier attempt cannot end
		// the wait.
		Defines.isConnected = false;
		int count = 0;
		certState = 0;
		// USER and PASS go out from a separate thread while this one polls certState.
		Thread scm = new Thread() {
			@Override
			public void run() {
				Defines.remainSCom = trx.writeCom("USER " + user);
				Defines.remainSCom = trx.writeCom("PASS " + pass);
			}
		};
		scm.start();
		
		for(;;) {
			if( certState == 3 ) {
				Defines.isConnected = true;
				break;
			}
			else if( certState == -1 ) {
				Defines.isConnected = false;
				openErrWindow("Login incorrect.", "Error");
				break;
			}
			else if( certState == -2 ) {
				Defines.isConnected = false;
				openErrWindow("Sorry, this site is busy now.", "Error");
				break;
			}
			try {
				Thread.sleep(500);
			} catch( InterruptedException e ) {}
			// Polls every 500 ms and gives up after the 11th sleep, about 5.5 s, with isConnected
			// still false.
			if( ++count > 10 ) { // timed out
				openErrWindow("Cannot connect to Host.", "TCP connection timeout");
				break;
			}
		}
		return Defines.isConnected;
	}
	
	//------
	private void powOnReceiver() {
		try {
			Thread.sleep(100);
			Defines.remainSCom = arl.writeCom("ZP00");
			
			arl.writeStat("Sending initialize command to AR2300...");
			// The escape block must run first, because the later t1, l1 and g3 commands are
			// prefixed with Defines.escchar.
			if( (opmesFlg & 1) == 1 ) {
				Defines.escchar = '`';
				Defines.remainSCom = arl.writeCom("@e" + Defines.escchar);
				spau.setEscchar(Defines.escchar);
				trx.setEscchar(Defines.escchar);
			}
			if( (opmesFlg & 2) == 2 ) {
				Defines.remainSCom = arl.writeCom(Defines.escchar + "t1");
				UDPclient.tStampStatSet(true);
				// Every 650 ms, after an initial 2 s, it shows the audio delay or the buffering
				// state until disconnected.
				add = new Thread() { // オーディオ遅延時間の表示をポーリング
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch( InterruptedException e ) {}
						while( Defines.isConnected ) {
							try {
								Thread.sleep(650);
							} catch( InterruptedException e ) {}
							if( UDPclient.getAudioPlayProcessStat() ) {// 受信オーディオが正常に流れていたら
								if( UDPclient.getAudioPlaying() ) { // オーディオが流れていたら
									arl.writeStat("AudioDelay(approx) " + UDPclient.delayTimeDisplay() + "sec");
								}
								else { // 正常に流れている かつ オーディオが流れていない→バッファリング中
									arl.writeStat("Audio: now buffering..., wait a moment.");
								}
							}
							else { // 受信オーディオ自体が流れない
								arl.writeStat("Ready.");
							}
						}
					}
				};
				add.start();
			}
			if( (opmesFlg & 4) == 4 ) {
				Defines.remainSCom = arl.writeCom(Defines.escchar + "l1");
				UDPclient.lmValIncStat(true);
			}
			// Both codec flags are set in either case, so they always match this login's option
			// bits.
			if( (opmesFlg & 32) == 32 ) {
				UDPclient.setULAW(true);
			}
			else
				UDPclient.setULAW(false);
			if( (opmesFlg & 64) == 64 ) {
				UDPclient.setADPCM(true);
			}
			else
				UDPclient.setADPCM(false);

			Defines.remainSCom = arl.writeCom("@21");
			Defines.remainSCom = arl.writeCom(Defines.escchar + "g3");

			Defines.remainSCom = arl.writeCom("CL3");
			arl.writeAddStat(".");
			Defines.remainSCom = arl.writeCom("RX");
			arl.writeAddStat(".");
			Defines.remainSCom = arl.writeCom("AG");
			arl.writeAddStat(".");
			Defines.remainSCom = arl.writeCom("HQ");
			arl.writeAddStat(".");
			Defines.remainSCom = arl.writeCom("FP");
			arl.writeAddStat(".");
			Defines.remainSCom = arl.writeCom("RT50");
			Defines.remainSCom = arl.writeCom("LT50");
			arl.polling();
			Defines.remainSCom = arl.writeCom("SD PST");
		}
		catch( InterruptedException e ) {}
	}

	//------ 
	int getAuthInstance() {
		// Returns -1 when all four fields are empty and -2 or -3 for a TCP or UDP port outside
		// 1024 to 65535. Otherwise it returns 0, with user, pass and both ports stored.
		String[] authinfo = new String[4];
		auth.getAuthInfo(authinfo);
		boolean[] errstat = new boolean[4];
		for( int i = 0 ; i < errstat.length ; i++ ) {
			if( authinfo[i].length() == 0 )
				errstat[i] = true;
			else
				errstat[i] = false;
		}
		if( errstat[0] && errstat[1] && errstat[2] && errstat[3] ) return -1;// 悪意のある入力をされるとここを通ってしまう
		
		user = authinfo[0];
		pass = authinfo[1];
		tcpport = udpport = 0;	// not the ports of an earlier attempt
		// A port that is not a number stays 0 and so fails the range check; if the TCP field fails
		// to parse, the UDP field is not parsed either. For example, a TCP port of 80 returns -2.
		try {
			tcpport = Integer.parseInt(authinfo[2]);
			udpport = Integer.parseInt(authinfo[3]);
		}
		catch( NumberFormatException e ) {
		}
		if( 1024 > tcpport || tcpport > 65535 ) return -2;
		if( 1024 > udpport || udpport > 65535 ) return -3;
		return 0;
	}
	
	//------
	void quitClicked() {
		// Host parameters are saved only while connected; the password goes into slot 5 only when
		// the auth panel's memory option is set.
		if( Defines.isConnected ) {
			arl.writeStat("Save host list.");
			conParam[4] = String.valueOf(spau.getAudioDispQuality());
			if( auth.isMemory() )
				conParam[5] = pass;
			adrcmbx.addWithUniqHostParam(conParam);
			adrcmbx.quit();
			quitClickedX();
		}
		else
			System.exit(0);
	}
	
	//------
	void quitClickedX() {
		disconClicked();
		arl.savePositionSize();
		System.exit(0);
	}

	//------
	void disconClicked() {
		arl.writeStat("Quitting...Wait.");
		dpo.setEnabled(false);

		// 自動でpollingを止めてDISC
		arl.panelEnabled(false);
		adrcmbx.setEnabled(false);
		cbtn.setEnabled(false);

		// Clearing isConnected first ends every loop that tests it, so the joins below can
		// complete.
		if( Defines.isConnected ) {
			Defines.isConnected = false;
			arl.stopPolling(); //######## pollingを止める
			trx.writeCom(Defines.escchar + "q1");
			UDPclient.quit(); // UDP終了
			
			try {
				// add exists only when the t1 option bit was set; a null reference leaves this
				// block through the caught exception.
				add.join();
				sdu.join();
				riu.join();
			} catch( InterruptedException|NullPointerException e ) {
			}
			
			arl.writeStat("Quitting...Wait...");
			trx.writeCom(Defines.escchar + "g3"); // 元の設定に戻す
			// These undo the option commands that powOnReceiver sent, guarded by the same opmesFlg
			// bits.
			if( (opmesFlg & 8) == 8 ) {
				trx.writeCom(Defines.escchar + "b800"); // 800
			}
			if( (opmesFlg & 1) == 1 )
				trx.writeCom(Defines.escchar + "e@");
			
			trx.writeCom("RT0");
			trx.writeCom("LT0");

			if( isAfterPowOff )	{
				arl.writeStat("Sending AR2300 PowerOff command...");
				trx.writeCom("QP");
			}
			else {
				trx.writeCom("MM");
				trx.writeCom("EX");
			}
			arl.dispose();
			
			// Waits while trx still holds data, checking every 100 ms, and gives up after about 3
			// s.
			int qCnt = 0;
			while( trx.isDataExist() ) {
				try {
					Thread.sleep(100);
				} catch( InterruptedException e ) {}
				if( qCnt > 30 )
					break;
				++qCnt;
			}
			txrxStop();
		}
		beEnable(false);
		dcbtn.setEnabled(true);
		arl.writeStat("Disconnected.");
	}
	
	//------
	void txrxStop() {
		try {
			// Waits 1 s before stopping the TX and RX threads; if either thread is null or the
			// wait is interrupted, the process exits.
			Thread.sleep(1000);
			trx.txrxThreadStop(); // TXRX止めてソケットを閉じる
			tx.join();
			rx.join();
		} catch( InterruptedException ex ) {
			System.exit(0);
		} catch( NullPointerException ex ) {
			System.exit(0);
		}
		trx.disconnect();
		tx = null; rx = null;
	}

	//------ Disconnection時にPower Off⇔モデム出力に切り替えるボタンのアクション
	void dpoChecked(boolean stat) {
		isAfterPowOff = stat;
	}

}
