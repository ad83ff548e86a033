/*
 * Preamp/attenuator indicator panel that shows the receiver's current front-end setting and, once
 * enabled, offers a popup menu on left click. Each menu item's index is sent as an "AT<i>"
 * command, so AUTO sends "AT4". Incoming lines that start with any Defines.rxPat pattern are
 * scanned for an "AT<d><d>" token. In that token the first digit 1 marks automatic mode, shown as
 * "[AUTO]". The second digit 0 to 3 selects RF AMP, 0 dB, -10 dB or -20 dB.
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
import java.util.regex.Matcher;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class AttPnl extends JPanel implements ActionListener, RcvMsg {
	private ARL2300 arl;
	private JLabel attLabel;
	private boolean autoAtt;
	private JMenuBar menu;
	private final String[] menuStr = {"AMP ON","ATT0dB","ATT-10dB","ATT-20dB","AUTO"};
	private JMenuItem[] menuItem;
	private MouseListener popLsn;
	private String prevAtt;
	JPopupMenu popup;

	public AttPnl(ARL2300 larl) {
		autoAtt = false;
		menuItem = new JMenuItem[menuStr.length];
		prevAtt = "";

		this.arl = larl;
		attLabel = new JLabel("ATT");
		attLabel.setFont(new Font("SansSerif",Font.BOLD,16));
		this.add(attLabel);

		menu = new JMenuBar();
		popup = new JPopupMenu();
		for(int i=0;i<menuStr.length;i++) {
			menuItem[i] = new JMenuItem(menuStr[i]);
			menuItem[i].addActionListener(this);
			popup.add(menuItem[i]);
		}
		// Clicks on the panel itself reach this listener only after beEnable(true) has added it.
		popLsn = new PopupListener();
		menu.addMouseListener(popLsn);

		this.setToolTipText("Click to PreAmp/Attenuator setting.");
	}
	@Override
	public void recvmsg(String str) {
		// The token scan repeats for every pattern that matches. The prevAtt check makes the
		// repeated parses no-ops.
		for(int i=0;i<Defines.rxPat.length;i++) {
			Matcher mat = Defines.rxPat[i].matcher(str);
			if( mat.lookingAt() ) {
				String[] stt = str.split("\\s");
				for(int j=0;j<stt.length;j++) {
					// The regex limits the last digit to 0 to 3, so the switch in parseAtt always
					// sets a label.
					if(stt[j].matches("^AT[01][0123]")) {
						parseAtt(stt[j]);
						break;
					}
				}
			}
		}
	}
	@Override
	public void beEnable(boolean stat) {
		attLabel.setEnabled(stat);
		if(stat)
			this.addMouseListener(popLsn);
		else
			this.removeMouseListener(popLsn);
	}
	void parseAtt(String ss) {
		// For "AT12", the first digit 1 sets automatic mode and the last digit 2 selects
		// "ATT-10dB", so the label becomes "ATT-10dB[AUTO]".
		String curAtt = ss.substring(2,4);
		if(prevAtt.equals(curAtt)) return;
		prevAtt = ss.substring(2,4);
		if(ss.charAt(2)=='1')
			autoAtt = true;
		else
			autoAtt = false;
		// Subtracting '0' turns the digit character into its numeric value.
		int i = ss.charAt(3)-'0';
		switch(i) {
		case 0: attLabel.setText("RF AMP"); break;
		case 1: attLabel.setText("ATT0dB"); break;
		case 2: attLabel.setText("ATT-10dB"); break;
		case 3: attLabel.setText("ATT-20dB"); break;
		}
		if(autoAtt) {
			attLabel.setText(attLabel.getText()+"[AUTO]");
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		JMenuItem src = (JMenuItem)e.getSource();
		for(int i=0;i<menuStr.length;i++) {
			if(src.equals(menuItem[i])) {
				// The menu position is the command argument, from "AT0" for AMP ON up to "AT4" for
				// AUTO.
				Defines.remainSCom = arl.writeCom("AT"+i);
				break;
			}
		}
	}
	class PopupListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			switch (e.getButton()) {
			case MouseEvent.BUTTON1:
				popup.show(e.getComponent(),e.getX(),e.getY());
				break;
			default:
			}
		}
	}
}
