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

/**
 * アドレスパネルクラス
 *  接続先の選択と接続・切断処理を行うクラス
 *
 */

@SuppressWarnings("serial")
public class AddressPnl extends JPanel implements RcvMsg {

	private boolean isAfterPowOff = true;	//PowerDown as Disconnect, default
	private boolean isFirstVfo = false;
	private boolean getWelcome = false;
	private char firstVfo;
	private int certState = 0;
	private int opmesFlg = 0;

	private AuthPnl auth;
	SpanAudioComPnl spau;

	private AddrCmBox adrcmbx;
	private ConnBtn cbtn;
	private DisconBtn dcbtn;
	private QuitBtn qbtn;
	private DisconPowOff dpo;

	String user;		//user
	String pass;		//password

	private int tcpport;
	private int udpport;

	private ARL2300 arl;
	private RecvInfoUpdate		riu;
	private AudioDelayDisplay	add;

	//TX/RX スレッド
	TRx trx;
	private TX tx;
	private RX rx;

	//addressfileから読み込むデータを格納する変数
	private ArrayList<String> al;
	private String[] conParam = new String[6];

	private int bps = 115200;	//anywhere, bps

	//コンストラクタ
	AddressPnl(ARL2300 mainArl, TRx trxIn){
		arl = mainArl;
		trx = trxIn;

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		JLabel adrLbl = new JLabel("Address ", SwingConstants.RIGHT);
		add(adrLbl);

		al = new ArrayList<String>();

		//アドレスコンボボックス
		adrcmbx = new AddrCmBox(this, al);
		add(adrcmbx);

		add(new JLabel(" "));

		//connect button
		cbtn = new ConnBtn(this);
		add(cbtn);

		//disconnect button
		dcbtn = new DisconBtn(this);

		//quit button
		qbtn = new QuitBtn(this);
		add(qbtn);

		//disconnection command choice button
		dpo =new DisconPowOff(this);

		for(int i = 0; i < conParam.length; i++){
			conParam[i] = new String();
		}

	}

	//コンストラクタ
	AddressPnl(ARL2300 mainArl, TRx trxIn, String host){
		this(mainArl, trxIn);

		adrcmbx.setSelectedItem(host);
	}

	//受信メッセージを処理する。CertServerでの USER, PASS 返り値から認証の成功か失敗をとらえる。
	//234- が来たら、サービスパケットサイズを保存する（読めなければ800byte）。
	//アナログ受信機の受信周波数を獲得する（最初の1回だけ）
	public void recvmsg(String str){
		// certState codes, polled by certServer: 1 after 330, 2 after 331, 3 after 230 (logged
		// in), -2 after 420 (site full), -1 after any reply starting with 5.
		if (str.indexOf("330 ") == 0) {
			certState = 1;
			arl.writeStat(str);
		} else if (str.indexOf("331 ") == 0) {
			certState = 2;
			arl.writeStat(str);
		} else if (str.indexOf("230 ") == 0) {
			certState = 3;
			arl.writeStat(str);
			getWelcome = true;	//use this point to send command of HEXADECIMAL mode
			System.err.println(str);
		} else if (str.indexOf("420 ") == 0) {		//when full connection
			certState = -2;
			arl.writeStat(str);
		} else if (str.matches("^5.*")) {
			certState = -1;
			arl.writeStat(str);
		} else if (str.indexOf("231-") == 0) {
			// Each 23x- line adds one bit to opmesFlg: 231- 1, 232- 2, 233- 4, 234- 8, 235- 16,
			// 236- 32, 237- 64, 238- 128. Later code tests these with &. A repeated line adds
			// again and carries into a higher bit, so each is expected once.
			opmesFlg++;
			System.err.println(str);
		} else if (str.indexOf("232-") == 0) {
			opmesFlg+=2;
			System.err.println(str);
		} else if (str.indexOf("233-") == 0) {
			opmesFlg+=4;
			System.err.println(str);
		} else if (str.indexOf("234-") == 0) {
			opmesFlg+=8;
			System.err.println(str);

			Defines.isNewARL = true;
			int servsz = 800;	//packet size
			try{
				// The packet size is read from character 11 onward. If that text is not a number,
				// it falls back to 800.
				servsz = Integer.parseInt(str.substring(11).trim());
			}catch(NumberFormatException e){
				servsz = 800;
			}
			Defines.servSize = servsz;
		} else if (str.indexOf("235-") == 0) {
			opmesFlg+=16;
			System.err.println(str);
		} else if (str.indexOf("236-") == 0) {
			opmesFlg+=32;
			System.err.println(str);
		} else if (str.indexOf("237-") == 0) {
			opmesFlg+=64;
			System.err.println(str);
		} else if (str.indexOf("238-") == 0) {
			opmesFlg+=128;
			try{
				// Characters 7 to 12 are read as the bps value. If they are not a number, bps
				// keeps its previous value, 115200 by default.
				bps = Integer.parseInt(str.substring(7, 13));	//bps
			}catch(NumberFormatException e){}

			System.err.println(str);
		} else if(!isFirstVfo){
			//first connection, VFO freq. and mode obtain, (in many case GPD command, so don't matter)
			if( str.matches("^V[ABF].*")){
				isFirstVfo = true;
				// For a reply such as "VB...", the second character 'B' is kept as the first VFO.
				firstVfo = str.charAt(1);
				Defines.recv = Defines.RECV.VFO;	//set type of VFO of use
			} else if( str.matches("^FF.*") ){
				isFirstVfo = true;
				firstVfo = 'A';				//if V command fale, firstVfo=A
				Defines.recv = Defines.RECV.VFO;
			}

		}
	}

