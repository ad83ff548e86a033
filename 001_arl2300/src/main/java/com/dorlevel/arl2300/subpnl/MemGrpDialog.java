/*
 * Modal dialog that edits one scan group on the receiver: group number, delay, pause and which of
 * the 40 banks (00-39) are linked. Set builds one MG command from the controls and sends it
 * through arl.writeCom. Replies matching one of two MG reply patterns fill the controls back in
 * through recvmsg and parserMemGrp. The is5001D flag is switched by rcvcom messages received
 * through Defines.intcom, and it picks the reply layout, whether ML is sent, and whether group 00
 * locks the bank boxes. firstContacted lets only the first reply after opening set the group
 * choice.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.LCheckBox;
import com.dorlevel.arl2300.local.LxSpinner;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

//////////////// 検索グループパネル ///////////////////
public class MemGrpDialog extends JDialog implements RcvMsg, RcvCom
{
	ARL2300 arl;
	boolean firstContacted = false;
	boolean is5001D = false;
	/**
	 * Lets the anonymous button classes reach the dialog, since this inside them refers to the
	 * button.
	 */
	JDialog self;

	MGrpChoice grpchoice;

	// Buttons
	private LButton setBtn = new LButton("Set", "com/dorlevel/arl2300/img/enter.png"){
		public void clicked(ActionEvent ev){
			StringBuilder bnklnk = new StringBuilder("");
			// Delay 2.0 formats as "2.0"; deleting index 1 below drops the separator, so DL20 is
			// sent.
			StringBuilder dl = new StringBuilder(String.format("%.1f", delay.getValue()));
			StringBuilder mls = new StringBuilder("");
			// check Bank link
			for (int i = 0; i < banks.length; i++) {
				if (banks[i].isSelected()) {
					// Each linked bank adds its two-digit index, e.g. banks 0 and 3 give BK0003.
					bnklnk.append(String.format("%02d", i));
				}
			}

			if (is5001D) { // AOR_5001D
				if (bnklnk.length() > 0) {
					// mls starts empty, so replace clamps its end to 0 and just writes "ML1 " or
					// "ML0 "; the delete in the other branch leaves it empty.
					mls.replace(0, 4, "ML1 ");
				} else {
					mls.replace(0, 4, "ML0 ");
				}
			} else { // AOR_22XX,AR8200D
				mls.delete(0, 4);
			}
			dl.deleteCharAt(1);
			// Example, non-5001D, group 01, delay 2.0, pause 5, banks 0 and 3: MG01 DL20 FR05
			// BK0003; on the 5001D "ML1 " comes before BK. The writeCom result is kept in
			// Defines.remainSCom, which OffsetDial checks against Defines.SCOMLIM before sending.
			Defines.remainSCom = arl.writeCom("MG"+grpchoice.getSelectedItem()+" "+
					"DL"+dl+" "+
					"FR"+String.format("%02d",pause.getValue())+" "+
					mls+"BK"+bnklnk);
		}
	};
	private LButton closeBtn = new LButton("Close", "com/dorlevel/arl2300/img/exit.png"){
		public void clicked(ActionEvent ev){
			// Resetting lets the first reply after reopening reselect the group shown in
			// grpchoice.
			firstContacted = false;
			self.setVisible(false);
		}
	};

	// Checkbox
	private LCheckBox bLinkOnOff = new LCheckBox("Link ON"){
		public void checked() {
			// Sends link on or off at once, separately from Set; the box is shown only in 5001D
			// mode.
			Defines.remainSCom = arl.writeCom("ML1");
		}
		public void unchecked() {
			Defines.remainSCom = arl.writeCom("ML0");
		}
	};

	// Spinners
	LxSpinner pause;
	LxSpinner delay;

	// Bank link checkboxes (00-39)
	JCheckBox[] banks = new JCheckBox[40];

	/**
	 * Both patterns need a trailing space after the BK digits and are applied with lookingAt, so
	 * they match only at the start. In mgRegex23 BK is group 4; in mgRegex5k ML is group 4 and BK
	 * is group 5, and the XB, XA and XM fields must be present but are not captured.
	 */
	private final Pattern
		mgRegex23 = Pattern.compile("^MG([0-1]\\d) DL(\\d{2}) FR([0-6]\\d) BK(\\d*) "),// AOR_22XX,AR8200D
		mgRegex5k = Pattern.compile(
				"^MG([0-1]\\d)"				+ // group 1:MG
				" DL(\\d{2})"				+ // group 2:DL
				" XB\\d{3} XA\\d{3} FR([0-6]\\d)"	+ // group 3:FR
				" XM[0-9F]{2} ML(\\d)"		+ // group 4:ML
				" BK(\\d*) ");				  // group 5:BK
	

	//----------------------
	public MemGrpDialog(MemrPnl lmemr, ARL2300 larl){
		super(lmemr, "Scan Group", true);
		arl = larl;
		pause = new LxSpinner(0, 0, 60, 1, arl);
		delay = new LxSpinner(2.0, 0.1, 9.9, 0.1, arl);
		self = this;
		setSize(500, 250);
		setResizable(false);

		setLocation(lmemr.getX()+50, lmemr.getY()+50);
		setLayout(new BorderLayout());

		JPanel npnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		btnPnl.setBorder(new TitledBorder("Scan group settings"));
		btnPnl.add(new JLabel("Group No."));
		grpchoice = new MGrpChoice(this);
		btnPnl.add(grpchoice);
		btnPnl.add(setBtn);
		btnPnl.add(closeBtn);
		bLinkOnOff.setVisible(false);
		btnPnl.add(bLinkOnOff);
		npnl.add(btnPnl);
		add(npnl, BorderLayout.NORTH);

		JPanel cpnl = new JPanel();
		cpnl.setBorder(new TitledBorder("Bank link"));
		cpnl.setLayout(new GridLayout(4, 10));
		for (int i = 0; i < banks.length; i++) {
			String bk = String.format("%02d", i);
			banks[i] = new JCheckBox(bk);
			cpnl.add(banks[i]);
		}
		add(cpnl, BorderLayout.CENTER);

		JPanel spnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		spnl.add(new JLabel("Pause[sec]"));
		spnl.add(pause);
		spnl.add(new JLabel("Delay[sec]"));
		spnl.add(delay);
		add(spnl, BorderLayout.SOUTH);

		// Registers for rcvcom, which sets the model flag and the Link box visibility.
		Defines.intcom.add(this);
	}

	/**
	 * Reads the string two digits at a time and ticks each bank; an odd trailing digit is ignored
	 * and empty input does nothing. It never clears boxes, so groupNumChange clears them first.
	 */
	private void bankLinkParser(String str) {
		int len = str.length();
		if (len >= 2) {
			int num;
			len /= 2;
			for (int i = 0; i < len; i ++) {
				num = Integer.parseInt(str.substring(2*i, 2*(i+1)));
				banks[num].setSelected(true);
			}
		}
	}

	//----------------------
	void groupNumChange(String gNum){
		for (int i = 0; i < banks.length; i++) {
			banks[i].setSelected(false);
		}
		if(!is5001D){
			for (int i = 0; i < banks.length; i++) {
				// Group 00 keeps its bank boxes disabled on non-5001D models.
				if(gNum.equals("00")){
					banks[i].setEnabled(false);
				}
				else{
					banks[i].setEnabled(true);
				}
			}
			// Non-5001D models get "MG<n> !", then after a 50 ms pause a bare MG; the 5001D gets
			// MG<n> alone. An interrupt during the sleep is ignored.
			Defines.remainSCom = arl.writeCom("MG"+gNum+" !");
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException ex) {
			}
			Defines.remainSCom = arl.writeCom("MG");
		}
		else{
			Defines.remainSCom = arl.writeCom("MG"+gNum);
		}
	}

	private void parserMemGrp(Matcher rxMat){
		if(!firstContacted){
			grpchoice.select(rxMat.group(1));
			if(!is5001D && (rxMat.group(1)).equals("00")){
				for (int i = 0; i < banks.length; i++) {
					banks[i].setEnabled(false);
				}
			}
			firstContacted = true;
		}
		// The two DL digits become a decimal: "20" gives 2.0 and "05" gives 0.5.
		delay.setValue(Double.parseDouble(rxMat.group(2).charAt(0)+"."+rxMat.group(2).charAt(1)));
		pause.setValue(Integer.parseInt(rxMat.group(3)));
		// The branch follows is5001D, not the pattern that matched, because ML and BK sit at
		// different group numbers in the two patterns.
		if (is5001D) {			// is AOR_5001D
			if((rxMat.group(4)).equals("1")){
				bLinkOnOff.setSelected(true);
			}
			else{
				bLinkOnOff.setSelected(false);
			}
			bankLinkParser(rxMat.group(5));
		}
		else{			// is not AOR_5001D
			bankLinkParser(rxMat.group(4));
		}
	}

	//****************************** implements RcvMsg ******************************
	public void recvmsg(String str){
		// No message can match both patterns, since after DL one needs FR and the other needs XB,
		// so at most one parse runs.
		Matcher rxMat = mgRegex23.matcher(str);
		if(rxMat.lookingAt()){
			parserMemGrp(rxMat);
		}
		rxMat = mgRegex5k.matcher(str);
		if(rxMat.lookingAt()){
			parserMemGrp(rxMat);
		}
	}

	//****************************** implements RcvMsg ******************************
	public void beEnable(boolean stat){
	}

	//****************************** implements RcvCom ******************************
	public void rcvcom(String com){
		if (com.compareTo("MemSrchGrpDialog:AddressPnl:isAR2300") == 0){
			bLinkOnOff.setVisible(false);
			is5001D = false;
		}
		else if (com.compareTo("MemSrchGrpDialog:AddressPnl:isAR5001D") == 0){
			bLinkOnOff.setVisible(true);
			is5001D = true;
		}
	}
}
