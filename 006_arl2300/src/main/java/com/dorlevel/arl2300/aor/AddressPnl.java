package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RX;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.TRx;
import com.dorlevel.arl2300.local.TX;
import com.dorlevel.arl2300.local.UDPclient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Connection panel: takes the address and login fields, logs in to the server, powers up the
 * receiver, and later restores its settings and disconnects. Server reply lines arrive through
 * recvmsg.
 */
public class AddressPnl extends JPanel implements RcvMsg {
	private boolean isAfterPowOff = false;		// default:disconnect and not Power Off
	private boolean isFirstVfo = false;
	private boolean getWelcome = false;			// set true if got AOR Server message "230"
	private char firstVfo;
	private int certState = 0;		// Login Complete:3, Server Sorry:-2, Login Error:-1, others:0
	/**
	 * Each 231- to 238- option reply adds its own power of two (231→1 … 238→128), and later code
	 * tests these bits with masks. Because the bits are added with +=, each option line must
	 * arrive at most once per login. certServer resets the flag to 0.
	 */
	private int opmesFlg = 0;			// option reply list flag up/down
	private AuthPnl auth;
	SpanAudioComPnl spau;
	private AddrCmBox adrcmbx;
	private ConnBtn cbtn;
	private DisconBtn dcbtn;
	private QuitBtn qbtn;
	String user;
	String pass;
	private int tcpport;
	private int udpport;
	private ARL2300 arl;
	private RecvInfoUpdate riu;
	private AudioDelayDisplay add;
	TRx trx;
	private TX tx;
	private RX rx;

	private ArrayList<String> al;

	private String[] conParam = new String[6];	// contents: Hostname, User, TCPport, UDPport, audioQuality, Password

	private int bps = 115200;		// AR8600 current baudrate

	AddressPnl(ARL2300 arl,TRx trx) {
		this.arl = arl;
		this.trx = trx;
		setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		add(new JLabel("Address ",SwingConstants.RIGHT));
		al = new ArrayList<>();
		adrcmbx = new AddrCmBox(this,al);
		add(adrcmbx);
		add(new JLabel(" "));
		cbtn = new ConnBtn(this);
		add(cbtn);
		dcbtn = new DisconBtn(this);
		qbtn = new QuitBtn(this);
		add(qbtn);

		for (int i=0;i<conParam.length;i++){
			conParam[i] = new String();
		}
	}
	
	AddressPnl(ARL2300 arl,TRx trx, String host) {
		this(arl,trx);
		adrcmbx.setSelectedItem(host);
	}
	
	@Override
	public void recvmsg(String msg) {
		// certState is written here on the receive thread and polled by certServer. Codes 330 and
		// 331 are intermediate states, so the polling loop keeps waiting on them.
		if (msg.indexOf("330 ")==0){					// Pass okay & waiting for passward
			certState = 1;
			arl.writeStat(msg);
		}
		else if (msg.indexOf("331 ")==0){				// Pass okay & waiting type 3<CR> to enter
			certState = 2;
			arl.writeStat(msg);
		}
		else if (msg.indexOf("230 ")==0){				// Success
			certState = 3;
			arl.writeStat(msg);
			getWelcome = true;						// AR-L2300 responding welcome message
			System.err.println(msg);
		}
		else if (msg.indexOf("420 ")==0){				// Sorry, this site is busy now
			certState = -2;
			arl.writeStat(msg);
		}
		else if (msg.matches("^5.*")){					// xxx Login incorrect
			certState = -1;
			arl.writeStat(msg);
		}
		else if (msg.indexOf("231-")==0){
			++opmesFlg;
			System.err.println(msg);
		}
		else if (msg.indexOf("232-")==0){
			opmesFlg += 2;
			System.err.println(msg);
		}
		else if (msg.indexOf("233-")==0){
			opmesFlg += 4;
			System.err.println(msg);
		}
		else if (msg.indexOf("234-")==0){
			opmesFlg += 8;
			System.err.println(msg);
			Defines.isNewARL = true;		// possible "Break" command is available
			try {
				// Everything from index 11 on is read as the window size; a non-numeric tail gives
				// 800.
				Defines.servSize = Integer.parseInt(msg.substring(11).trim());
			}
			catch (NumberFormatException nfe) {
				Defines.servSize = 800;		// default windows size
			}
		}
		else if (msg.indexOf("235-")==0){
			opmesFlg += 16;
			System.err.println(msg);
		}
		else if (msg.indexOf("236-")==0){
			opmesFlg += 32;
			System.err.println(msg);
		}
		else if (msg.indexOf("237-")==0){
			opmesFlg += 64;
			System.err.println(msg);
		}
		else if (msg.indexOf("238-")==0){
			opmesFlg += 128;
			try {
				// Characters 7 to 12 are read as the baud rate. If they are not a number, bps
				// keeps its earlier value.
				bps = Integer.parseInt(msg.substring(7,13));
			} catch (NumberFormatException nfe){
				// nop
			}
			System.err.println(msg);
		}
		else {
			// Only the first VFO or "FF" line this panel sees is recorded. isFirstVfo is never
			// cleared here.
			if (! isFirstVfo) {
				if (msg.matches("^V[ABF].*")){
					isFirstVfo = true;
					firstVfo = msg.charAt(1);
					Defines.recv = Defines.RECV.VFO;
				}
				else if (msg.matches("^FF.*")){
					isFirstVfo = true;
					firstVfo = 'A';				// System start at VFO'A'
					Defines.recv = Defines.RECV.VFO;
				}
			}
		}
	}

