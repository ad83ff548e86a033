/*
 * Shows the receiver's current mode and IF bandwidth in two bold labels and lets the user change
 * them from popup menus. recvmsg reads AU and MD tokens from messages that match any
 * Defines.rxPat, and also reads IF0n strings. isAutoMode, parseMode and parseIfbw turn these into
 * label text, and prevMode and prevAuto suppress repeats. Popup choices go out as MD, AU1 or IF
 * commands through arl.writeCom, and for the seven standard modes parseMode also sends IF. Clicks
 * on the panels open the popups only while beEnable(true) has attached the listeners.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

//== ModePnl ==
// MODE, IFBW display
public class ModePnl extends JPanel implements RcvMsg {
	ARL2300 arl;

	private JPanel modePnl, ifbwPnl;
	JLabel modeLabel, ifbwLabel;
	/**
	 * autoMode adds the [AUTO] suffix; prevAuto holds the last AU state, so only a change of state
	 * resets prevMode.
	 */
	private boolean autoMode = false;
	private boolean prevAuto = false;
	/**
	 * Last MD code shown; -1 means none, so the next MD always redraws the label.
	 */
	private int prevMode = -1;

	// mode tables
	JMenuBar modeMenu, ifbwMenu;
	JPopupMenu modePopup, ifbwPopup;
	/**
	 * Index order matters: MPnl.actionPerformed maps each position to a command (0-1 WFM1/WFM2,
	 * 2-11 NFM to CW2, 12 AUTO, 13-18 the standard modes).
	 */
	final String modeMenuStr[] = {
			"WFM1(100k)", "WFM2(200k)",
			"NFM(15k)", "SFM(6k)",
			"WAM(15k)", "AM(6k)", "NAM(3k)", "SAM(6k)",
			"USB(3k)", "LSB(3k)", "CW1(500)", "CW2(200)",
			"AUTO", "FM", "AM", "SAM", "USB", "LSB", "CW"
	};
	JMenuItem modeMenuItem[] = new JMenuItem[modeMenuStr.length];
	MouseListener modePopLsn, ifbwPopLsn;

	// ifbw tables
	final String ifbwMenuStr[] = {
			"200", "500", "1k", "3k", "6k", "15k", "30k", "100k", "200k"
		};
	JMenuItem ifbwMenuItem[] = new JMenuItem[ifbwMenuStr.length];

	private Pattern
		ifBwPat = Pattern.compile("^IF0\\d");

	// AR5700D: its digital modes (Defines.modelist/modecoms 14-26) join the MODE menu
	private boolean digiFunc = false;
	private JMenuItem digiMenuItem[] = new JMenuItem[13];

	/**
	 * Builds the 13 digital-mode items on first use, each sending MD plus its Defines.modecoms
	 * entry, and reuses them on later calls. Each call adds them to the mode popup or removes
	 * them. The constructor must have run first, since modePopup is created in MPnl.
	 */
	public void digiFuncEnable(boolean stat) {
		digiFunc = stat;
		for (int i = 0; i < digiMenuItem.length; i++) {
			if (digiMenuItem[i] == null) {
				final String com = "MD" + Defines.modecoms[i + 14];
				digiMenuItem[i] = new JMenuItem(Defines.modelist[i + 14]);
				digiMenuItem[i].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Defines.remainSCom = arl.writeCom(com);
					}
				});
			}
			if (stat)
				modePopup.add(digiMenuItem[i]);
			else
				modePopup.remove(digiMenuItem[i]);
		}
	}

	public ModePnl(ARL2300 larl) {
		super();
		setLayout(new FlowLayout(FlowLayout.RIGHT, 30, 0));
		arl = larl;

		// ModePanel
		modePnl = new MPnl();
		// IfbwPanel
		ifbwPnl = new IPnl();

		add(modePnl);
		add(ifbwPnl);
	}

	//****************************** implements RcvMsg ******************************
	public void recvmsg(String str) {	// str = global scom
		// Each rxPat that matches tokenizes the message again; repeated AU or MD tokens do no harm
		// because both parsers ignore unchanged values. Tokens are handled in order, so an AU
		// before an MD in the same message sets the suffix for that MD.
		for (int i = 0; i < Defines.rxPat.length; i++) {
			Matcher mat = Defines.rxPat[i].matcher(str);
			if (mat.lookingAt()) {
				StringTokenizer st = new StringTokenizer(str);
				while (st.hasMoreTokens()) {
					String sts = st.nextToken();
					if (sts.matches("^AU[01]")) {
						isAutoMode(sts);
					}
					if (sts.matches("^MD\\d{2}")) {
						parseMode(sts);
					}
				}
			}
		}
		// group(0) is the four matched characters, such as IF05.
		Matcher mat = ifBwPat.matcher(str);
		if (mat.lookingAt()) {
			parseIfbw(mat.group(0));
		}
	}

	//****************************** implements RcvMsg ******************************
	public void beEnable(boolean stat) {
		modeLabel.setEnabled(stat);
		ifbwLabel.setEnabled(stat);
		if (stat) {
			modePnl.addMouseListener(modePopLsn);
			ifbwPnl.addMouseListener(ifbwPopLsn);
		}
		else {
			modePnl.removeMouseListener(modePopLsn);
			ifbwPnl.removeMouseListener(ifbwPopLsn);
		}
	}

	// AUパース
	// check prevAuto and autoMode
	void isAutoMode(String rcvstr) {
		if (rcvstr.equals("AU0")) {
			// Only a change of AU state clears prevMode, so the next MD redraws the label with or
			// without [AUTO]; e.g. AU1 then MD24 shows NFM[AUTO].
			if (prevAuto) {
				autoMode = false;
				prevAuto = false;
				prevMode = -1;
			}
		}
		else if (rcvstr.equals("AU1")) {
			if (!prevAuto) {
				autoMode = true;
				prevAuto = true;
				prevMode = -1;
			}
		}
	}

	// モードパース
	void parseMode(String rcvstr) {
		int md;
		try {
			// Tokens reaching here match MD\d{2}, so characters 2-3 are the code, e.g. MD24 gives
			// 24; a parse failure becomes -2, which falls to the default case.
			md = Integer.parseInt(rcvstr.substring(2, 4));
		}
		catch (NumberFormatException ex) {
			md = -2;
		}
		// A repeated code returns early, so the label is not rewritten and no IF query is sent
		// again.
		if (prevMode == md)
			return;
		else
			prevMode = md;
		switch (md) {
			// STD
			case 0: // FM
				// Codes 0-6 fix no bandwidth here, so each one sends IF and leaves ifbwLabel to
				// parseIfbw when an IF0n message arrives.
				modeLabel.setText("FM");
				Defines.remainSCom = arl.writeCom("IF"); break;
			case 1: // WFM-FMonly
				modeLabel.setText("WFM");
				Defines.remainSCom = arl.writeCom("IF"); break;
			case 2: // AM
				modeLabel.setText("AM");
				Defines.remainSCom = arl.writeCom("IF"); break;
			case 3: // SAM
				modeLabel.setText("SAM");
				Defines.remainSCom = arl.writeCom("IF"); break;
			case 4: // USB
				modeLabel.setText("USB");
				Defines.remainSCom = arl.writeCom("IF"); break;
			case 5: // LSB
				modeLabel.setText("LSB");
				Defines.remainSCom = arl.writeCom("IF"); break;
			case 6: // CW
				modeLabel.setText("CW");
				Defines.remainSCom = arl.writeCom("IF"); break;
			// 22XX, OPTION
			case 21: // WFM1
				// Codes 21-33 carry a fixed bandwidth, so the IFBW label is set directly with no
				// IF query; 22 and 23 both show WFM at 200 kHz.
				modeLabel.setText("WFM");
				ifbwLabel.setText("IFBW100kHz");
				break;
			case 22: // WFM2
			case 23: // WFM2
				modeLabel.setText("WFM");
				ifbwLabel.setText("IFBW200kHz");
				break;
			case 24: // NFM
				modeLabel.setText("NFM");
				ifbwLabel.setText("IFBW15kHz");
				break;
			case 25: // SFM
				modeLabel.setText("SFM");
				ifbwLabel.setText("IFBW6kHz");
				break;
			case 26: // WAM
				modeLabel.setText("WAM");
				ifbwLabel.setText("IFBW15kHz");
				break;
			case 27: // AM
				modeLabel.setText("AM");
				ifbwLabel.setText("IFBW6kHz");
				break;
			case 28: // NAM
				modeLabel.setText("NAM");
				ifbwLabel.setText("IFBW3kHz");
				break;
			case 29: // SAM
				modeLabel.setText("SAM");
				ifbwLabel.setText("IFBW6kHz");
				break;
			case 30: // USB
				modeLabel.setText("USB");
				ifbwLabel.setText("IFBW3kHz");
				break;
			case 31: // LSB
				modeLabel.setText("LSB");
				ifbwLabel.setText("IFBW3kHz");
				break;
			case 32: // CW1
				modeLabel.setText("CW");
				ifbwLabel.setText("IFBW500Hz");
				break;
			case 33: // CW2
				modeLabel.setText("CW");
				ifbwLabel.setText("IFBW200Hz");
				break;
			// UNDEFINED
			default:
				// Looks up the code as text in Defines.modecoms; indexOf gives -1 when it is
				// absent.
				int d = java.util.Arrays.asList(Defines.modecoms).indexOf(String.valueOf(md));
				if (digiFunc && d >= 14) {	// a digital mode of the AR5700D
					modeLabel.setText(Defines.modelist[d]);
					ifbwLabel.setText("IFBW");
					break;
				}
				// Any other code, or a digital one while digiFunc is off, makes the panel send
				// MD27 and show AM at 6 kHz.
				Defines.remainSCom = arl.writeCom("MD27");
				modeLabel.setText("AM");
				ifbwLabel.setText("IFBW6kHz");
				break;
		}
		// Applied after every case, including the default.
		if (autoMode) {
			modeLabel.setText(modeLabel.getText() + "[AUTO]");
		}
	}

	void parseIfbw(String str) {
		// The fourth character is the digit of IF0n; 0-8 pick a width and 9 falls to the plain
		// IFBW label.
		int i = str.charAt(3) - '0';
		switch (i) {
			case  0: ifbwLabel.setText("IFBW200Hz"); break;
			case  1: ifbwLabel.setText("IFBW500Hz"); break;
			case  2: ifbwLabel.setText("IFBW1kHz"); break;
			case  3: ifbwLabel.setText("IFBW3kHz"); break;
			case  4: ifbwLabel.setText("IFBW6kHz"); break;
			case  5: ifbwLabel.setText("IFBW15kHz"); break;
			case  6: ifbwLabel.setText("IFBW30kHz"); break;
			case  7: ifbwLabel.setText("IFBW100kHz"); break;
			case  8: ifbwLabel.setText("IFBW200kHz"); break;
			default: ifbwLabel.setText("IFBW"); break;
		}
	}

	//== MPnl ==
	class MPnl extends JPanel implements ActionListener {
		MPnl() {
			super();
			modeLabel = new JLabel("MODE");
			modeLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
			add(modeLabel);
			// 1. mode popup
			modeMenu = new JMenuBar();
			modePopup = new JPopupMenu();
			// menuitem listener
			for (int i = 0; i < modeMenuStr.length; i++) {
				modeMenuItem[i] = new JMenuItem(modeMenuStr[i]);
				modeMenuItem[i].addActionListener(this);
				modePopup.add(modeMenuItem[i]);
			}
			modePopLsn = new MPopupListener();
			modeMenu.addMouseListener(modePopLsn);
			setToolTipText("Click to MODE selection.");
		}

		public void actionPerformed(ActionEvent e) {
			JMenuItem src = (JMenuItem) e.getSource();
			for (int i = 0; i < modeMenuStr.length; i++) {
				if (src.equals(modeMenuItem[i])) {
					// Menu index to command: 0-1 give MD21-MD22, 2-11 give MD24-MD33 (e.g. 2, NFM,
					// is MD24), 12 sends AU1, 13 sends MD00, and 14-18 give MD02-MD06; the last
					// two groups also send IF.
					switch (i) {
						// modeMenuItem[i] = 0 or 1
						case 0:
						case 1:
							Defines.remainSCom = arl.writeCom("MD"+(i+21)); break;	// 0->21(WFM1),1->22(WFM2)
						// modeMenuItem[i] = 2 <= i <= 11
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
							Defines.remainSCom = arl.writeCom("MD"+(i+22)); break;	// i->24 <= i <= 33
						// modeMenuItem[i] = 12(AUTO)
						case 12:
							Defines.remainSCom = arl.writeCom("AU1"); break;	// i=12
						// modeMenuItem[i] = 13(FM)
						case 13:
							Defines.remainSCom = arl.writeCom("MD0"+(i-13));	// i->0
							Defines.remainSCom = arl.writeCom("IF"); break;
						// modeMenuItem[i] = 14 <= i <= 18
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
							Defines.remainSCom = arl.writeCom("MD0"+(i-12));	// i->2(AM)<=i<=6(CW)
							Defines.remainSCom = arl.writeCom("IF"); break;
					}
					break;
				}
			}
		}
	}

	//MouseListener
	class MPopupListener extends MouseAdapter {
		/**
		 * Only the left button opens the popup, at the click point.
		 */
		public void mouseClicked(MouseEvent e) {
			switch (e.getButton()) {
				case MouseEvent.BUTTON1:
					modePopup.show(e.getComponent(), e.getX(), e.getY()); break;
			}
		}
	}

	//== IPnl ==
	class IPnl extends JPanel implements ActionListener {
		IPnl() {
			super();
			ifbwLabel = new JLabel("IFBW");
			ifbwLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
			add(ifbwLabel);
			// 2. ifbw popup
			ifbwMenu = new JMenuBar();
			ifbwPopup = new JPopupMenu();
			// menuitem listener
			for (int i = 0; i < ifbwMenuStr.length; i++) {
				ifbwMenuItem[i] = new JMenuItem(ifbwMenuStr[i]);
				ifbwMenuItem[i].addActionListener(this);
				ifbwPopup.add(ifbwMenuItem[i]);
			}
			ifbwPopLsn = new IPopupListener();
			ifbwMenu.addMouseListener(ifbwPopLsn);
			setToolTipText("Click to IFBW selection.");
		}

		public void actionPerformed(ActionEvent e) {
			JMenuItem src = (JMenuItem) e.getSource();
			for (int i = 0; i < ifbwMenuStr.length; i++) {
				if (src.equals(ifbwMenuItem[i])) {
					// Sends IF0 plus the item index, e.g. item 5 (15k) gives IF05; the bare IF
					// after the loop is sent on every action.
					Defines.remainSCom = arl.writeCom("IF0"+i); break;
				}
			}
			Defines.remainSCom = arl.writeCom("IF");
		}
	}

	//MouseListener
	class IPopupListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			switch (e.getButton()) {
				case MouseEvent.BUTTON1:
					ifbwPopup.show(e.getComponent(), e.getX(), e.getY()); break;
			}
		}
	}

}