	//入力設定を操作可能にする（ただし、connectボタンは非可能）
	public void beEnable(boolean stat){
		// When stat is true, the address box and the Connect button are disabled. When it is
		// false, they are enabled.
		adrcmbx.beEnable(!stat);
		cbtn.setEnabled(!stat);
	}

	//入力設定を操作不可にする
	private void hidden(boolean stat){
		adrcmbx.beEnable(!stat);
		cbtn.setEnabled(!stat);
	}

	//AuthPnl, SpanAudioComPnl のインスタンスの変数を獲得する
	void getAuthStatsInstance(AuthPnl authIn, SpanAudioComPnl spauIn){
		auth = authIn;
		spau = spauIn;
	}

	//connect 時、user, pass 情報を Address, Addpasspnlに登録させる
	void setAuthInfo() {
		//コンボボックスが空欄ならなにもしない。
		if(adrcmbx.getItemCount() == 0) return;
		//コンボボックスから選択されたホストと、ArrayList内の文字列からホストが一致するものがあるか調べる
		String curHost = (String)adrcmbx.getSelectedItem();
		for (Iterator<String> iter = al.iterator(); iter.hasNext();) {
			String l = iter.next();
			// A saved line holds the fields host, user, tcpport, udpport, quality and, when
			// memorized, the password, split on single spaces or tabs. Only the first line with a
			// matching host is used.
			String[] line = l.split("[ \t]");
			if (curHost.equals(line[0])) {
				if(line.length >=6){	//if save password yes
					auth.setAuthInfo(line[1], line[2], line[3], line[5]);
				} else if(line.length >= 4){//save password no
					auth.setAuthInfo(line[1], line[2], line[3], "");
				} else {	//irregal or initialization data
					auth.setAuthInfo("", "", "", "");
				}
				break;
			}
		}
	}

	//connect 時、Audioの品位、周波数などは前回接続状態を保持
	void setAudioDispQuality() {
		//コンボボックスが空欄ならなにもしない。
		if(adrcmbx.getItemCount() == 0) return;
		//コンボボックスから選択されたホストと、ArrayList内の文字列からホストが一致するものがあるか調べる
		String curHost = (String)adrcmbx.getSelectedItem();
		for (Iterator<String> iter = al.iterator(); iter.hasNext();) {
			String l = iter.next();
			String[] line = l.split("[ \t]");
			if (curHost.equals(line[0])) {
				if(line.length >= 5){	//if save audio grade etc...
					spau.setAudioDispQuality(line[4]);
				} else {
					spau.setAudioDispQuality(0);	//save audio grade etc... no
				}
				break;
			}
		}
	}

