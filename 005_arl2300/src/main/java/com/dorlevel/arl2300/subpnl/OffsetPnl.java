/*
 * A dialog that shows and sets the receiver's offset. Opening it while it is hidden sends a WF
 * query. recvmsg puts the WF reply into the label and the dial, and takes the dial step from ST
 * tokens in other messages. Closing the window reports to intcom and only hides the dialog.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

// the Offset dialog: shows the receiver's offset (WF) and changes it with the dial
public class OffsetPnl extends JDialog implements RcvCom, RcvMsg {
	private ARL2300 arl;
	private JLabel ofstLbl;
	private OffsetDial dial;
	/**
	 * Group 1 holds the sign and group 2 the decimal digits; lookingAt lets other text follow the
	 * number.
	 */
	private Pattern wfPat = Pattern.compile("^WF([+-])(\\d+\\.\\d+)");

	public OffsetPnl(ARL2300 larl) {
		super();
		arl = larl;
		setTitle("Offset - ARL2300");
		setLayout(new FlowLayout());
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		ofstLbl = new JLabel("+0.000000");
		ofstLbl.setFont(new Font("SanSerif", Font.BOLD, 24));
		dial = new OffsetDial(arl);
		dial.setToolTipText("mouse wheel");
		add(new JLabel("Offset"));
		add(ofstLbl);
		add(new JLabel("MHz"));
		add(dial);
		pack();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				intcom.sendcom("TitlePnl:OffsetPnl:WClosed");
				beEnable(false);
			}
		});
	}

	public void rcvcom(String com) {
	}

	public void recvmsg(String str) {
		Matcher mat = wfPat.matcher(str.trim());
		// A reply such as WF+0.012500 shows +0.012500 and sets the dial to 0.0125 with sign '+'.
		// The return skips the step scan for that message.
		if (mat.lookingAt()) {
			ofstLbl.setText(mat.group(1) + mat.group(2));
			dial.setFreq(Double.parseDouble(mat.group(2)), mat.group(1).charAt(0));
			return;
		}
		StringTokenizer st = new StringTokenizer(str);
		while (st.hasMoreTokens()) {
			String sts = st.nextToken();
			// Every token is tested against every entry, so the last ST prefix that matches sets
			// the step.
			for (int i = 0; i < Defines.steplistV.length; i++) {
				if (sts.startsWith("ST" + Defines.steplistV[i])) {
					dial.setStep(Defines.steplist[i]);
				}
			}
		}
	}

	public void beEnable(boolean stat) {
		if (stat && !isVisible()) {
			Defines.remainSCom = arl.writeCom("WF");
		}
		setVisible(stat);
	}
}
