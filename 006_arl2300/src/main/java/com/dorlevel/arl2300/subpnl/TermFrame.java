package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LTextArea;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class TermFrame extends JFrame {
	// definitions
	private ARL2300 arl;
	private CommPnl pnl;
	private LTextArea ta;
	private CommField cfield;
	private CommExecBtn cb;
	private Point frmPos;

	// constructor
	public TermFrame(CommPnl lpnl, ARL2300 larl) {
		super("Command Output");
		setResizable(false); // cannot resize

		arl = larl;
		pnl = lpnl;
		setLayout(new BorderLayout());
		ta = new LTextArea(15, 40);

		// for input commands
		JPanel toppnl = new JPanel();
		toppnl.setLayout(new FlowLayout());
		cfield = new CommField(this, 12);
		cb = new CommExecBtn(this);
		toppnl.add(cfield);
		toppnl.add(cb);
		// put
		add(ta, BorderLayout.NORTH);
		add(toppnl, BorderLayout.CENTER);
		pack();
	}

	// writing a terminal area
	public void writeTerm(String str) {
		// Replies matching these patterns are dropped so only other responses reach the text area.
		if (str.matches("^V[ABCDE].*")) // ignore VA to VE
			return;
		if (str.indexOf("?") == 0) // ignore ERROR
			return;
		if (str.matches("^LM.*")) // ignore LM
			return;
		if (str.matches("^A[GTN].*")) // ignore AG, AN and AT
			return;
		if (str.matches("^ST.*")) // ignore ST
			return;
		if (str.indexOf(" ") == 0) // ignore leading space
			return;
		if (str.matches("^((SR)|(MR)|(MS)|(SM)).*"))
			return;

		ta.recvmsg(str);
	}

	// send command when click a SEND button
	void sendCom() {
		String str = cfield.getText();
		if (str.length() > 0) {
			Defines.remainSCom = arl.writeCom(str);
			// The typed command goes through the same filter, so e.g. a typed VA is not echoed.
			writeTerm(str); // for terminal on
		}
		// The field is cleared even when nothing was sent.
		cfield.setText("");
	}

	// set or unset
	void openFrame(boolean stat) {
		if (stat) {
			// Opens at the main window's east and north edges.
			frmPos = new Point(arl.getWindowEast(), arl.getWindowNorth());
			setLocation(frmPos);
			setVisible(true);
		} else {
			frmPos = getLocation();
			setVisible(false);
		}
	}

	@Override
	protected void processEvent(AWTEvent ev) {
		// Closing the window unchecks the terminal box in CommPnl.
		if (ev.getID() == WindowEvent.WINDOW_CLOSING) {
			pnl.termUncheck();
		}
	}
}
