/*
 * Antenna indicator panel that shows the receiver's current antenna and, once enabled, lets a left
 * click pop up a selection menu. Each menu item's index is sent as an "AN<i>" command. Incoming
 * lines that start with any Defines.rxPat pattern are scanned for an "AN<d><d>" token. In that
 * token the first digit 0 marks programmed selection, shown as "[PRG]", and the second digit is
 * the antenna number.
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
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class AntPnl extends JPanel implements ActionListener, RcvMsg {
	private ARL2300 arl;
	private JLabel antLabel;
	private boolean autoAnt;
	private final String[] menuStr = {"ANT-PRG","ANT1","ANT2","ANT3(AR5001D)","ANT4(AR5001D)"};
	private JMenuItem[] menuItem;
	private MouseListener popLsn;
	private String prevAnt;
	JPopupMenu popup;

	public AntPnl(ARL2300 larl) {
		autoAnt = false;
		menuItem = new JMenuItem[menuStr.length];
		prevAnt = "";

		this.arl = larl;
		antLabel = new JLabel("ANT");
		antLabel.setFont(new Font("SansSerif",Font.BOLD,16));
		this.add(antLabel);

		popup = new JPopupMenu();
		for(int i=0;i<menuStr.length;i++) {
			menuItem[i] = new JMenuItem(menuStr[i]);
			menuItem[i].addActionListener(this);
			popup.add(menuItem[i]);
		}
		// The listener is only created here; beEnable attaches or removes it, so the popup stays
		// inert until the panel is enabled.
		popLsn = new PopupListener();

		this.setToolTipText("Click to Antenna select.");
	}
	@Override
	public void recvmsg(String str) {
		// The token scan repeats for every pattern that matches. The prevAnt check in parseAnt
		// turns the repeated parses into no-ops.
		for(int i=0;i<Defines.rxPat.length;i++) {
			Matcher mat = Defines.rxPat[i].matcher(str);
			if( mat.lookingAt() ) {
				String[] stt = str.split("\\s");
				for(int j=0;j<stt.length;j++) {
					if(stt[j].matches("^AN[012][12]")) {
						parseAnt(stt[j]);
						break;
					}
				}
			}
		}
	}
	@Override
	public void beEnable(boolean stat) {
		antLabel.setEnabled(stat);
		if(stat)
			this.addMouseListener(popLsn);
		else
			this.removeMouseListener(popLsn);
	}

	void parseAnt(String ss) {
		// For "AN02", curAnt is "02", the first digit 0 sets automatic mode, and the label becomes
		// "ANT2[PRG]".
		String curAnt = ss.substring(2,4);
		// An unchanged antenna state returns early, leaving the label as it is.
		if(prevAnt.equals(curAnt)) return;
		prevAnt = ss.substring(2,4);
		if(ss.charAt(2)=='0')
			autoAnt = true;
		else
			autoAnt = false;
		antLabel.setText("ANT"+ss.charAt(3));
		if(autoAnt) {
			antLabel.setText(antLabel.getText()+"[PRG]");
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		JMenuItem src = (JMenuItem)e.getSource();
		for(int i=0;i<menuStr.length;i++) {
			if(src.equals(menuItem[i])) {
				// The menu position is the command argument, so ANT-PRG sends "AN0" and ANT1 sends
				// "AN1". The result of writeCom is kept in Defines.remainSCom.
				Defines.remainSCom = arl.writeCom("AN"+i);
				break;
			}
		}
	}
	/**
	 * Only the left button shows the popup, at the click position; other buttons do nothing.
	 */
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