	//エラーが起きたとき、Modal なダイアログボックスでエラーを表示
	private void openErrWindow(String str, String title){
		JOptionPane.showMessageDialog(
			this, str, title, JOptionPane.ERROR_MESSAGE
		);
		arl.writeStat(str);
		hidden(false);
	}

	//コンボボックスのホストにコネクトさせる。
	void connClicked(){
		//コンボボックス、Addpnlボタンを見えなくする。
		hidden(true);
		int retval = getAuthInstance();

		//エラー
		switch(retval){
		case -3:
			openErrWindow("Invalid UDP port.", "Error");
			return;
		case -2:
			openErrWindow("Invalid TCP port.", "Error");
			return;
		case -1:
			openErrWindow("Empty element has not permitted.", "Error");
			return;
		}

		//正常にバリデーションされた
		String host = ((String)adrcmbx.getSelectedItem()).trim();
		//空白・タブ文字のチェック
		if( (host.indexOf(32) > -1) || (host.indexOf(9) > -1) ){
			openErrWindow("Cannot include invisible characters in address.", "Error");
			return;
		}
		//ユーザネームの長さチェック
		int atLastPos = host.lastIndexOf('@');
		// The text before the last '@' must be at most 16 characters. For "abc@host", atLastPos is
		// 3, and only "host" is used for the TCP and UDP connections.
		if( atLastPos > 16 ){
			openErrWindow("Too large subaddress length, limit < 16", "Error");
			return;
		}

		String chost;	//host description need under 16 char.
		if(atLastPos >= 0)
			chost = host.substring(atLastPos + 1);
		else
			chost = host;

		//アナログ受信機にコネクトする
		arl.writeStat("Trying connect to " + chost + " port:" + tcpport + "... Please wait.");

		retval = trx.connect(chost, tcpport);
		arl.writeAddStat(".......");


		//Address, Passパネルに登録された情報を付加する。
		conParam[0] = host;
		conParam[1] = user;
		conParam[2] = String.valueOf(tcpport);
		conParam[3] = String.valueOf(udpport);

		//エラーコードごとに表示するメッセージが異なる
		switch(retval){
		case -5:
			openErrWindow("Security software prohibiting your access.", "Sorry");
			return;
		case -4:
			openErrWindow("Cannot connect to Host.", "TCP connection timeout");
			return;
		case -3:
			openErrWindow("Unexpected error has occurred.", "Sorry");
			return;
		case -2:
			openErrWindow("Cannot connect to Host.", "Error");
			return;
		case -1:
			openErrWindow("Unknown Host.", "Error");
			return;
 		}

 			// RX and TX are started before certServer, because certServer only waits on certState
 			// while the USER and PASS replies are being read.
 			rx = new RX(trx);
 			tx = new TX(trx);
 			rx.start();	//RXスレッド起動
 			tx.start();	//TXスレッド起動

 		//rx,txを起動後接続処理を行う。
 		if(!certServer()){
 			//txrx threadを停止させる。
			txrxStop();
 			//パネルを無効にする。
 			arl.panelEnabled(false);
 		} else {
			arl.writeStat("PowerUp receiver...");
			// If no welcome arrives within about 4 seconds, this returns before the panels are
			// enabled and before the final welcome check.
			if( powOnReceiver() == -1 ) return;

 			arl.panelEnabled(true);

 			//UDPソケットを開く。
			try{
				new UDPclient(InetAddress.getByName(chost), udpport);
			}catch(UnknownHostException e){
			}

			//表示中のaudio品位を設定する
			spau.setAudioQuality(spau.getAudioDispQuality());

 			//接続完了時のメッセージプリント処理
 			arl.writeStat("Ready.");

 			//Polling to VFO every 600ms
 			riu = new RecvInfoUpdate(this);
			riu.start();

			if( (opmesFlg & 2) == 2 ){	//1 means support audio timestamp control function.
				Defines.remainSCom = arl.writeCom(Defines.escchar + "t1");	//send
				UDPclient.tStampStatSet(true);

				//AudioDelayDisplay
				add = new AudioDelayDisplay(this);
				add.start();
			}

			if( (opmesFlg & 4) == 4 ){	//1 means support audio level control function.
				Defines.remainSCom = arl.writeCom(Defines.escchar + "l1");	//send
				UDPclient.lmValIncStat(true);
			}

			// uLaw and ADPCM are set in both directions, so a setting left from an earlier
			// connection never carries over.
			if( (opmesFlg & 32) == 32 ){	//uLaw mode
				UDPclient.setULAW(true);
			} else {
				UDPclient.setULAW(false);
			}

			if( (opmesFlg & 64) == 64 ){	//ADPCM mode
				UDPclient.setADPCM(true);
			} else {
				UDPclient.setADPCM(false);
			}

			//address, auth info add & save
			saveToConf();

			//connection(audio) has ready 2 sec later, set mute on
			Thread ath = new Thread(){
				public void run(){
		 			try{
		  				sleep(2000);
		  			}catch(InterruptedException e){ }
		  			spau.muteClick();
		  		}
			};
			ath.start();
		}

 		//Welcomeが得られなければdisconnect
		if(!getWelcome)	disconClicked();

	}

