/*
 * Swing panel that holds the address box, the connect and quit buttons and the power-off option,
 * and runs one session with a remote receiver server. Connecting checks the fields read from
 * AuthPnl, takes the host after the last '@', opens trx, starts the RX/TX threads, sends USER/PASS
 * and waits on certState, which recvmsg sets from the server's reply codes. On success it sends
 * start-up commands and starts polling threads that loop while bit 0 of Defines.connStat is set.
 * recvmsg also adds up option flags in opmesFlg, which powOnReceiver and disconClicked read.
 * getAuthStatsInstance must be called before connecting, because auth and spau are used without
 * null checks.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.AudioFileRec;
import com.dorlevel.arl2300.local.RX;
import com.dorlevel.arl2300.local.RcvCom;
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

@SuppressWarnings("serial")
public class AddressPnl extends JPanel implements RcvMsg, RcvCom{
	// Radio certification variables --------------------------------
	private boolean isAfterPowOff = true;
	/**
	 * Set by recvmsg from the reply prefix: 1 for 330, 2 for 331, 3 for 230 (login accepted), -2
	 * for 420 (site busy), -1 for any reply starting with 5. certServer polls it.
	 */
	private int certState = 0;
	/**
	 * Sum of option bits from replies 231- to 237-, each adding its own power of two (1, 2, 4 ...
	 * 64); for example 231- plus 234- gives 9, so the bit-1 and bit-8 tests later succeed.
	 */
	private int opmesFlg = 0;
	
	// authentication dialog...
	private AuthPnl auth;
	/**
	 * Used for spectrum items, mute, the escape char and audio quality; filled by
	 * getAuthStatsInstance.
	 */
	SpanAudioComPnl spau;

	// widget declare-----------------------------------------
	// address combo-box
	private AddrCmBox adrcmbx;
	
	// connect button
	private ConnBtn cbtn;
	private DisconBtn dcbtn;
	// quit button
	private QuitBtn qbtn;
	// disconnect option box...
	private DisconPowOff dpo;
	// Server control variable
	String user;
	/**
	 * user and pass are filled by getAuthInstance and sent as USER/PASS by certServer.
	 */
	String pass;
	/**
	 * Both ports are zero when their field does not parse, and must be 1024 to 65535 to pass
	 * getAuthInstance.
	 */
	private int tcpport;
	private int udpport;
	// -------------------------------------------
	ARL2300 arl;
	/**
	 * These worker threads loop only while bit 0 of Defines.connStat is set, so clearing it stops
	 * them.
	 */
	private Thread sdu;		// date/time update thread
	private Thread riu;		// Rcv Fil update thread
	private Thread add;		// audio display delay display thread
	// Transmit / Receive threads process-------------------------------------
	TRx trx;
	private TX tx;			// Transmit thread
	private RX rx;			// Receive thread
	
	/**
	 * Host list lines shared with AddrCmBox; each is split on space or tab, field 0 being the
	 * host, fields 1 to 3 and 5 going to auth and field 4 to audio quality.
	 */
	private ArrayList<String> al;
	// connection parameters...
	private String conParam[] = new String[6];
	// audio file recorder
	private AudioFileRec afr;
	// constructer------------------------
	AddressPnl(ARL2300 arl, TRx trx) {
		super();
		this.arl = arl;
		this.trx = trx;
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(new JLabel("Address ", SwingConstants.RIGHT));
		al = new ArrayList<String>();
		this.adrcmbx = new AddrCmBox(this, al);
		this.add(adrcmbx);
		this.add(new JLabel(" "));
		this.cbtn = new ConnBtn(this);
		this.add(cbtn);
		this.dcbtn = new DisconBtn(this);
		this.qbtn = new QuitBtn(this);
		this.add(qbtn);
		this.dpo = new DisconPowOff(this);
		this.add(dpo);
		
		// Empty strings rather than nulls, so a slot never set (such as the password when not
		// remembered) is still saved as empty.
		for(int i=0; i < conParam.length; i++)
			conParam[i] = new String();
		
		// Receives every server message via recvmsg below.
		afr = new AudioFileRec();
	}
	
	/**
	 * Same as the main constructor, then preselects the given host in the address box.
	 */
	AddressPnl(ARL2300 arl, TRx trx, String host){
		this(arl, trx);
		adrcmbx.setSelectedItem(host);
	}

	// Server message receive process
	@Override
	public void recvmsg(String msg) {
		// indexOf(...) == 0 is a prefix test; only the first matching branch runs.
		if(msg.indexOf("330 ") == 0) {
			certState = 1;
			arl.writeStat(msg);
		} else if(msg.indexOf("331 ") == 0) {
			certState = 2;
			arl.writeStat(msg);
		} else if(msg.indexOf("230 ") == 0) {
			certState = 3;
			arl.writeStat(msg);
		} else if(msg.indexOf("420 ") == 0) {
			certState = -2;
			arl.writeStat(msg);
		} else if(msg.matches("^5.*")) {
			certState = -1;
			arl.writeStat(msg);
		} else if(msg.indexOf("231-") == 0) {
			opmesFlg += 1;
			System.err.println(msg);
		} else if(msg.indexOf("232-") == 0) {
			opmesFlg += 2;
			System.err.println(msg);
		} else if(msg.indexOf("233-") == 0) {
			opmesFlg += 4;
			System.err.println(msg);
		} else if(msg.indexOf("234-") == 0) {
			opmesFlg += 8;
			System.err.println(msg);
			// servSize
			Defines.isNewARL = true;
			try {
				Defines.servSize = Integer.parseInt(msg.substring(11).trim());
			} catch(NumberFormatException e) {
				Defines.servSize = 800;
			}
		} else if(msg.indexOf("235-") == 0) {
			opmesFlg += 16;
			System.err.println(msg);
		} else if(msg.indexOf("236-") == 0) {
			opmesFlg += 32;
			System.err.println(msg);
		} else if(msg.indexOf("237-") == 0) {
			opmesFlg += 64;
			System.err.println(msg);
		} else if(msg.matches("^FF.*")) {
			// Each writeCom result is kept in Defines.remainSCom, which the polling thread uses to
			// pick its interval.
			Defines.remainSCom = arl.writeCom("VFA");
			// receiver model auto detect
		} else if(msg.matches("^VR.*")) {
			// Characters at index 4 to 7 of the VR reply select the model; an unknown value is
			// handled like an AR2300 in MemSrchGrpDialog.
			if(msg.substring(4,8).compareTo("5001") == 0) {
				System.err.println("Detect AR5001D");
				intcom.sendcom("MemSrchGrpDialog:AddressPnl:isAR5001D");
			} else if(msg.substring(4,8).compareTo("2300") == 0) {
				System.err.println("Detect AR2300");
				// Spectrum item remove...
				spau.spectItemRemove("0.4");
				intcom.sendcom("MemSrchGrpDialog:AddressPnl:isAR2300");
				intcom.sendcom("SrchMemrPnl:AddressPnl:isAR2300");
				intcom.sendcom("AntPnl:AddressPnl:isAR2300");
			} else if(msg.substring(4,8).compareTo("6000") == 0) {
				System.err.println("Detect AR6000");
				Defines.MINFREQ = 9000L;
				Defines.MAXFREQ = 6000000000L;
				intcom.sendcom("MemSrchGrpDialog:AddressPnl:isAR5001D");
			} else if(msg.substring(4,8).compareTo("5700") == 0) {
				System.err.println("Detect AR5700D");
				Defines.MINFREQ = 9000L;
				Defines.MAXFREQ = 3700000000L;
				intcom.sendcom("MemSrchGrpDialog:AddressPnl:isAR5700D");
			} else {
				System.err.println("No detect AR2300/AR5001D");
				intcom.sendcom("MemSrchGrpDialog:AddressPnl:isAR2300");				
			}
		}
		// pass message on to the audio file recorder
		afr.recvmsg(msg);
	}
	
	@Override
	public void beEnable(boolean stat) {
		adrcmbx.beEnable(!stat);
		cbtn.setEnabled(!stat);
	}

	@Override
	public void rcvcom(String com) {
	}
	
	private void hidden(boolean stat) {
		adrcmbx.beEnable(!stat);
		cbtn.setEnabled(!stat);
	}
	
	void getAuthStatsInstance(AuthPnl auth, SpanAudioComPnl spau) {
		this.auth = auth;
		this.spau = spau;
	}
	/**
	 * Finds the first list entry whose first field equals the selected host. With six or more
	 * fields it passes fields 1, 2, 3 and 5; with four or five, fields 1 to 3 and ""; fewer gives
	 * all empty. Example "h u 5000 5001 2 p" passes u, 5000, 5001, p. No matching entry leaves
	 * auth unchanged.
	 */
	void setAuthInfo() {
		if(adrcmbx.getItemCount() == 0)
			return;
		// host description get and compare loop
		String curHost = (String)adrcmbx.getSelectedItem();
		for(String al_com: al) {
			String[] line = al_com.split("[ \t]");
			// Compare matched with entry or not.
			if(!curHost.equals(line[0]))
				continue;
			// Set description
			if(line.length >= 6) {
				auth.setAuthInfo(line[1], line[2], line[3], line[5] );
			} else if(line.length >= 4) {
				auth.setAuthInfo(line[1], line[2], line[3], "");					
			} else {
				auth.setAuthInfo("", "", "", "");
			}
			break;
		}
	}	

	/**
	 * Same lookup as setAuthInfo; field 4 is passed as text, otherwise the int 0.
	 */
	void setAudioDispQuality() {
		if(adrcmbx.getItemCount() == 0)
			return;
		// host description get and compare loop
		String curHost = (String)adrcmbx.getSelectedItem();
		for(String al_com: al) {
			String[] line = al_com.split("[ \t]");
			// Compare matched with entry or not.
			if(!curHost.equals(line[0]))
				continue;
			// Set description
			if(line.length >= 5) {
				spau.setAudioDispQuality(line[4]);
			} else {
				spau.setAudioDispQuality(0);				
			}
			break;
		}
	}	
	// show error dialog and re-enable the address widgets
	private void openErrWindow(String msg, String dialtitle) {
		JOptionPane.showMessageDialog(this,
				msg,
				dialtitle,
				JOptionPane.ERROR_MESSAGE);
		// error level transfer
		arl.writeStat(msg);
		hidden(false);
	}
	// CONNECT button pushed action
	void connClicked() {
		// Widgets stay disabled for the whole attempt; each error exit re-enables them through
		// openErrWindow.
		hidden(true);
		
		// get authentication data
		int retval = getAuthInstance();
		// Codes from getAuthInstance: -1 all fields empty, -2 bad TCP port, -3 bad UDP port.
		switch(retval) {
		case -1:
			openErrWindow("Empty element has not permitted.", "Error");
			break;
		case -2:
	  	openErrWindow("Invalid TCP port.", "Error");
			break;
		case -3:
	  	openErrWindow("Invalid UDP port.", "Error");
			break;
		default:
		}
		
		if(retval < 0)
			return;
		
		String host = ((String)adrcmbx.getSelectedItem()).trim();
		// restriction chars
		if(host.indexOf(' ') > -1 || host.indexOf('\t') > -1) {
			openErrWindow("Cannot include invisible characters in address.", "Error");
			return;
		}
		String chost;
		// restriction length
		int atLastPos = host.lastIndexOf('@');
		if(atLastPos > 16) {
	  	openErrWindow("Too large subaddress length, limit < 16", "Error");
			return;
		}
		if(atLastPos >= 0)
			chost = host.substring(atLastPos + 1);
		else
			chost = host;
		arl.writeStat("Trying connect to " + chost + " port:" + tcpport + "... Please wait.");

		// try connect to host...
		retval = trx.connect(chost, tcpport);
		arl.writeAddStat(".......");
		// Recorded before the outcome is known; quitClicked saves them only when connected.
		conParam[0] = host;
		conParam[1] = user;
		conParam[2] = String.valueOf(tcpport);
		conParam[3] = String.valueOf(udpport);
		switch(retval) {
		case -1:
	  	openErrWindow("Unknown Host.", "Error");
			break;
		case -2:
	  	openErrWindow("Cannot connect to Host.", "Error");
			break;
		case -3:
	  	openErrWindow("Unexpected error has occurred.", "Sorry");
			break;
		case -4:
	  	openErrWindow("Cannot connect to Host.", "TCP connection timeout");
			break;
		case -5:
  		openErrWindow("Security software prohibiting your access.", "Sorry");
			break;
		// Success path; all of the session start-up below runs inside this default case.
		default:
	
		// Start Transmit thread
		rx = new RX(trx);
		tx = new TX(trx);
		
		rx.start();
		tx.start();
		// get authorize info
		certServer();
		// cert ok?
		if((Defines.connStat & 1) == 0) {
			txrxStop();

			arl.panelEnabled(false);
			return;
  	}
		
		arl.writeStat("PowerUp receiver...");
		// Connection successful. Start up of initial operation of the receiver is here!
		powOnReceiver();
		arl.panelEnabled(true);
		// initialize UDPClient
		try {
			// UDP audio goes to the same resolved host and feeds afr; a resolution failure is
			// ignored.
			new UDPclient(InetAddress.getByName(chost), udpport, afr); 			
		} catch(UnknownHostException e) {
		}
		arl.writeStat("Ready.");
		// Start scheduled date/time writer thread
		sdu = new Thread() {

			@Override
			public void run() {
				// date/time update loop
				int sdquerycount = 0;
				int to = 615;
				// Delay wait...
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				while((Defines.connStat & 1) == 1) {
					// polling interval
					try {
						Thread.sleep(to);
					} catch (InterruptedException e) {
					}

					// remain commands check
	        if(sdquerycount % 3 == 0) {
		        Defines.remainSCom = arl.writeCom("SD PST");
	        }
		      sdquerycount++;
					if(Defines.remainSCom < 8)
						to = 590;
					else if(Defines.remainSCom < 14)
						to = 1355;						
					else if(Defines.remainSCom < 21)
						to = 2155;						
					else
						to = 15100;						
				}
			}
		};
		sdu.start();

		// Rcv "Fil" update thread
		riu = new Thread() {

			@Override
			public void run() {
				int cnt = 18;
				// Delay wait...
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
				while((Defines.connStat & 1) == 1) {
					// polling interval
					try {
						// Rcv "Fil" update reload....
						Defines.remainSCom = arl.writeCom("RT50");
						Defines.remainSCom = arl.writeCom("LT50");
						// Loop unit interrupt
						while(cnt > 0) {
							Thread.sleep(500);
							if((Defines.connStat & 1) != 1)
								return;
							cnt--;							
						}
						cnt = 120;
					} catch (InterruptedException e) {
					}
				}
			}
		};
		riu.start();

		// Audio mute after a short delay
		Thread ath = new Thread() {

			@Override
				public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				spau.muteClick();
			}
		};
		ath.start();
		break;
		}
	}
	
	// User authentication with the server
	private void certServer() {
		// USER and PASS go out on a separate thread while this one polls certState every 500 ms.
		// count runs from 0 to 10, giving at most 11 checks, about 5.5 s in all, before the
		// timeout message.
		Defines.connStat = 0;
		int count = 0;
		certState = 0;
		
		// User authentication start
		Thread scm = new Thread() {
			@Override
				public void run() {
				// USER exec
				Defines.remainSCom = trx.writeCom("USER " + user);
				// PASS otherwise
				Defines.remainSCom = trx.writeCom("PASS " + pass);
			}
		};
		scm.start();
		
		do {
	  
			if(certState == 3) {
				Defines.connStat |= 1;
				break;
			} else if(certState == -1) {
				Defines.connStat &= 0;
				openErrWindow("Login incorrect.", "Error");
				break;
			} else if(certState == -2) {
				Defines.connStat &= 0;
				openErrWindow("Sorry, this site is busy now.", "Error");
				break;
			}
			
			try {
					Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			count++;
		} while(count <= 10);
		// count passes 10 only when no final certState arrived; each break leaves it at 10 or
		// less.
		if(count > 10)
			openErrWindow("Cannot connect to Host.", "TCP connection timeout");
	}
	
	// AR2300 "Start-up command" (after certification ok)
	private void powOnReceiver() {
		// Authentication succeeded; wait for power-up.
		try {
			Thread.sleep(100);
			Defines.remainSCom = arl.writeCom("ZP00");
		
			arl.writeStat("Sending initialize command to AR2300...");

			//===== Esc character set ============
			if((opmesFlg & 1) == 1) {
				// The escape char changes first, so every later escape command here and in
				// disconClicked uses the new one; spau and trx are told as well.
				Defines.escchar = '`';
				Defines.remainSCom = arl.writeCom("@e" + Defines.escchar);
				// Set Esc char
				spau.setEscchar(Defines.escchar);
				trx.setEscchar(Defines.escchar);
			}
			if((opmesFlg & 2) == 2) {
	  		Defines.remainSCom = arl.writeCom("" + Defines.escchar + "t1");
	  		UDPclient.tStampStatSet(true);
				// Start add(audio ahead delay time watch thread)
				add = new Thread() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
						}
						while((Defines.connStat & 1) == 1) {
							// polling interval
							try {
								Thread.sleep(650);
							} catch (InterruptedException e) {}
							if(UDPclient.getAudioPlayProcessStat()) {
								if(UDPclient.getAudioPlaying()) {
									arl.writeStat("AudioDelay(approx) " + UDPclient.delayTimeDisplay() + "sec");
								} else {
									arl.writeStat("Audio: now buffering..., wait a moment.");										
								}
							} else {
								arl.writeStat("Ready.");
							}
						}
					}
				};
				add.start();
	 		}
			if((opmesFlg & 4) == 4) {
 		Defines.remainSCom = arl.writeCom("" + Defines.escchar + "l1");
 		UDPclient.lmValIncStat(true);
			}
			// audio codec
			if((opmesFlg & 32) == 32) {
				UDPclient.setULAW(true);
			} else {
				UDPclient.setULAW(false);
			}
			if((opmesFlg & 64) == 64) {
				UDPclient.setADPCM(true);
			} else {
				UDPclient.setADPCM(false);
			}

			// CW Pitch setting
			Defines.remainSCom = arl.writeCom("@21");

			// RF-gain reducer off (attenuator and amp-off)
			Defines.remainSCom = arl.writeCom("" + Defines.escchar + "g3");
			
  		// select 3kHz Filter
  		Defines.remainSCom = arl.writeCom("CL3");
  		// The VR reply is the one recvmsg uses to detect the receiver model.
  		Defines.remainSCom = arl.writeCom("VR");			
			arl.writeAddStat(".");
  		Defines.remainSCom = arl.writeCom("RX");			
			arl.writeAddStat(".");
  		Defines.remainSCom = arl.writeCom("AG");			
			arl.writeAddStat(".");
  		Defines.remainSCom = arl.writeCom("HQ");			
			arl.writeAddStat(".");
  		Defines.remainSCom = arl.writeCom("FP");			
			arl.writeAddStat(".");
			
  		//Send RT50/LT50 command
    	Defines.remainSCom = arl.writeCom("RT50");
    	Defines.remainSCom = arl.writeCom("LT50");
			arl.polling();
			Defines.remainSCom = arl.writeCom("SD PST");
		} catch (InterruptedException e) {
		}
	}

	// Read and validate authentication data
	int getAuthInstance() {
		// get Instance data
		String[] authinfo = new String[4];
		auth.getAuthInfo(authinfo);
		boolean[] errstat = new boolean[4];
  		
		for(int i=0; i < errstat.length; i++) {
			if(authinfo[i].length() == 0) {
				errstat[i] = true;
			} else {
				errstat[i] = false;	
			}
		}
		
		if(errstat[0] && errstat[1] && errstat[2] && errstat[3]) {
			return -1;
		}
		// distribute instance data
		user = authinfo[0];
	  pass = authinfo[1];
  	tcpport = udpport = 0;	// not the ports of an earlier attempt
  	try {
	  	tcpport = Integer.parseInt(authinfo[2]);
  		udpport = Integer.parseInt(authinfo[3]);
  	} catch(NumberFormatException e) {
  	}
		if(tcpport < 1024 || tcpport > 65535)
			return -2;
		if(udpport < 1024 || udpport > 65535)
			return -3;
		// successful 0 return
		return 0;
	}	

	// -------------------------------
	// Quit Button pushed action
	void quitClicked() {
		// Disconnect Check -> save hosts history
		if((Defines.connStat & 1) == 1) {
			arl.writeStat("Save host list.");
			conParam[4] = String.valueOf(spau.getAudioDispQuality());
			if(auth.isMemory())
				conParam[5] = pass;
			adrcmbx.addWithUniqHostParam(conParam);
			// save host list
			adrcmbx.quit();

			quitClickedX();
		} else {
			System.exit(0);
		}
	}
	// quit executer
	void quitClickedX() {
		// close threads
		disconClicked();
		arl.savePositionSize();
		System.exit(0);
	}
	
	// Disconnect
	void disconClicked() {
		arl.writeStat("Quitting...Wait.");
		dpo.setEnabled(false);
		arl.panelEnabled(false);
		adrcmbx.setEnabled(false);
		cbtn.setEnabled(false);
		// disconnect only when connected
		if((Defines.connStat & 1) == 1) {
			Defines.connStat &= 0;
			arl.stopPolling();	
			trx.writeCom("" + Defines.escchar + "q1");
			UDPclient.quit();
			try {
				// wait for the worker threads to stop
				add.join();
				sdu.join();
				riu.join();
			} catch (InterruptedException|NullPointerException e) {
			}
  		arl.writeStat("Quitting...Wait...");
      trx.writeCom("" + Defines.escchar + "g3");
	    if((opmesFlg & 8) == 8)
	      trx.writeCom("" + Defines.escchar + "b800");
			//===== Esc character reset ============
	    if((opmesFlg & 1) == 1)
	      trx.writeCom("" + Defines.escchar + "e@");

	    // RT Rset
      trx.writeCom("RT0");
	    // LT Rset
      trx.writeCom("LT0");
			// Power off check
			if(isAfterPowOff) {
				arl.writeStat("Sending AR2300 PowerOff command...");
				// Power off exec
				trx.writeCom("QP");
			} else {
				trx.writeCom("MM");
				trx.writeCom("EX");
			}
			arl.dispose();
			// wait for last command execute completion
			int qCnt = 0;
			while(trx.isDataExist()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				if(qCnt > 30)
					break;
				qCnt++;
			}
			// stop threads Transmit and Receive 
			txrxStop();
		}
		// Re-enables the address box and connect button for a new connection.
		beEnable(false);
		dcbtn.setEnabled(true);
		arl.writeStat("Disconnected.");
	}
	
	/**
	 * Gives queued traffic 1 s, then stops and joins the TX/RX threads. An interruption, or a
	 * thread that was never created, ends the program. Otherwise the link is closed and the
	 * references cleared.
	 */
	void txrxStop() {
		try {
			Thread.sleep(1000);
			trx.txrxThreadStop();
			tx.join();
			rx.join();
		} catch (InterruptedException ex) {
			System.exit(0);
		} catch(NullPointerException ex) {
			System.exit(0);
		}
		trx.disconnect();
		
		tx = null;
		rx = null;
 	}
	// PowerOff option set trap
	void dpoChecked(boolean stat) {
		// Called from the DisconPowOff option box; read only when disconnecting.
		isAfterPowOff = stat;
	}
}
