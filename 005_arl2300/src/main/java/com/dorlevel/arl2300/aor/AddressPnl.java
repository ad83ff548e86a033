/*
 * Runs the serial connection life cycle from a row with a port chooser and connect, quit and
 * power-off controls. connClicked opens the chosen port at 115200 through TRx and starts a TX
 * thread. It then sets connStat to 0x01, sends the power-up sequence and starts three polling
 * threads, each of which loops while bit 0x01 stays set. recvmsg answers a reply starting "FF"
 * with "VFA" and uses the model code in a "VR C" reply to set frequency limits and which features
 * are enabled. disconClicked clears connStat to stop the loops, joins them, sends shutdown
 * commands, waits briefly for pending output and stops the link. Each write stores the writeCom
 * result in Defines.remainSCom, and the sdu thread uses that value to pace its queries.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.SerialPortFinder;
import com.dorlevel.arl2300.local.TRx;
import com.dorlevel.arl2300.local.TX;

import gnu.io.SerialPort;

import java.awt.Choice;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AddressPnl extends JPanel implements RcvMsg, RcvCom{
	/**
	 * When true, disconnecting sends "QP"; when false, it sends "MM" then "EX".
	 */
	private boolean isAfterPowOff = true;
	SpanAudioComPnl spau;
	SerialPort sport = null;

	private Choice portChoice;
	private ConnBtn cbtn;
	private DisconBtn dcbtn;
	private QuitBtn qbtn;
	private DisconPowOff dpo;

	ARL2300 arl;

	private Thread sdu;
	private Thread riu;
	private Thread add;
	private Thread diinfo;
	TRx trx;
	private TX tx;

	private String[] conParam = new String[6];

	AddressPnl(ARL2300 larl, TRx trxl) {
		arl = larl;
		trx = trxl;
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));


		add(new JLabel("Port ", JLabel.RIGHT));

		portChoice = new Choice();
		add(portChoice);

		JLabel dislbl = new JLabel(" ");
		add(dislbl);

		cbtn = new ConnBtn(this);
		add(cbtn);

		dcbtn = new DisconBtn(this);

		qbtn = new QuitBtn(this);
		add(qbtn);

		dpo = new DisconPowOff(this);
		add(dpo);

		for (int i = 0; i < conParam.length; i++) {
			conParam[i] = new String();
		}

		portFinder();
	}

	/**
	 * The model code is taken from characters 4 to 7 of the reply, so "VR C2300" gives "2300".
	 * Only the AR6000 and AR5700D branches change MINFREQ and MAXFREQ.
	 */
	public void recvmsg (String str) {
		if(str.startsWith("FF")) {
			Defines.remainSCom = arl.writeCom("VFA");
			}
		else if(str.startsWith("VR C")) {
			System.err.println("AddressPnl>>>detect Version");
				if(str.substring(4,8).compareTo("5001") == 0) {
					System.err.println("Detect AR5001D");
					intcom.sendcom("MemSrchGrpDialog:AddressPnl:isAR5001D");
					arl.digiFuncEnable(false);
					}
				else if(str.substring(4,8).compareTo("2300") == 0) {
					System.err.println("Detect AR2300");
					spau.spectItemRemove("0.4");
					intcom.sendcom("MemSrchGrpDialog:AddressPnl:isAR2300");
					intcom.sendcom("SrchMemrPnl:AddressPnl:isAR2300");
					intcom.sendcom("AntPnl:AddressPnl:isAR2300");
					arl.digiFuncEnable(false);
					}
				else if(str.substring(4,8).compareTo("6000") == 0) {
					System.err.println("Detect AR6000");
					Defines.MINFREQ= 9000L;
					Defines.MAXFREQ= 6000000000L;
					intcom.sendcom("MemSrchGrpDialog:AddressPnl:isAR5001D");
					arl.digiFuncEnable(false);
					}
				else if(str.substring(4,8).compareTo("5700") == 0) {
					System.err.println("Detect AR5700D");
					Defines.MINFREQ= 9000L;
					Defines.MAXFREQ= 3700000000L;
					intcom.sendcom("MemSrchGrpDialog:AddressPnl:isAR5001D");
					intcom.sendcom("SrchMemrPnl:AddressPnl:isAR5700D");
					// Sets bit 0x08 in addition to the existing bits, and this model alone enables
					// the digital functions.
					Defines.connStat = Defines.connStat | 0x08;
					arl.digiFuncEnable(true);
					}
				else {
					System.err.println("No detect AR2300/AR5001D");
					intcom.sendcom("MemSrchGrpDialog:AddressPnl:isAR2300");
					arl.digiFuncEnable(false);
					}
			}
		}
	/**
	 * The connect button is the inverse of the receiver panels: it is usable only while they are
	 * disabled.
	 */
	public void beEnable(boolean stat) {
		cbtn.setEnabled(!stat);
		}

	public void rcvcom(String com){}

	private void hidden(boolean stat) {
		cbtn.setEnabled(!stat);
	}
	
	void getAuthStatsInstance(SpanAudioComPnl lspau) {
		spau = lspau;
		}

	private void portFinder(){
		SerialPortFinder spf = new SerialPortFinder();

		// With no ports found, the chooser stays empty and getSelectedItem in connClicked returns
		// null.
		if(spf.size()>0) {
			for(int i=0; i < spf.size(); i++) {
				portChoice.add(spf.get(i));
				}
			portChoice.select(0);
			}
		}

	/**
	 * After the modal dialog closes, this shows the message in the status bar and re-enables the
	 * connect button.
	 */
	private void openErrWindow(String str, String title) {
		JOptionPane.showMessageDialog(this, str, title,
				JOptionPane.ERROR_MESSAGE);
				arl.writeStat(str);
				hidden(false);
			}

	void connClicked() {
		// Disables the connect button for the whole attempt; only an error dialog or a disconnect
		// enables it again.
		hidden(true);

		String chost = portChoice.getSelectedItem();
		int retval = trx.connect(chost, 115200);

		arl.writeAddStat(".......");
		// A negative return from connect means failure; txrxStop then returns early because tx is
		// still null.
		if(retval < 0) {
			openErrWindow("Cannot connect to Receiver.", "Error");
			txrxStop();
			arl.panelEnabled(false);
			}
		else {
			tx = new TX(trx);
			tx.start();
			// Assigning 0x01 replaces any bits left from an earlier session and lets writeCom send
			// commands.
			Defines.connStat = 0x01;
			arl.writeStat("PowerUp receiver...");
			// Blocks the caller for about 5.5 s while the receiver powers up, and the polling
			// threads start only after that.
			powOnReceiver();
			arl.panelEnabled(true);
			arl.writeStat("Ready.");
			// After a 2 s delay, sends "SD PST" on every third pass and sets each pause from the
			// last remainSCom. For example, a remainSCom of 10 gives 1355 ms per pass, so about 4
			// s between queries. A remainSCom of 21 or more stretches each pass to 15.1 s.
			sdu = new Thread(){
				public void run(){
					int interval = 615;
					int sdquerycount = 0;
					try {
						Thread.sleep(2000);
						} catch(InterruptedException e) {}
					while((Defines.connStat&0x01)==0x01){
						try {
							Thread.sleep(interval);
						} catch(InterruptedException e) {}
						if(sdquerycount % 3 == 0){
							Defines.remainSCom = arl.writeCom("SD PST");
							}
						sdquerycount++;
						if (Defines.remainSCom < 8) {
							interval = 590;
						} else if (Defines.remainSCom < 14) {
							interval = 1355;
						} else if (Defines.remainSCom < 21) {
							interval = 2155;
						} else {
							interval = 15100;
							}
						}
					}
				};
			sdu.start();

			// After 1.5 s, sends RT50 and LT50, then waits 18 ticks of 500 ms (9 s) the first time
			// and 120 ticks (60 s) after that. Checking connStat on each tick lets a disconnect
			// end the thread within about half a second.
			riu = new Thread() {
				public void run() {
					int cnt = 18;
					try {
						Thread.sleep(1500);
						} catch(InterruptedException e) {}

					while((Defines.connStat&0x01)==0x01) {
						try {
							Defines.remainSCom = arl.writeCom("RT50");
							Defines.remainSCom = arl.writeCom("LT50");
						for(;cnt>0;cnt--) {
								Thread.sleep(500);
								if(!((Defines.connStat&0x01)==0x01))break;
							}
							cnt = 120;
						} catch(InterruptedException e) {}
					}
				}
			};
			riu.start();
			
			// Sends "DI" every 500 ms, but only while bit 0x10 of connStat is also set.
			diinfo = new Thread() {
				public void run(){
					while((Defines.connStat&0x01)==0x01){
						try {
							Thread.sleep(500);
						} catch(InterruptedException e) {}
						if((Defines.connStat & 0x10) == 0x10) {
							Defines.remainSCom = arl.writeCom("DI");
							}
						}
				}
			};
			diinfo.start();
		}
	}

	private void powOnReceiver() {
		try {
			// The first command goes out after a single space and a 500 ms pause. The 5 s sleep
			// after ZP00 passes before the @21 and CL3 commands and the model, status and setting
			// queries.
			Defines.remainSCom = arl.writeCom(" ");
			Thread.sleep(500);
			Defines.remainSCom = arl.writeCom("ZP00");
			arl.writeStat("Sending initialize command to Receiver...");
			Thread.sleep(5000);
			Defines.remainSCom = arl.writeCom("@21");
			arl.writeAddStat(".");
			Defines.remainSCom = arl.writeCom("CL3");
			arl.writeAddStat(".");
				Defines.remainSCom = arl.writeCom("VRP");
				arl.writeAddStat(".");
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
				Defines.remainSCom = arl.writeCom("RT50");
				Defines.remainSCom = arl.writeCom("LT50");
				// Starts the gain and squelch write-back loop in AfgSqlPnl only after the AG and
				// HQ queries have been sent, so their replies can load the controls first.
				arl.polling();
				Defines.remainSCom = arl.writeCom("SD PST");
		} catch(InterruptedException e) {}
	}

	/**
	 * Exits at once when not connected, so the window position is saved only on a connected quit.
	 */
	void quitClicked() {
		if((Defines.connStat&0x01)==0x01) {
			arl.writeStat("Save host list.");
			quitClickedX();
		} else System.exit(0);
	}

	void quitClickedX() {
		disconClicked();
		arl.savePositionSize();
		System.exit(0);
	}

	void disconClicked() {
		arl.writeStat("Quitting...Wait.");
		// The fixed 2.5 s pause below gives the notified components time to react before the
		// controls are disabled.
		intcom.sendcom("IQFrm:AddressPnl:Quit");
		intcom.sendcom("SpectDispPnl:AddressPnl:Quit");
		try{
			Thread.sleep(2500);
		} catch(Exception e){}

		dpo.setEnabled(false);
		arl.panelEnabled(false);
		cbtn.setEnabled(false);

		if( (Defines.connStat&0x01)==0x01) {
			// Clearing every bit ends the sdu, riu and diinfo loops, and the joins below wait for
			// them to finish.
			Defines.connStat &= 0x00;
			arl.stopPolling();

			try {
				if(add != null) add.join();
				sdu.join();
				riu.join();
				diinfo.join();
			} catch(InterruptedException e) {
				} catch (NullPointerException e){}

			arl.writeStat("Quitting...Wait...");
			// These go straight through trx.writeCom, because writeCom on the frame would now drop
			// them with connStat cleared.
			trx.writeCom("RT0");
			trx.writeCom("LT0");
			if(isAfterPowOff){
				arl.writeStat("Sending AR2300 PowerOff command...");
				trx.writeCom("QP");
				} else {
				trx.writeCom("MM");
				trx.writeCom("EX");
				}
			arl.dispose();
			int qCnt = 0;
			// Waits while trx reports pending data, at most 32 sleeps of 100 ms (about 3.2 s), and
			// then stops the link anyway.
			while(trx.isDataExist()){
				try {
					Thread.sleep(100);
					} catch(InterruptedException e) {}
				if(qCnt > 30) break;
				qCnt++;
				}
			txrxStop();
			}

		beEnable(false);
		dcbtn.setEnabled(true);
		arl.writeStat("Disconnected.");
	}

	/**
	 * Waits 1 s, stops the TRx threads and joins tx before disconnecting. Setting tx to null makes
	 * a second call return at once. An interruption or a NullPointerException here ends the whole
	 * process.
	 */
	void txrxStop() {
		if(tx == null) return;	// the port was never opened
		try{
			Thread.sleep(1000);
			trx.txrxThreadStop();
			tx.join();
		} catch(InterruptedException ex) {
			System.exit(0);
		} catch (NullPointerException ex) {
			System.exit(0);
		}
		trx.disconnect();
		tx = null;
	}

	void dpoChecked(boolean stat) {
		isAfterPowOff = stat;
		}
	}