	@Override
	public void beEnable(boolean stat) {
		adrcmbx.beEnable(!stat);
		cbtn.setEnabled(!stat);
	}

	/**
	 * Same effect as beEnable: true disables the address box and the connect button.
	 */
	private void hidden(boolean stat){
		adrcmbx.beEnable(!stat);
		cbtn.setEnabled(!stat);
	}

	void getAuthStatsInstance(AuthPnl auth, SpanAudioComPnl spau) {
		this.auth = auth;
		this.spau = spau;
	}
	
	/**
	 * Host list lines are space- or tab-separated in conParam order: host, user, TCP port, UDP
	 * port, audio quality, password. Only the first line matching the selected host is used. Fewer
	 * than 4 fields clears the auth fields. 4 or 5 fields leaves the password empty.
	 */
	void setAuthInfo() {		// Snatch auth info. when Address had changed
			if (adrcmbx.getItemCount()==0 || auth == null) return;
			String curHost = (String) adrcmbx.getSelectedItem();
			String[] line;
			for (String s : al) {
				line = s.split("[ \t]");
				if (curHost.equals(line[0])) {
					if (line.length>=6) {
						auth.setAuthInfo(line[1],line[2],line[3],line[5]);
					}
					else if (line.length>=4) {
						auth.setAuthInfo(line[1],line[2],line[3],"");
					}
					else {
						auth.setAuthInfo("","","","");
					}
					break;
				}
			}
	}

	void setAudioDispQuality() {
		if (adrcmbx.getItemCount()==0 || spau == null) return;
		String curHost = (String) adrcmbx.getSelectedItem();
		String[] line;
		for (String s : al) {
			line = s.split("[ \t]");
			if (curHost.equals(line[0])) {
				// Index 4 is the audio quality; a line without it resets the quality to 0.
				if (line.length>=5) {
					spau.setAudioDispQuality(line[4]);
				}
				else {
					spau.setAudioDispQuality(0);
				}
				break;
			}
		}
	}
	
	/**
	 * Every error path ends here, which re-enables the address box and connect button disabled at
	 * the start of connClicked.
	 */
	private void openErrWindow(String errmsg, String title){
		JOptionPane.showMessageDialog(this,errmsg,title,JOptionPane.ERROR_MESSAGE);
		arl.writeStat(errmsg);
		hidden(false);		
	}
	
