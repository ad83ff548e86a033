/*
 * Shows the receiver's operating mode and offers a popup of modes. Tokens starting with VA, VB,
 * VF, VS, VV, MR, MS, SM or AM go to parseRcv. parseRcv skips an exact repeat, shows "VFO" or
 * "SCOPE", or otherwise sends "VA". The popup opens on a left click only while beEnable(true) has
 * added its listener.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class RcvPnl extends JPanel implements ActionListener, RcvMsg {
	ARL2300 arl;
	private JLabel rcvLabel;
	// popup menu
	JPopupMenu popup;
	/**
	 * Index order is relied on: parseRcv shows entries 0 and 5, and actionPerformed switches on
	 * the index.
	 */
	private final String[] menuStr = { "VFO", "Normal Search", "Memory Read",
			"Memory Scan", "Select Scan", "SCOPE" };
	private JMenuItem[] menuItem = new JMenuItem[menuStr.length];
	private MouseListener popLsn;
	// flags
	private String prevRcvr = "";

	// constructor
	public RcvPnl(ARL2300 larl) {
		arl = larl;
		rcvLabel = new JLabel("Receiver");
		rcvLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(rcvLabel);
		popup = new JPopupMenu();
		for (int i = 0; i < menuStr.length; i++) {
			menuItem[i] = new JMenuItem(menuStr[i]);
			menuItem[i].addActionListener(this);
			popup.add(menuItem[i]);
		}
		popLsn = new PopupListener();
		setToolTipText("Click to receiver-mode select.");
	}

	// RcvMsg
	@Override
	public void recvmsg(String str) {
		StringTokenizer st = new StringTokenizer(str);
		while (st.hasMoreTokens()) {
			String sts = st.nextToken();
			if (sts.matches("^((V[ABFSV])|(MR)|(MS)|(SM)|(AM)).*")) {
				parseRcv(sts);
			}
		}
	}

	// RcvMsg
	@Override
	public void beEnable(boolean stat) {
		rcvLabel.setEnabled(stat);
		if(stat)
			addMouseListener(popLsn);
		else
			removeMouseListener(popLsn);
	}

	// detect useful message
	void parseRcv(String ss) {
		if (prevRcvr.equals(ss))
			return;
		prevRcvr = ss.substring(0).trim();

		// display setting
		if (Defines.ignoreRX)
			return;
		// matches() needs the whole token, so only a bare "VA", "VB", "VF", "VS", "VV" or "AM"
		// sets the label; anything else, including longer tokens, writes "VA".
		if (prevRcvr.matches("V[ABFSV]")) {
			rcvLabel.setText(menuStr[0]);
		} else if (prevRcvr.matches("AM")) {
			rcvLabel.setText(menuStr[5]);
		} else { // lost VFO, SCOPE mode => VFO
			Defines.remainSCom = arl.writeCom("VA");
		}
	}

	// popup menu click
	public void actionPerformed(ActionEvent e) {
		JMenuItem src = (JMenuItem) e.getSource();
		for (int i = 0; i < menuStr.length; i++) { // scan popup menu
			if (src.equals(menuItem[i])) { // event clicked popup menu
				switch (i) {
				case 0: // "VFO"
					// Only the VFO entry acts: it clears ignoreRX, reselects the last VFO and
					// shows the VFO card.
					Defines.ignoreRX = false;
					Defines.remainSCom = arl.writeCom("V" + Defines.lastVFO);
					arl.changeCard("VFO");
					break;
				case 1: // "Normal Search"
					break;
				case 2: // "Mem.Read"
					break;
				case 3: // "Mem.Scan"
					break;
				case 4: // "Select Scan"
					break;
				case 5: // "SCOPE"
					break;
				}
			}
		}
	}

	

	class PopupListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			switch (e.getButton()) {
			case MouseEvent.BUTTON1:
				popup.show(e.getComponent(), e.getX(), e.getY());
				break;
			}
		}
	}
}
