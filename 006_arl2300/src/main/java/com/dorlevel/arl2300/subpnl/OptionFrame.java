/*
 * A fixed-size window of receiver option controls laid out on a 7-by-5 grid. Each control is kept
 * in lsetup and also in either optrcv or crdrcv. openFrame(true) places the window beside the main
 * one and calls setup with each control's command prefix. openFrame(false) saves the position,
 * calls sitdown on every control and disables the two labels. Closing the window through the title
 * bar asks CommPnl to uncheck its option box.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.local.LxCheckBox;
import com.dorlevel.arl2300.local.LxSetup;
import com.dorlevel.arl2300.local.LxSlider;
import com.dorlevel.arl2300.local.LxSpinner;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.AWTEvent;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OptionFrame extends JFrame implements RcvMsg {
	// definitions
	private ARL2300 arl;
	private CommPnl pnl;
	private Point frmPos;
	// option
	private LxCheckBox nl;
	private LxCheckBox afc;
	private LxCheckBox vi;
	private CtcssOnOffCheck ctc;
	CtcssSrchCheck cts;
	LxSpinner delay;
	private DelayHoldCheck delayHoldChk;
	private LxSpinner free;
	LxSpinner ctcss;
	private LxSlider vis;
	private LxSlider tone;
	JLabel tonelbl;
	JLabel ctcflbl;
	// vectors
	private Vector<RcvMsg> optrcv = new Vector<RcvMsg>();
	private Vector<RcvMsg> crdrcv = new Vector<RcvMsg>();
	/**
	 * Every control that gets setup when the window opens and sitdown when it closes.
	 */
	private Vector<LxSetup> lsetup = new Vector<LxSetup>();

	// constructor
	public OptionFrame(CommPnl lpnl, ARL2300 larl) {
		super("Option");
		setResizable(false); // cannot resize
		
		GridBagLayout layout;
		GridBagConstraints gbc;
		JPanel a_pnl;
		JPanel fPNL = new JPanel();
		add(fPNL);
		setSize(300,250);

		arl = larl;
		pnl = lpnl;
		layout = new GridBagLayout();
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;

		// all processes
		a_pnl = new JPanel();
		initGridBagLayout(layout, a_pnl, 7, 5);
		// NOISE LIMIT
		nl = new LxCheckBox("NoiseLimit", larl, true);
		// AFC
		afc = new LxCheckBox("AFC", larl, true);
		// put
		putGridBagLayout(a_pnl, layout, gbc, nl, 0, 0, 2, 1);
		// Arguments after the component are row, column, width and height; afc sits in row 0 and
		// spans columns 3 and 4.
		putGridBagLayout(a_pnl, layout, gbc, afc, 0, 3, 2, 1);
		optrcv.add(nl);
		optrcv.add(afc);
		lsetup.add(nl);
		lsetup.add(afc);
		// DELAY SETTING
		delay = new LxSpinner(2.0, 0.0, 9.9, 0.1, larl);
		putGridBagLayout(a_pnl, layout, gbc, new JLabel("DelayTime[sec]"), 1, 0, 2, 1);
		putGridBagLayout(a_pnl, layout, gbc, delay, 1, 2, 2, 1);
		delayHoldChk = new DelayHoldCheck(this, larl);
		putGridBagLayout(a_pnl, layout, gbc, delayHoldChk, 1, 4, 1, 1);
		optrcv.add(delay);
		lsetup.add(delay);
		optrcv.add(delayHoldChk);
		lsetup.add(delayHoldChk);
		// FREE TIME SETTING
		free = new LxSpinner(0, 0, 60, 1, larl);
		putGridBagLayout(a_pnl, layout, gbc, new JLabel("FreeTime[sec]"), 2, 0, 2, 1);
		putGridBagLayout(a_pnl, layout, gbc, free, 2, 2, 2, 1);
		optrcv.add(free);
		lsetup.add(free);
		// VOICE INVERT
		vi = new LxCheckBox("Vo.Inv.", larl);
		putGridBagLayout(a_pnl, layout, gbc, vi, 3, 0, 1, 1);
		vis = new LxSlider(156, larl);
		putGridBagLayout(a_pnl, layout, gbc, vis, 3, 1, 4, 1);
		crdrcv.add(vi);
		lsetup.add(vi);
		crdrcv.add(vis);
		lsetup.add(vis);
		// TONE
		tonelbl = new JLabel("Tone");
		// Starts disabled; recvmsg enables it on a message beginning with "LS", and closing the
		// window disables it again.
		tonelbl.setEnabled(false);
		putGridBagLayout(a_pnl, layout, gbc, tonelbl, 4, 0, 1, 1);
		tone = new LxSlider(255, larl);
		putGridBagLayout(a_pnl, layout, gbc, tone, 4, 1, 4, 1);
		crdrcv.add(tone);
		lsetup.add(tone);
		// CTCSS
		ctc = new CtcssOnOffCheck(this, larl);
		cts = new CtcssSrchCheck(this, larl);
		putGridBagLayout(a_pnl, layout, gbc, ctc, 5, 0, 2, 1);
		putGridBagLayout(a_pnl, layout, gbc, cts, 5, 2, 2, 1);
		crdrcv.add(ctc);
		crdrcv.add(cts);
		lsetup.add(ctc);
		lsetup.add(cts);
		// CTCSS DETAILED SETTING
		ctcflbl = new JLabel("CTCSS freq. No.");
		ctcflbl.setEnabled(false);
		ctcss = new LxSpinner(6, 6, 37, 1, larl);
		putGridBagLayout(a_pnl, layout, gbc, ctcflbl, 6, 0, 2, 1);
		putGridBagLayout(a_pnl, layout, gbc, ctcss, 6, 2, 2, 1);
		crdrcv.add(ctcss);
		lsetup.add(ctcss);
		fPNL.add(a_pnl);

	}

	// methods
	private static void initGridBagLayout(GridBagLayout layout, JPanel lpnl,
			int rows, int cols) {
		// Every column gets weight 1.0 and minimum width 40, and every row weight 1.0 and minimum
		// height 20, so extra space is shared evenly.
		layout.columnWeights = new double[cols];
		layout.columnWidths = new int[cols];
		for (int i = 0; i < cols; i++) {
			layout.columnWeights[i] = 1.0D;
			layout.columnWidths[i] = 40;
		}
		layout.rowWeights = new double[rows];
		layout.rowHeights = new int[rows];
		for (int i = 0; i < rows; i++) {
			layout.rowWeights[i] = 1.0D;
			layout.rowHeights[i] = 20;
		}
		lpnl.setLayout(layout);
	}

	private static void putGridBagLayout(JPanel lpnl, GridBagLayout layout,
			GridBagConstraints gbc, JComponent comp, int row, int col,
			int width, int height) {
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		// setConstraints stores a copy, so reusing one gbc object across calls does not disturb
		// components placed earlier.
		layout.setConstraints(comp, gbc);
		lpnl.add(comp);
	}

	// set or unset
	void openFrame(boolean stat) {
		setVisible(stat);
		if (!stat) {
			frmPos = getLocation();
			for(LxSetup itr : lsetup)
				itr.sitdown();
			tonelbl.setEnabled(false);
			ctcflbl.setEnabled(false);
		} else {
			// Opens flush against the main window's right edge, top aligned: a main window at
			// x=100 with width 500 puts this window at x=600.
			frmPos = new Point(arl.getX() + arl.getWidth(), arl.getY());
			setLocation(frmPos);
			nl.setup("NL");
			afc.setup("AF");
			delay.setup("DD", 2, 5);
			// delay and delayHoldChk both use the "DD" prefix and differ only in the last number;
			// the three CTCSS controls below share "CN".
			delayHoldChk.setup("DD", 2, 4);
			free.setup("DP", 2, 4);
			vi.setup("SI");
			vis.setup("SC", 2, 5);
			tone.setup("LS", 3, 6);
			ctc.setup("CN");
			cts.setup("CN");
			ctcss.setup("CN");
		}
	}

	@Override
	protected void processEvent(AWTEvent ev) {
		if (ev.getID() == WindowEvent.WINDOW_CLOSING) {
			// CommPnl is told first so its checkbox matches; super.processEvent then runs the
			// normal close handling.
			pnl.optionUncheck();
		}
		super.processEvent(ev);
	}

	// RcvMsg
	@Override
	public void recvmsg(String str) {
		// Each message goes to every control in both lists, in insertion order, before the "LS"
		// check.
		for (RcvMsg itr : optrcv)
			itr.recvmsg(str);
		for (RcvMsg itr : crdrcv)
			itr.recvmsg(str);
		// additional reception
		if (str.indexOf("LS") == 0)
			tonelbl.setEnabled(true);
	}

	// RcvMsg
	@Override
	public void beEnable(boolean stat) {
		for (RcvMsg itr : crdrcv)
			itr.beEnable(stat);
	}

}