	// TCP Connect and certification to svAR-L2300 usually
	void connClicked() {
		// Steps must run in this order: validate, open TCP, start RX/TX, log in, power up, open
		// UDP, apply the option bits.
		hidden(true);
		int retval = getAuthInstance();
		switch (retval){
		case -1:
			openErrWindow("Empty element has not permitted.","Error");
			return;
		case -2:
			openErrWindow("Invalid TCP port.","Error");
			return;
		case -3:
			openErrWindow("Invalid UDP port.","Error");
			return;
		}
		String host = ((String)adrcmbx.getSelectedItem()).trim();
		if (host.indexOf(' ') > -1 || host.indexOf('\t') > -1){
			openErrWindow("Cannot include invisible characters in address.","Error");
			return;
		}
		// check whether sub port is designated or none
		int atLastPos = host.lastIndexOf('@');
		if (atLastPos > 16) {
			openErrWindow("Too large subaddress length, limit < 16","Error");
			return;
		}
		String chost;
		if (atLastPos >= 0) {
			chost = host.substring(atLastPos+1);
		}
		else {
			chost = host;
		}
		arl.writeStat("Trying connect to "+ chost + " port:" + tcpport + "... Please wait.");
		retval = trx.connect(chost,tcpport);
		arl.writeAddStat(".......");
		// conParam is filled before the connect result is known, but it is written to the host
		// list only by saveToConf after a successful login.
		conParam[0] = host;
		conParam[1] = user;
		conParam[2] = String.valueOf(tcpport);
		conParam[3] = String.valueOf(udpport);

		// check TCP connection
		switch (retval){
		case -1:
			openErrWindow("Unknown Host.","Error");
			return;
		case -2:
			openErrWindow("Cannot connect to Host.","Error");
			return;
		case -3:
			openErrWindow("Unexpected error has occurred.","Sorry");
			return;
		case -4:
			openErrWindow("Cannot connect to Host.","TCP connection timeout");
			return;

		// TCP connection Error
		case -5:		// Security software prohibiting your access
			openErrWindow("Security software prohibiting your access.","Sorry");
			return;
		}
		
		// certification
		rx = new RX(trx);
		tx = new TX(trx);
		rx.start();
		tx.start();
		if (! certServer()){
			txrxStop();
			arl.panelEnabled(false);
		} else {			// Login Okay
				arl.writeStat("PowerUp receiver...");
				retval = powOnReceiver();
				// If no welcome arrived within about 4 s, this returns with the panels still
				// disabled and skips the getWelcome check at the end.
				if (retval == -1) return;
				arl.panelEnabled(true);
				try {
					new UDPclient(InetAddress.getByName(chost), udpport);
				} catch (UnknownHostException uhe) {
					// not reached here possibly
				}
				spau.setAudioQuality(spau.getAudioDispQuality());			// reset Audio Quality
				arl.writeStat("Ready.");
				riu = new RecvInfoUpdate(this);
				riu.start();
				if ((opmesFlg&2) == 2) {			// check audio delay info available
					Defines.remainSCom = arl.writeCom(Defines.escchar + "t1");
					UDPclient.tStampStatSet(true);
					add = new AudioDelayDisplay(this);
					add.start();
				}
				if ((opmesFlg&4) == 4) {			// check LMV io info available
					Defines.remainSCom = arl.writeCom(Defines.escchar + "l1");
					UDPclient.lmValIncStat(true);
				}
				if ((opmesFlg&32) == 32) {			// u-law CODEC available
					UDPclient.setULAW(true);
				} else {
					UDPclient.setULAW(false);
				}
				if ((opmesFlg&64) == 64) {			// ADPCM CODEC available
					UDPclient.setADPCM(true);
				} else {
					UDPclient.setADPCM(false);
				}
				saveToConf();
				
				// Unmuting happens 2 s later on its own thread so this caller is not blocked while
				// the "RX" audio starts.
				Thread ath = new Thread() {
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException ie) {
							// nop
						}
						spau.muteClick();
					}
				};
				ath.start();			// mute off ... Audio is starting after a command "RX"
		}
		// getWelcome is also false after a failed login. disconClicked then only resets the
		// controls, because isConnected is false.
		if (! getWelcome){			// AR-L2300 not response
			disconClicked();
		}
	}

	// Certification server check
	// Log in to svAR-L2300
	private boolean certServer() {
		Defines.isConnected = false;
		int count = 0;
		certState = 0;
		opmesFlg = 0;
		getWelcome = false;
		
		Thread scm = new Thread() {
			public void run() {
				Defines.remainSCom = trx.writeCom("USER "+ user);		// User name
				Defines.remainSCom = trx.writeCom("PASS "+ pass);		// passward
			}
		};
		scm.start();

		// get value from server
		while (true) {
			if (certState==3) {					// Login succeed
				Defines.isConnected = true;
				break;
			}
			else if (certState==-1) {			// Login error
				Defines.isConnected = false;
				openErrWindow("Login incorrect.","Error");				
				break;
			}
			else if (certState==-2) {			// too many access to svAR-L2300 
				Defines.isConnected = false;
				openErrWindow("Sorry, this site is busy now.","Error");				
				break;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
				// nop
			}
			if (++count > 10 ){
				openErrWindow("Cannot connect to Host.","TCP connection timeout");
				break;
			};
		}

		return Defines.isConnected;
	}
	
	// check and set up AR-L2300
	private int powOnReceiver (){
		try {
			boolean ok = false;
			int cnt = 40;				// getWelcome time out count
			do {
				Thread.sleep(100);
				--cnt;
				if (getWelcome) {
					ok = true;
					break;
				}
			} while (cnt > 0);
			if (!ok) {
				System.err.println("has not get welcome message.");
				return -1;
			}

			Defines.remainSCom = arl.writeCom(" ");	// Remove welcome message from output stream buffer
			arl.writeStat("Sending initialize command to AR8600...");
			// The escape character becomes '`' only when the server announced option bit 1. All
			// later escchar commands use it, and disconClicked switches back with "e@".
			if ((opmesFlg&1) == 1) {				// Set escape character
				Defines.escchar = '`';
				Defines.remainSCom = arl.writeCom("@e"+Defines.escchar);
			}
			Thread.sleep(3000);						// Wait Screen settings don't reset
			Defines.remainSCom = arl.writeCom("RX");	// "RX" Command
			arl.writeAddStat(".");					// AR8600 initializing...
			Thread.sleep(1000);
			Defines.remainSCom = arl.writeCom(Defines.escchar+"g3");	// AF filter off
			arl.writeAddStat(".");
			Thread.sleep(1000);
			Defines.remainSCom = arl.writeCom("MC0");
			arl.polling();							// start update main panel data
		} catch (InterruptedException e) {
			// nop
		}
		return 0;
	}
	
	// Authentication check
	int getAuthInstance(){
		String[] authinfo = new String[4];
		auth.getAuthInfo(authinfo);
		boolean[] errstat = new boolean[4];
		for (int i=0;i<errstat.length;++i)
			if (authinfo[i].length()==0)
				errstat[i] = true;
			else errstat[i] = false;
		if (errstat[0] && errstat[1] && errstat[2] && errstat[3]) {
			return -1;
		}
		user = authinfo[0];
		pass = authinfo[1];
		tcpport = udpport = 0;	// not the ports of an earlier attempt
		try {
			tcpport = Integer.parseInt(authinfo[2]);
			udpport = Integer.parseInt(authinfo[3]);
		}
		catch (NumberFormatException nfe){
			// nop
		}
		if (tcpport < 1024 || tcpport > 65535){
			return -2;
		}
		if (udpport < 1024 || udpport > 65535){
			return -3;
		}
		return 0;
	}
	
	// write setup data to conf file
	void saveToConf(){
		arl.writeStat("Save host list.");
		conParam[4] = String.valueOf(spau.getAudioDispQuality());
		// Without the memory option, the password column keeps its earlier content, which is empty
		// at start.
		if (auth.isMemory()) conParam[5] = pass;		// if check to use memory passward then write
		adrcmbx.addWithUniqHostParam(conParam);
		adrcmbx.quit();								// quit input address history combination box
	}
	
	// Quit button clicked
	void quitClicked() {
		// The host list is saved only while connected.
		if (Defines.isConnected) {
			saveToConf();
			quitClickedX();
		}
		else {
			System.exit(0);
		}
	}
	
	// Quit routine
	void quitClickedX() {
	    disconClicked();
	    arl.savePositionSize();
	    System.exit(0);
	}
	
	/**
	 * isConnected is cleared first so rtUpdate and audioDelayUpdate leave their loops. Server
	 * settings are restored before EX or QP is sent, and only then are the TX/RX threads stopped.
	 */
	void disconClicked() {
		arl.writeStat("Quitting...Wait.");
		arl.panelEnabled(false);				// Panels inactive
		adrcmbx.setEnabled(false);
		cbtn.setEnabled(false);
		if (Defines.isConnected) {				// status : any connected
			Defines.isConnected = false;
			arl.stopPolling();
			trx.writeCom(Defines.escchar+"q1");
			UDPclient.quit();					// Udp data flow stop
			try {
				// add is null when option bit 2 was absent. The caught NullPointerException then
				// also skips the riu join.
				add.join(500);					// Join other threads, but wait 0.5seconds
				riu.join(500);
			}
			catch (InterruptedException ie) {
				//nop
			}
			catch (NullPointerException npe) {
				//nop
			}
			arl.writeStat("Quitting...Wait...");
			trx.writeCom(Defines.escchar+"g3");	// readout if AOR  frequency changed
			spau.setAudioQuality(2);			// PCM back to 8bit
			if ((opmesFlg&8) == 8) {			// check buffer data amount
				trx.writeCom(Defines.escchar + "b800");
			}
			if ((opmesFlg&1) == 1) {
				trx.writeCom(Defines.escchar+"e@");		// back original escape character
			}
			trx.writeCom("V"+Defines.lastVFO);
			int qCnt = 0;
			// Waits for pending output for at most about 12 × 100 ms.
			while (trx.isDataExist()) {		// wait about 1 second max
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					//nop
				}
				if (qCnt>10) break;
				++qCnt;
			}
			if (isAfterPowOff) {
				arl.writeStat("Sending AR8600 PowerOff command...");
				trx.writeCom("QP");
			} else {
				arl.writeStat("Sending AR8600 Disconnect command...");
				trx.writeCom("EX");
			}
			txrxStop();
		}
		beEnable(false);
		dcbtn.setEnabled(true);
		arl.writeStat("Disconnected.");
	}

	/**
	 * The 1 s pause lets the last commands go out before the threads stop. An interrupt or a null
	 * tx/rx exits the program.
	 */
	void txrxStop() {
		try {
			Thread.sleep(1000);
			trx.txrxThreadStop();				// tx,rx threads stop
			tx.join();
			rx.join();
		}
		catch (InterruptedException ie) {
			System.exit(0);
		}
		catch (NullPointerException npe) {
			System.exit(0);
		}
		trx.disconnect();						// TCP Socket close	
		tx = null;
		rx = null;
	}
	
	void dpoChecked(boolean stat) {
		isAfterPowOff = stat;
	}
	
	/**
	 * One normal cycle is 3 × 600 ms with RX, LM and then DA or DB alternating, so each squelch
	 * value is re-read every 3.6 s. In scope mode a cycle is 600 + 3 × 300 + 2 × 1000 = 3.5 s for
	 * RX and DS. The split sleeps stop the loop within about 1 s of a disconnect.
	 */
	void rtUpdate () {
		final int TIMEOUT=600;	// polling interval
		boolean sStat=false;	// false=> send Command"DA" next, true=> send Command"DB" next
		try {
			while (Defines.isConnected) {
				Thread.sleep(TIMEOUT);
				if (!Defines.isConnected) return;

				// Send Command "RX" ; read recieving status
				Defines.remainSCom = arl.writeCom("RX");
				
				if (Defines.isScopeMode) {			// Scope Mode on Audio is stopping to hear a sound
					if (Defines.isConnected) Thread.sleep(300);
					else return;
					if (Defines.isConnected) Thread.sleep(300);
					else return;
					if (Defines.isConnected) Thread.sleep(300);
					else return;
					if (Defines.isConnected) Thread.sleep(1000);
					else return;
					if (Defines.isConnected) Thread.sleep(1000);
					else return;
					if (Defines.isConnected) Defines.remainSCom = arl.writeCom("DS");		// get spectrum data
					else return;
				}
				else {
					Thread.sleep(TIMEOUT);
					if (!Defines.isConnected) return;
					Defines.remainSCom = arl.writeCom("LM");	// S-meter & modulation meter read 
					Thread.sleep(TIMEOUT);
					if (!Defines.isConnected) return;

					if (sStat) {								// scan mode Off ; Signal meter read 
						Defines.remainSCom = arl.writeCom("DB");
						sStat = false;
					}
					else {
						Defines.remainSCom = arl.writeCom("DA");
						sStat = true;
					}
				}
			}
		} catch (InterruptedException e) {
			// nop
		}
	}

	/**
	 * After a 2 s start delay, the status line is refreshed every 650 ms while connected.
	 */
	void audioDelayUpdate () {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException ie) {
			// Nop
		}
		while (Defines.isConnected) {
			try {
				Thread.sleep(650);
			} catch (InterruptedException ie) {
				// nop
			}
			if (UDPclient.getAudioPlaying()) {	 
				arl.writeStat("AudioDelay(approx) "+UDPclient.delayTimeDisplay()+"sec");
			} else {
				arl.writeStat("Ready.");
			}
		}
	}
}