	//接続後、サーバ応答取得
	private boolean certServer(){

		//okなら true
		Defines.isConnected = false;

		// USER and PASS are sent on their own thread so this loop can start polling at once. It
		// gives up after 11 waits of 0.5 s, about 5.5 s, and returns false.
		int count = 0;
		certState = 0;

		//USER, PASSコマンド送信スレッド生成
		Thread scm = new Thread(){
			public void run(){
				Defines.remainSCom = trx.writeCom("USER " + user);	//send USER xxx
				Defines.remainSCom = trx.writeCom("PASS " + pass);	//send PASS xxx
			}
		};
		scm.start();	//スレッド起動

		//パスワード認証完了まで、もしくは一定時間繰り返し
		while (true) {
			if(certState == 3){
				Defines.isConnected = true;
				break;
			} else if(certState == -1){	//サーバ応答5xxで認証失敗を検出
				Defines.isConnected = false;
				openErrWindow("Login incorrect.", "Error");
				break;
			} else if(certState == -2){	//サーバ応答420で混雑を検出
				Defines.isConnected = false;
				openErrWindow("Sorry, this site is busy now.", "Error");
				break;
			}

			try{
				Thread.sleep(500);	//0.5sec
			}catch(InterruptedException e){}

			count++;
			if(count > 10) break;
		}
		return Defines.isConnected;
	}

	//AR8600電源直後の初期化設定を行う。Welcomeを得てからコマンドを送る。
	private int powOnReceiver(){

		try{
			boolean ok = false;
			int cnt = 40;

			do{
				Thread.sleep(100);
				cnt--;
				if(getWelcome){
					ok = true;
					break;
				}
			}while(cnt > 0);
			//if time over, interrupt
			if(!ok) {
				System.err.println("has not get welcome message.");
				return -1;
			}

			Defines.remainSCom = arl.writeCom(" ");	//delete legacy data
			Defines.remainSCom = arl.writeCom("Sending initialize command to AR8600...");

			//HEXADECIMAL MODE
			if( (opmesFlg & 1) == 1 ){	//HEXADECIMAL MODE is support
				// From here on, every escape command uses '`'. Before disconnecting, "e@" switches
				// the receiver back.
				Defines.escchar = '`';
				Defines.remainSCom = arl.writeCom("@e" + Defines.escchar);	//set ARL2300 HEXADECIMAL MODE
			}

			// These pauses of 3 s, 1 s and 1 s leave the receiver time between initialize
			// commands.
			Thread.sleep(3000);
			Defines.remainSCom = arl.writeCom("RX");	//active RX
			arl.writeAddStat(".");

			//initial SMETER
			Thread.sleep(1000);
			Defines.remainSCom = arl.writeCom(Defines.escchar + "g" + 3);	//S-METER mode
			arl.writeAddStat(".");

			//initial CW Stop
			Thread.sleep(1000);
			Defines.remainSCom = arl.writeCom("MC0");	//MC0 CW KEY off

			//start polling
			arl.polling();

		}catch(InterruptedException e){
		}

		return 0;

	}

