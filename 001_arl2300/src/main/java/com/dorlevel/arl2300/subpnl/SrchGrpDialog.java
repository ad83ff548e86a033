/*
 * Modal dialog that reads a receiver search group's settings from receiver replies and writes them
 * back as one command. Choosing a group number calls groupNumChange, which clears the bank boxes
 * and queries the receiver. Replies come in through recvmsg, which matches one of two reply
 * formats and fills the delay, pause, auto-store, link and bank controls. The Set button builds an
 * "SG… DL… FR… AS… BK…" command from those controls. rcvcom picks the receiver variant
 * (isAR5001D), which sets the reply's group layout, whether the link checkbox shows and whether
 * group 00 disables the banks.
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

public class SrchGrpDialog extends JDialog implements RcvMsg, RcvCom{
	ARL2300 arl;
	/**
	 * Set by the first parsed reply, so only that reply selects the group in grpchoice. Close
	 * clears it, so the next reply after reopening selects the group again.
	 */
	boolean firstContacted = false;
	/**
	 * Chosen by rcvcom. When true, the reply carries an extra BQ group, so the bank digits are
	 * group 6 instead of 5.
	 */
	boolean isAR5001D = false;
	JDialog self;
	GrpChoice grpchoice;

	private	LButton setBtn = new LButton("Set",
			"com/dorlevel/arl2300/img/enter.png") {
		public void clicked(ActionEvent ev) {
			String bnklnk = "";
			// One decimal place, e.g. 2.0 gives "2.0". The delay spinner's 0.1–9.9 range keeps a
			// single integer digit, so deleting index 1 below removes exactly the point.
			StringBuilder dl = new StringBuilder(String.format("%.1f", delay.getValue()));
			StringBuilder as = new StringBuilder("0");
			// Each selected bank appends its two-digit index, so banks 3 and 12 give "0312". With
			// no selection, BK is sent empty.
			for (int i = 0; i < banks.length; i++) {
				if (banks[i].isSelected()) {
					bnklnk += String.format("%02d",i);
				}
			}
			// drop the decimal point: "2.0" -> "20"
			dl.deleteCharAt(1);
			if (autoStore.isSelected()) {
				as.setCharAt(0, '1');
			}
			// Example with group 05, delay 2.0, pause 5, auto-store on, banks 3 and 12: "SG05 DL20
			// FR05 AS1 BK0312". The writeCom result is kept in Defines.remainSCom.
			Defines.remainSCom = arl.writeCom("SG" + grpchoice.getSelectedItem() +
												" " + "DL" + dl +
												" " + "FR" + String.format("%02d", pause.getValue()) +
												" " + "AS" + as +
												" " + "BK" + bnklnk);
		}
	};

	private	LButton closeBtn = new LButton("Close",
		"com/dorlevel/arl2300/img/exit.png") {
		public void clicked(ActionEvent ev) {
			firstContacted = false;
			self.setVisible(false);
		}
	};
	/**
	 * Visible only in AR5001D mode (see rcvcom). Toggling sends BQ1 or BQ0 at once, not on Set.
	 */
	private LCheckBox bLinkOnOff = new LCheckBox("Link ON") {
		public void checked() {
			Defines.remainSCom = arl.writeCom("BQ1");
		}
		public void unchecked() {
			Defines.remainSCom = arl.writeCom("BQ0");
		}
	};

	LxSpinner pause;
	LxSpinner delay;
	JCheckBox autoStore = new JCheckBox("AutoStore");
	JCheckBox [] banks = new JCheckBox[40];

	/**
	 * Shorter reply form. Groups: group number, two delay digits, pause, auto-store flag, bank
	 * digits. The trailing space must be present for a match.
	 */
	private final Pattern sgRegex23 = Pattern.compile("^SG([0-1]\\d) DL(\\d{2}) FR([0-6]\\d) AS([01]) BK(\\d*) " );
	/**
	 * Longer reply with SB and SA fields that are not captured, and a BQ link flag as group 5,
	 * which moves the bank digits to group 6.
	 */
	private final Pattern sgRegex5k = Pattern.compile("^SG([0-1]\\d) DL(\\d{2}) SB\\d{3} SA\\d{3} FR([0-6]\\d) AS([01]) BQ(\\d) BK(\\d*) " );

	public SrchGrpDialog(SrchPnl lsrch, ARL2300 larl) {
		super(lsrch, "Search Group", true);
		arl = larl;
		pause = new LxSpinner(0, 0, 60, 1, arl);
		// Range 0.1–9.9 in 0.1 steps fits the two-digit DL field in both directions.
		delay = new LxSpinner(2.0, 0.1, 9.9, 0.1, arl);
		self = this;

		setSize(500, 250);
		setResizable(false);
		setLocation(lsrch.getX()+50, lsrch.getY()+50);
		setLayout(new BorderLayout());

		JPanel npnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		btnPnl.setBorder(new TitledBorder("Search group settings"));
		btnPnl.add(new JLabel("Group No."));

		grpchoice = new GrpChoice(this);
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
		spnl.add(autoStore);

		add(spnl, BorderLayout.SOUTH);

		intcom.add(this);
	}

	/**
	 * Reads the string as consecutive two-digit bank numbers and ticks each one, e.g. "0312" ticks
	 * banks 3 and 12. With fewer than two characters nothing changes. It never unticks a box;
	 * groupNumChange clears them before querying.
	 */
	private void bankLinkParser(String str) {
		int len = str.length();

		if (len >= 2) {
			len /= 2;
			for (int i = 0; i < len; i++) {
				int num = Integer.parseInt(str.substring(2 * i, 2 * (i + 1)));
				banks[num].setSelected(true);
			}
		} else {
			return;
		}
	}

	/**
	 * Clears every bank box, then asks the receiver for the chosen group; the answer returns
	 * through recvmsg.
	 */
	void groupNumChange(String gNum) {
		for (int i = 0; i < banks.length; i++) {
			banks[i].setSelected(false);
		}

		// In non-AR5001D mode, group 00 gets its bank boxes disabled. The request goes out as
		// "SG<n> !", then after a 50 ms pause a bare "SG".
		if (!isAR5001D) {
			for (int i = 0; i < banks.length; i++) {
				if (gNum.equals("00")) {
					banks[i].setEnabled(false);
				} else {
					banks[i].setEnabled(true);
				}
			}
			Defines.remainSCom = arl.writeCom("SG" + gNum + " !");

			try {
				Thread.sleep(50);
			} catch (InterruptedException ie) {

			}

			Defines.remainSCom = arl.writeCom("SG");
		} else {
			// In AR5001D mode the group number is sent directly with SG.
			Defines.remainSCom = arl.writeCom("SG" + gNum);
		}
	}

	/**
	 * Fills the controls from a matched reply. The link flag and bank indexes depend on isAR5001D.
	 */
	private void parserSrchGrp(Matcher rxMat) {
		if (!firstContacted) {
			grpchoice.select(rxMat.group(1));
			if (!isAR5001D && rxMat.group(1).equals("00")) {
				for (int i = 0; i < banks.length; i++) {
					banks[i].setEnabled(false);
				}
			}
			firstContacted = true;
		}
		// The DL digits become a decimal delay, e.g. "25" gives 2.5, reversing the point removal
		// done by Set.
		delay.setValue(Double.parseDouble(rxMat.group(2).charAt(0) + "." + rxMat.group(2).charAt(1)));
		pause.setValue(Integer.parseInt(rxMat.group(3)));
		if (rxMat.group(4).equals("1")) {
			autoStore.setSelected(true);
		} else {
			autoStore.setSelected(false);
		}
		if (isAR5001D) {
			if (rxMat.group(5).equals("1")) {
				bLinkOnOff.setSelected(true);
			} else {
				bLinkOnOff.setSelected(false);
			}
			bankLinkParser(rxMat.group(6));
		} else {
			bankLinkParser(rxMat.group(5));
		}
	}

	/**
	 * The two patterns differ right after the DL field, so a reply matches at most one of them;
	 * lookingAt anchors each at the start.
	 */
	public void recvmsg(String str) {
		Matcher rxMat = sgRegex23.matcher(str);
		if (rxMat.lookingAt()) {
			parserSrchGrp(rxMat);
		}
		rxMat = sgRegex5k.matcher(str);
		if (rxMat.lookingAt()) {
			parserSrchGrp(rxMat);
		}
	}

	public void beEnable(boolean stat) {
	}

	/**
	 * Only these two exact strings switch the variant and show or hide the link checkbox; any
	 * other string is ignored.
	 */
	public void rcvcom(String com1) {
		if (com1.compareTo("MemSrchGrpDialog:AddressPnl:isAR2300") == 0) {
			bLinkOnOff.setVisible(false);
			isAR5001D = false;
		} else if (com1.compareTo("MemSrchGrpDialog:AddressPnl:isAR5001D") == 0) {
			bLinkOnOff.setVisible(true);
			isAR5001D = true;
		}
	}
}
