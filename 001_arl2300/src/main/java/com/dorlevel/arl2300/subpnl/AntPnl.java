/*
 * Shows the current antenna as a clickable label and lets the user pick another antenna from a
 * popup. Each incoming message that matches a pattern in Defines.rxPat is split on whitespace, and
 * the first ANxy token is parsed into the label. A menu choice sends "AN" plus the item index
 * through arl.writeCom. The popup opens only while beEnable(true) has attached the mouse listener,
 * and rcvcom trims the list for an AR2300.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.RcvCom;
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

//
// Antenna selection (ANxx)
//
@SuppressWarnings("serial")
public class AntPnl extends JPanel implements ActionListener,RcvMsg,RcvCom {
	private ARL2300 arl;
	private JLabel antLabel;
	private boolean autoAnt=false;
	JPopupMenu popup;
	private JMenuItem[] menuItem=new JMenuItem[Defines.antlist.length];
	private MouseListener popLsn;
	private String prevAnt="";

	public AntPnl(ARL2300 larl) {
		arl = larl;
		antLabel = new JLabel("ANT");
		antLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
		add(antLabel);
		popup = new JPopupMenu();
		for (int i=0; i<Defines.antlist.length;i++) {
			menuItem[i] = new JMenuItem(Defines.antlist[i]);
			menuItem[i].addActionListener(this);
			popup.add(menuItem[i]);
		}
		popLsn = new PopupListener();
		setToolTipText("Click to Antenna select.");
		intcom.add(this);
	}
	public void recvmsg(String str) {
		Matcher mat;
		for (int i=0; i<Defines.rxPat.length; i++) {
			mat = Defines.rxPat[i].matcher(str);
			if (mat.lookingAt()) {
				String[] stt = str.split("\\s");
				for (int j=0; j<stt.length; j++)
					if (stt[j].matches("^AN[01234][1234]")) {
						parseAnt(stt[j]);
						break;
					}
			}
		}
	}
	public void beEnable(boolean stat) {
		antLabel.setEnabled(stat);
		if (stat)
			addMouseListener(popLsn);
		else
			removeMouseListener(popLsn);
	}
	void parseAnt(String ss) {
		// ss ANxx
		String curAnt = ss.substring(2, 4);
		// prevAnt starts empty, so the first token always updates the label.
		if (prevAnt.equals(curAnt))		// no change
			return;
		prevAnt = ss.substring(2, 4);
		// A leading 0 marks programmed selection: AN02 shows "ANT2[PRG]", while AN31 shows "ANT1".
		if ((ss.charAt(2) == '0'))
			autoAnt = true;
		else
			autoAnt = false;
		antLabel.setText("ANT" + ss.charAt(3));
		if (autoAnt)
			antLabel.setText(antLabel.getText()+"[PRG]");
	}

	public void actionPerformed(ActionEvent e) {
		JMenuItem src = (JMenuItem) e.getSource();
		for (int i=0;i<Defines.antlist.length;i++) {
			if (src.equals(menuItem[i])) {
				// The index follows Defines.antlist order, so the first item sends AN0. The
				// writeCom result is kept in Defines.remainSCom.
				Defines.remainSCom=arl.writeCom("AN" + i);
				break;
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
	@Override
	public void rcvcom(String com1) {
		if ((com1.indexOf("AntPnl")==0) && (com1.indexOf("AR2300")>0)) {
			// Removes the last two items, last index first, so the second index is the new last
			// item. Once three or fewer items remain, later calls leave the popup alone.
			if (popup.getComponentCount()>3) {
				popup.remove(Defines.antlist.length-1);
				popup.remove(Defines.antlist.length-2);
			}
		}
	}
}