	//User, Password, ポートの入力内容をチェックして受け取る。
	int getAuthInstance(){
		//入力欄からの入力を一時的に変数に保持
		String[] authinfo = new String[4];
		auth.getAuthInfo(authinfo);

		//空欄かどうかを記録する配列を初期化
		boolean[] errstat = new boolean[authinfo.length];

		for(int i = 0; i < errstat.length; i++){
			// -1 is returned only when all four fields are empty. A partly filled form goes on to
			// the port checks.
			if( authinfo[i].length() == 0)
				errstat[i] = true;
			else
				errstat[i] = false;
		}

		//入力欄がすべて空かどうかをチェック
		if( errstat[0] && errstat[1] && errstat[2] && errstat[3] )
			return -1;	//空欄は認めない->item select down event or initial listed.

		user = authinfo[0];
		pass = authinfo[1];

		try{	//値がよみこめなければ、以前の値のままとする
			// If the TCP text does not parse, the UDP port is not parsed either. Both keep earlier
			// values, which are 0 before the first parse, so the range check rejects them.
			tcpport = Integer.parseInt(authinfo[2]);
			udpport = Integer.parseInt(authinfo[3]);
		}catch(NumberFormatException e){}

		// Only ports from 1024 to 65535 are accepted.
		if (tcpport < 1024 || tcpport > 65535)
			return -2;	//invalid port range
		if (udpport < 1024 || udpport > 65535)
			return -3;	//invalid port range

		return 0;
	}

	//接続に成功したので、ユーザ情報をファイルに保存する。
	void saveToConf() {
		arl.writeStat("Save host list.");

		//audio品位情報を一時的に変数に保持
		conParam[4] = String.valueOf(spau.getAudioDispQuality());

		//パスワード認証情報を保持する
		if(auth.isMemory())
			conParam[5] = pass;

		//hostlist addressと同名のものがあれば登録せず、なければwholelistに追加する
		adrcmbx.addWithUniqHostParam(conParam);
		adrcmbx.quit();
	}



	//終了ボタンが押されたとき
	void quitClicked(){
		//接続中なら
		if(Defines.isConnected){
			//入力設定をファイルに保存
			saveToConf();
			quitClickedX();
		}else{
			System.exit(0);
		}
	}

	void quitClickedX(){
		//切断-> Disconnect Powerdownボタンの設定にもとづく後処理交え
		disconClicked();
		//メインウインドウの位置とサイズを保存する
		arl.savePositionSize();
		System.exit(0);
	}


	//切断ボタンが押された場合
	void disconClicked(){
		arl.writeStat("Quitting...Wait.");

		//切断ボタンが押されたので、ファンクションボタンを操作不可
		dpo.setEnabled(false);
		arl.panelEnabled(false);
		//コネクションを切るまえに、入力欄を操作不可にする
		adrcmbx.setEnabled(false);
		cbtn.setEnabled(false);

		//接続されていた
		if(Defines.isConnected){

			//defines.isConnected変数をfalseにする
			Defines.isConnected = false;

			//ポーリングを止める
			arl.stopPolling();

			//UDPをクローズする前にAudio関係、終わらせる
			trx.writeCom(Defines.escchar + "q1");
			UDPclient.quit();

			//DelayDisplayQuit, RecvInfoUpDate
			try{
				// add exists only when the timestamp bit was set, so it may be null here. Each
				// join waits at most 500 ms.
				add.join(500);
				riu.join(500);
			}catch(InterruptedException e){
			}catch(NullPointerException e){
			}

			arl.writeStat("Quitting...Wait...");
			trx.writeCom(Defines.escchar + "g3");	//S-METER mode
			spau.setAudioQuality(2);

			//back to ascii mode
			if( (opmesFlg & 8) == 8 ){		//1 means support binary control
				trx.writeCom(Defines.escchar + "b800");	//send
			}

			//back to decimal mode
			if( (opmesFlg & 1) == 1 ){	//HEXADECIMAL MODE is support
				trx.writeCom(Defines.escchar + "e@");	//send
			}

			//back to last VFO
			trx.writeCom("V" + Defines.lastVFO);	//send lastVFO
			int qCnt = 0;
			//Waiting for clearing last sending data to AnalogueReceiver
			while(trx.isDataExist()){
				try{
					Thread.sleep(100);	//sleep 0.1sec
				}catch(InterruptedException e){
				};
				if(qCnt > 10) break;
				qCnt++;
			}


			//ARL2300 PowerDown, if after disconnect power down
			if(isAfterPowOff){
				arl.writeStat("Sending AR8600 PowerOff command...");
				trx.writeCom("QP");				//Power Off with no echo(envelope)

			} else {
				trx.writeCom("EX");
			}

			//txrx threadを停止させる。
			txrxStop();
		}
		//コンボボックスを復活させる。
		beEnable(false);
		//切断ボタンを操作可能にする
		dcbtn.setEnabled(true);
		//ステータスを変更する。
		arl.writeStat("Disconnected.");
	}

