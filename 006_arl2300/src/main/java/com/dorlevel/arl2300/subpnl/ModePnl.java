/*
 * Shows the receiver's current demodulation mode in a bold label and lets the user pick another
 * from a popup menu. Incoming status text is split on whitespace: "AU0"/"AU1" tokens update the
 * auto flag, and "MD<digit>" tokens update the label, with the last mode cached so repeats are
 * skipped. Choosing a menu entry writes "AU1" or "MD<n>" through the ARL2300 object. The popup
 * opens only while beEnable(true) has attached the click listener. The inner panel's constructor
 * creates modeLabel, the menu items and modePopLsn, so it must run before any message or enable
 * call.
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

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ModePnl extends JPanel implements RcvMsg {
	ARL2300 arl;
	private JPanel modePnl;
	JLabel modeLabel;
	// flags
	private boolean autoMode = false;
	private boolean prevAuto = false;
	/**
	 * -1 equals no parsed digit, so the first MD token after startup or after an auto change
	 * always redraws the label.
	 */
	private int prevMode = -1;
	// popup menu
	JMenuBar modeMenu;
	JPopupMenu modePopup;
	/**
	 * Order matters: index 0 sends "AU1" and index i sends "MD"+(i-1), so WFM at index 1 sends
	 * MD0, which matches case 0 in parseMode.
	 */
	final String[] modeMenuStr = { "AUTO", "WFM", "NFM", "AM", "USB", "LSB",
			"CW", "SFM", "WAM", "NAM" };
	JMenuItem[] modeMenuItem = new JMenuItem[modeMenuStr.length];
	MouseListener modePopLsn;

	// constructor
	public ModePnl(ARL2300 larl) {
		setLayout(new FlowLayout(FlowLayout.RIGHT, 30, 0));
		arl = larl;
		modePnl = new MPnl();
		add(modePnl);
	}

	// RcvMsg
	@Override
	public void recvmsg(String str) {
		StringTokenizer st = new StringTokenizer(str);
		while (st.hasMoreTokens()) {
			String sts = st.nextToken();
			// matches() must fit the whole token, so only exactly "AU0" or "AU1", or "MD" plus a
			// single digit, get through.
			if (sts.matches("^AU[01]")) {
				isAutoMode(sts);
			}
			if (sts.matches("^MD\\d")) {
				parseMode(sts);
			}
		}
	}

	// RcvMsg
	@Override
	public void beEnable(boolean stat) {
		modeLabel.setEnabled(stat);
		if (stat)
			modePnl.addMouseListener(modePopLsn);
		else
			modePnl.removeMouseListener(modePopLsn);
	}

	// detect auto mode ON/OFF
	void isAutoMode(String rcvstr) {
		if (rcvstr.equals("AU0")) {
			// Flags change only on a transition, and prevMode is reset so the next MD token
			// redraws the label with or without "[AUTO]".
			if (prevAuto) {
				autoMode = false;
				prevAuto = false;
				prevMode = -1;
			}
		} else if (rcvstr.equals("AU1")) {
			if (!prevAuto) {
				autoMode = true;
				prevAuto = true;
				prevMode = -1;
			}

		}
	}

	// detect useful message
	void parseMode(String rcvstr) { // MD0 *
		int md = 0;
		try {
			md = Integer.parseInt(rcvstr.substring(2, 3));
		} catch (NumberFormatException e) {
		}
		if (prevMode == md)
			return;
		prevMode = md;

		switch (md) {
		case 0:
			modeLabel.setText("WFM");
			break;
		case 1:
			modeLabel.setText("NFM");
			break;
		case 2:
			modeLabel.setText("AM");
			break;
		case 3:
			modeLabel.setText("USB");
			break;
		case 4:
			modeLabel.setText("LSB");
			break;
		case 5:
			modeLabel.setText("CW");
			break;
		case 6:
			modeLabel.setText("SFM");
			break;
		case 7:
			modeLabel.setText("WAM");
			break;
		case 8:
			modeLabel.setText("NAM");
			break;
		// Digit 9 lands here: "MD9" sends "MD1" and shows NFM.
		default:
			Defines.remainSCom = arl.writeCom("MD1"); // MODE DEFAULT NFM
			modeLabel.setText("NFM");
			break;
		}
		// Example: MD2 while auto is on shows "AM[AUTO]".
		if (autoMode)
			modeLabel.setText(modeLabel.getText() + "[AUTO]");
	}

	class MPnl extends JPanel implements ActionListener {
		MPnl() {
			modeLabel = new JLabel("MODE");
			modeLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
			add(modeLabel);

			modeMenu = new JMenuBar();
			modePopup = new JPopupMenu();
			for (int i = 0; i < modeMenuStr.length; i++) {
				modeMenuItem[i] = new JMenuItem(modeMenuStr[i]);
				modeMenuItem[i].addActionListener(this);
				modePopup.add(modeMenuItem[i]);
			}
			modePopLsn = new MPopupListener();
			modeMenu.addMouseListener(modePopLsn);
			setToolTipText("Click to MODE selection.");
		}

		// popup menu click
		public void actionPerformed(ActionEvent e) {
			JMenuItem src = (JMenuItem) e.getSource();
			for (int i = 0; i < modeMenuStr.length; i++) { // scan popup menu
				if (src.equals(modeMenuItem[i])) { // event clicked popup menu
					if (i > 0)
						Defines.remainSCom = arl.writeCom("MD" + (i - 1));
					else
						// "AUTO"
						Defines.remainSCom = arl.writeCom("AU1");
				}
			}
		}
	}

	class MPopupListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			switch (e.getButton()) {
			case MouseEvent.BUTTON1:
				modePopup.show(e.getComponent(), e.getX(), e.getY());
				break;
			}
		}

	}
}
