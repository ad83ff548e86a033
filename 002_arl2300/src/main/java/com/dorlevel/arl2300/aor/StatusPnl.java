/*
 * Builds a status bar with a left status text, a centre status text and, on the right, an option
 * button and an "Audio/UDP Config" label. The label opens a popup of buffer times and UDP lengths,
 * which actionPerformed passes to UDPclient. The label stays disabled until an rcvcom command of
 * the form "StatusPnl:...:MuteEnable" arrives. Received messages are forwarded to the option
 * dialog, and the write methods replace or append status text.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.UDPclient;
import com.dorlevel.arl2300.subpnl.OptionDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

class StatusPnl extends JPanel 
	implements ActionListener, RcvMsg, RcvCom {
	/**
	 * Order matters: makePopupMenu fills confItem[0] with btim entries and confItem[1] with udpl
	 * entries.
	 */
	final String[] confMenu = {"Audio Delay time[sec]", "UDP length"};
	private final String[] udpl = {"AUTO","200", "400", "600", "800", "1000", "1200", "1400", "1600", "1800", "2000"};
	private final String[] btim = {"2", "3", "4", "5", "6", "8", "10"};

	private ARL2300 arl;
	private StatusField status;
	private StatusField recStatus;
	JPopupMenu confPopup;
	private JMenu[] confItem = new JMenu[confMenu.length];
	private JMenuItem[] udplen = new JMenuItem[udpl.length];
	private JMenuItem[] buftim = new JMenuItem[btim.length];
	OptionDialog optDlg;
	private JLabel udpCtrlLbl;
	private MouseAdapter madpt;
	
	private LButton optBtn = new LButton("Receiver options", 
			"com/dorlevel/arl2300/img/conf.png"){
		// Opens the receiver option dialog created in the constructor.
		public void clicked(ActionEvent ev){
			optDlg.beEnable(true);
		}
	};
	
	public StatusPnl(ARL2300 larl){
		arl = larl;
	
		setLayout(new BorderLayout());
		JPanel left = new JPanel();
		left.setLayout(new FlowLayout(FlowLayout.LEFT));
		status = new StatusField(12);
		left.add(status);
		add(left, BorderLayout.WEST);
		JPanel center = new JPanel();
		center.setLayout(new FlowLayout(FlowLayout.CENTER));
		recStatus = new StatusField(12);
		center.add(recStatus);
		add(center, BorderLayout.CENTER);
		JPanel right = new JPanel();
		right.setLayout(new FlowLayout(FlowLayout.RIGHT));
		confPopup = new JPopupMenu();
		
		// Must run after confPopup exists, since each submenu is added to it.
		makePopupMenu();

		optDlg = new OptionDialog(arl);
		right.add(optBtn);
		right.add(new JLabel("    "));
		madpt = new MouseAdapter(){
			// A left click shows the popup at the click point; the other buttons do nothing.
			public void mouseClicked(MouseEvent e){
				switch(e.getButton()){
				case MouseEvent.BUTTON1:
					confPopup.show(e.getComponent(), e.getX(), e.getY());
					break;
				case MouseEvent.BUTTON2:
					break;
				case MouseEvent.BUTTON3:
					break;					
				}
			}
		};
		udpCtrlLbl = new JLabel("Audio/UDP Config");
		udpCtrlLbl.addMouseListener(madpt);
		// Starts disabled; rcvcom enables it and re-attaches madpt on a MuteEnable command.
		udpCtrlLbl.setEnabled(false);
		right.add(udpCtrlLbl);
		add(right, BorderLayout.EAST);
		
		intcom.add(this);
	}
	
	public void recvmsg(String str){
		optDlg.recvmsg(str);
	}
	
	public void beEnable(boolean stat){
		optBtn.setEnabled(stat);
	}
	
	public void rcvcom(String com){
		// Group 2 captures the text after "Mute", either Enable or Disable; the middle field is
		// matched but not used.
		Pattern comPat = Pattern.compile("^StatusPnl:([^:]+):Mute((Enable)|(Disable))");
		Matcher mat = comPat.matcher(com);
		if(mat.lookingAt()){
			if(mat.group(2).equals("Enable")){
				// Removing then adding keeps one listener registration when Enable arrives
				// repeatedly.
				udpCtrlLbl.setEnabled(true);
				udpCtrlLbl.removeMouseListener(madpt);	// added at start
				udpCtrlLbl.addMouseListener(madpt);
			} else if(mat.group(2).equals("Disable")){
				udpCtrlLbl.setEnabled(false);
				udpCtrlLbl.removeMouseListener(madpt);
			}
		}
	}
	
	void writeStat(String str){
		// Empty text is replaced by a single space rather than an empty string.
		if(str.length() == 0)
			status.setText(" ");
		else
			status.setText(str);
	}

	void writeAddStat(String str){
		// Appends to the current status text; an empty string changes nothing.
		if(str.length() == 0) return;
		String estr = status.getText();
		status.setText(estr + str);
	}

	void writeRecStat(String str){
		if(str.length() == 0)
			recStatus.setText(" ");
		else
			recStatus.setText(str);
	}

	private void makePopupMenu() {
		for(int i = 0 ; i < confMenu.length; i++){
			confItem[i] = new JMenu(confMenu[i]);
			confPopup.add(confItem[i]);

		}
		for(int i = 0; i < btim.length; i++){
			buftim[i] = new JMenuItem(btim[i]);
			confItem[0].add(buftim[i]);
			buftim[i].addActionListener(this);
		}
		for(int i = 0; i < udpl.length; i++){
			udplen[i] = new JMenuItem(udpl[i]);
			confItem[1].add(udplen[i]);
			udplen[i].addActionListener(this);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean found = false;
		
		// Finds the clicked item by comparing it with each menu entry. A UDP length, "AUTO"
		// included, goes to setAudioBufSize as text, while a buffer time goes to setStartTime as
		// whole seconds.
		JMenuItem src = (JMenuItem) e.getSource();
		for(int i = 0; i < udplen.length; i++)
			if(src.equals(udplen[i])){
				UDPclient.setAudioBufSize(udpl[i]);
				System.err.println("udplen="+udpl[i]);
				found = true;
				break;
			} 
		if(found) return;
		for(int i = 0; i < buftim.length; i++)
			if(src.equals(buftim[i])){
				UDPclient.setStartTime(Integer.parseInt(btim[i]));
				System.err.println("buftim="+btim[i]);
				found = true;
				break;
			}
		if(found) return;

	}
}