	//txrx threadを停止させる
	void txrxStop(){
		// The 1 s pause comes before the stop flag. An interrupt, or tx or rx being null, ends the
		// program.
		try{
			//ソケット切断準備を行う。
			Thread.sleep(1000);
			//TXRXスレッドに中止のフラグを投げる。
			trx.txrxThreadStop();
			//終了を待つ
			tx.join();
			rx.join();
		}catch(InterruptedException ex){
			System.exit(0);
		}catch(NullPointerException ex){
			System.exit(0);
		}

		//内包しているソケットをクローズする
		trx.disconnect();
		tx = null;
		rx = null;
	}

	//aor power off style of when disconnect
	void dpoChecked(boolean stat) {
		isAfterPowOff = stat;
	}


	//周波数（ベース周波数モード時）、Sメータ情報、LM値を更新させる。600ms ごと
	void rtUpdate(){

		final int TIMEOUT = 600;
		boolean sStat = false;

		try{
			while(Defines.isConnected){
				// A normal cycle is RX, LM, then DA or DB, with 600 ms before each, about 1.8 s in
				// all. isConnected is checked after every sleep.
				Thread.sleep(TIMEOUT);
				//周波数更新
				if(!Defines.isConnected) return;
				Defines.remainSCom = arl.writeCom("RX");

				//スコープ表示モードならスペクトラムのみ更新する
				if(Defines.isScopeMode){
					// In scope mode the pauses add up to 2.9 s, and only DS is sent after the RX.
					if(!Defines.isConnected) return;
					Thread.sleep(300);
					if(!Defines.isConnected) return;
					Thread.sleep(300);
					if(!Defines.isConnected) return;
					Thread.sleep(300);
					if(!Defines.isConnected) return;
					Thread.sleep(1000);
					if(!Defines.isConnected) return;
					Thread.sleep(1000);

					if(Defines.isConnected){
						Defines.remainSCom = arl.writeCom("DS");
					}
					continue;
				}

				//Sメータ、LM更新
				Thread.sleep(TIMEOUT);
				if(!Defines.isConnected) return;
				Defines.remainSCom = arl.writeCom("LM");

				Thread.sleep(TIMEOUT);
				if(!Defines.isConnected) return;
				if(sStat){
					Defines.remainSCom = arl.writeCom("DB");
					sStat = false;
				} else {
					Defines.remainSCom = arl.writeCom("DA");
					sStat = true;
				}
			}
		}catch(InterruptedException e){
		}
	}

	//オーディオがなっているかチェックする
	//650ms ごとにメッセージを表示する
	void audioDelayUpdate(){

		try{
			// The first delay report comes 2 s after start, then one every 650 ms.
			Thread.sleep(2000);
		}catch(InterruptedException e){}

		while(Defines.isConnected){
			try{
				Thread.sleep(650);
			}catch(InterruptedException e){}

			//オーディオ再生が開始されていれば遅延を表示
			if( UDPclient.getAudioPlaying() ){
				arl.writeStat("AudioDelay(approx) " + UDPclient.delayTimeDisplay() + "sec");
			}  else {
				arl.writeStat("Ready.");
			}
		}

	}


}
