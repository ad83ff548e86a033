/*
 * Separate window for the receiver's VFO-E band, with mode and attenuator panels, a frequency
 * display and dial, direct entry, a step choice and a balance slider labelled VHF/UHF to HF.
 * beEnable opens or closes it. Opening sets bit 2 of Defines.connStat and starts a slider-polling
 * thread; closing clears that bit and may save the position and send VW@0. recvmsg updates the
 * display from VFO replies only while bit 2 is set and the VFO is E, and maps VH replies onto the
 * slider. Focus changes toggle bit 4 and send VW commands naming the current or main VFO.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.JLILabel;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.LChoice;
import com.dorlevel.arl2300.local.LSlider;
import com.dorlevel.arl2300.local.LTextField;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class TBndPnl extends JDialog implements RcvCom, RcvMsg, WindowListener, WindowFocusListener {
	ARL2300 arl;
	TBndPnl self;

	private ModePnl mode;   private AttPnl   att;
	TBndFreqPnl	frq;	LChoice stepf; TBndDial dial;
	LTextField finput; LSlider volSl;

	/**
	 * Set once a VH reply is parsed. Until then, each VFO-E reply re-requests VH and reselects the
	 * step. beEnable(false) clears it when it saves the position.
	 */
	boolean firstContact;
	boolean isActive;
	/**
	 * Last VFO letter reported. mainVFO keeps the last one that was not E, for the focus handlers.
	 */
	char curVFO = 'A';
	char mainVFO = 'A';
	int	tbndVol;
	String subFreqS;
	String stepStr;
	HashMap<String,String> stepMap;

	final String tbndPnlPos = "tbndPnlPos";
	/**
	 * Window position. It is loaded with arl.getDim when the window is disabled while bit 1 of
	 * connStat is clear or the window is hidden, and beEnable(true) applies it.
	 */
	int [] pnlPos;
	/**
	 * Matches balance replies VH000–VH299; recvmsg maps the value onto the slider.
	 */
	private Pattern tbndVolPat = Pattern.compile("^VH([0-2]\\d{2}) ");

	/**
	 * Written only by the polling thread, which compares them on each cycle.
	 */
	int preVal, curVal;

	public TBndPnl(ARL2300 larl) {
		super();

		arl = larl;
		setLayout(new BorderLayout());
		setTitle("2Band - ARL2300");
		setSize(570, 320);
		setResizable(false);
		addWindowListener(this);
		addWindowFocusListener(this);
		// The close box does nothing by itself; windowClosing routes closing through
		// beEnable(false).
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		self = this;

		mode = new ModePnl(arl);
		att = new AttPnl(arl);
		frq = new TBndFreqPnl(arl, 45);

		dial = new TBndDial(arl);

		Box box = Box.createVerticalBox();

		JPanel c0pnl = new JPanel(new FlowLayout());
		c0pnl.add(mode);
		c0pnl.add(att);
		box.add(c0pnl);
		
		JPanel c1pnl = new JPanel(new FlowLayout());
		JLabel freqLbl = new JLabel("VFO-E");
		freqLbl.setFont(new Font("SansSerif", Font.BOLD, 15));
		JLabel mhzLbl = new JLabel("MHz");
		mhzLbl.setFont(new Font("SansSerif", Font.BOLD, 18));

		c1pnl.add(freqLbl);
		c1pnl.add(frq);
		c1pnl.add(mhzLbl);
		c1pnl.add(dial);
		box.add(c1pnl);

		JPanel c2pnl = new JPanel(new FlowLayout());

		JPanel finpnl = new JPanel();
		finpnl.setLayout(new FlowLayout());
		finpnl.setBorder(new TitledBorder("DIRECT INPUT"));
		LButton mhzBtn = new LButton("MHz",
			"com/dorlevel/arl2300/img/mhz.png") {
		public void clicked(ActionEvent ev) {
					TBndPnl.this.setFreq();
				}
			};

		finput = new LTextField(10) {
			public void keypress() {
				TBndPnl.this.setFreq();
			}
		};
		finpnl.add(finput);
		finpnl.add(mhzBtn);
		c2pnl.add(finpnl);


		stepf = new LChoice(Defines.steplist) {
			public	void itemStateChanged(ItemEvent e) {
				stepStr = stepf.getSelectedItem();
				Defines.remainSCom = arl.writeCom("ST" + stepStr);
			}
		};
		c2pnl.add(new JLabel("STEP[kHz]"));
		c2pnl.add(stepf);

		// Maps the receiver's step value (steplistV) to the label shown in stepf, so a step from a
		// reply can select its entry.
		stepMap = new HashMap<String,String>(Defines.steplist.length);
		for (int i = 0; i < Defines.steplist.length; i++) {
			stepMap.put(Defines.steplistV[i], Defines.steplist[i]);
		}

		box.add(c2pnl);

		JPanel lblPnl = new JPanel();
		JLabel volLbl = new JLabel("AF GAIN BALANCE ", JLabel.CENTER);
		volLbl.setFont(new Font("SansSerif", Font.BOLD, 16));
		lblPnl.add(volLbl);
		LButton hvBtn = new LButton("50/50") {
			public void clicked(ActionEvent ev) {
					volSl.setValue(0);
					// Centre position: slider 0 and VH128, the same value the polling formula
					// gives for 0.
					Defines.remainSCom = arl.writeCom("VH128");
				}
			};
		lblPnl.add(hvBtn);

		box.add(lblPnl);

		JPanel slPnl = new JPanel(new FlowLayout());
		volSl = new LSlider(-100, 100, -100); 
		Hashtable<Integer, JLILabel> lblTbl = new Hashtable<Integer, JLILabel>();
		lblTbl.put(-100, new JLILabel("VHF/UHF"));
		lblTbl.put(100, new JLILabel("HF"));
		volSl.setLabelTable(lblTbl);

		LButton mvBtn = new LButton("VHF/UHF100") {
			public void clicked(ActionEvent ev) {
					volSl.setValue(-100);
					// Slider -100 matches VH0, which the formula gives as 128 - 128.
					Defines.remainSCom = arl.writeCom("VH0");
				}
		};

		LButton ovBtn = new LButton("HF100") {
			public void clicked(ActionEvent ev) {
					volSl.setValue(100);
					// The formula would give 256 for 100, so this button sends the capped value
					// 255.
					Defines.remainSCom = arl.writeCom("VH255");
				}
		};
		slPnl.add(mvBtn);
		slPnl.add(volSl);
		slPnl.add(ovBtn);

		box.add(slPnl);
		add(box, BorderLayout.CENTER);

		intcom.add(this);
	}

	/**
	 * Starts a thread that reads the slider every 401 ms. On a change it sends VH with round(128 +
	 * 1.28 × v), capped at 255, e.g. -50 gives VH064 and 30 gives VH166. The loop ends within one
	 * cycle after isActive goes false.
	 */
	void sliderPolling() {
		Thread th = new Thread() {
			public	void run() {
				preVal = volSl.getValue();
				while (isActive) {
					try {
						Thread.sleep(401);
					} catch (InterruptedException ie) {

					}
					curVal = volSl.getValue();
					if (preVal != curVal) {
						Defines.remainSCom = arl.writeCom("VH" + String.format("%03d", Math.min(255, Math.round(128.0 + 1.28 * curVal))));
						preVal = curVal;
					}
				}
			}
		};
		th.start();
	}

	void setFreq() {
		// Sends the trimmed text unchanged and clears the field. Both the MHz button and the
		// field's key handler use this.
		Defines.remainSCom = arl.writeCom("RF" + finput.getText().trim());
		finput.setText("");
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Tells other listeners the window closed, then hides it through beEnable(false).
		intcom.sendcom("TitlePnl:TBndPnl:WClosed");
		self.beEnable(false);
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
		self.validate();
	}

	public void windowActivated(WindowEvent e) {
		self.validate();
	}

	public void windowDeactivated(WindowEvent e) {
		self.validate();
	}

	public void recvmsg(String str) {
		Matcher mat = Defines.vfoPat.matcher(str);
		if (mat.lookingAt()) {
			curVFO = mat.group(1).charAt(0);
			if (curVFO != 'E') {
				mainVFO = curVFO;
			}
			// Bit 2 is set by beEnable(true). Group 2 holds the frequency and group 3 the
			// receiver's step value.
			if ((Defines.connStat & 2) == 2 && curVFO == 'E') {
				subFreqS = mat.group(2);
				stepStr = mat.group(3);
				frq.updateFreqDisp(subFreqS);
				mode.recvmsg(str);
				att.recvmsg(str);
				// Until a VH reply arrives, each matching reply asks for the balance and syncs the
				// step choice.
				if (!firstContact) {
					Defines.remainSCom = arl.writeCom("VH");
					stepf.select(stepMap.get(stepStr));
				}
			}
		}
		mat = tbndVolPat.matcher(str);
		if (mat.lookingAt()) {
			try {
				tbndVol = Integer.parseInt(mat.group(1));
				firstContact = true;
				// Inverse of the polling formula: 0 gives -100, 128 gives 0, and 255 gives 99
				// after truncation.
				volSl.setValue((int)((100.0 * tbndVol / 128.0) - 100));
			} catch (NumberFormatException notFunc) {
			} catch (NullPointerException nullFunc) {
			}
		}
	}

	/**
	 * isActive also ends the polling loop. Each call with true starts a new polling thread.
	 */
	public void beEnable(boolean stat) {
		isActive = stat;
		if (stat) {
			self.setLocation(pnlPos[0], pnlPos[1]);
			Defines.connStat |= 2;
			self.sliderPolling();
		} else {
			Defines.connStat &= ~2;
			// If bit 1 of connStat is set and the window is showing, it saves the position with
			// putDim, resets firstContact and sends VW@0. Otherwise it loads the stored position
			// for a later open.
			if ((Defines.connStat & 1) == 1 && self.isShowing()) {
				pnlPos[0] = (int)self.getLocation().getX();
				pnlPos[1] = (int)self.getLocation().getY();
				arl.putDim(tbndPnlPos, pnlPos[0], pnlPos[1]);
				firstContact = false;
				Defines.remainSCom = arl.writeCom("VW@0");
			} else {
				pnlPos = arl.getDim(tbndPnlPos);
			}
		}
		mode.beEnable(stat);
		att.beEnable(stat);
		self.setVisible(stat);
	}

	public void rcvcom(String com1) {
		// The ^ and $ anchors make this a whole-string match, so only the exact close message
		// hides the window.
		Pattern tPnlPat = Pattern.compile("^TitlePnl:TBndPnl:WClosed$");
		Matcher mat = tPnlPat.matcher(com1);
		if (mat.lookingAt()) {
			self.beEnable(false);
		}
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		// Bit 4 marks this window as focused. VW<vfo>1 names the current VFO, or mainVFO when the
		// current VFO is E.
		Defines.connStat |= 4;
		if (curVFO != 'E') { 
			Defines.remainSCom = arl.writeCom("VW" + curVFO + "1");
		} else {
			Defines.remainSCom = arl.writeCom("VW" + mainVFO + "1");
		}
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		Defines.connStat &= ~4;
		// While still showing it sends VW<mainVFO>0; once hidden it sends VW@0.
		if (self.isShowing()) {
			Defines.remainSCom = arl.writeCom("VW" + mainVFO + "0");
		} else {
			Defines.remainSCom = arl.writeCom("VW@0");
		}
	}
}
