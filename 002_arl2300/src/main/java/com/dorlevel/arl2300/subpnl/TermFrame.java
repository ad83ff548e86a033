/*
 * A window that shows receiver output in a text area and sends commands typed by the user.
 * writeTerm drops lines that begin with certain prefixes and shows the rest. sendCom sends the
 * field text through writeCom, passes it through the same filter, then clears the field. openFrame
 * places the window next to the main one or hides it, and closing the window unchecks the owning
 * panel.
 */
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

    private ARL2300 arl;
    private CommPnl pnl;

    private LTextArea ta;
    private CommField cfield;
    private CommExecBtn cb;

    private Point frmPos;

    public TermFrame(CommPnl lpnl, ARL2300 larl) {

        super("Command Output");
        setResizable(false);

        arl = larl;
        pnl = lpnl;

        setLayout(new BorderLayout());

        ta = new LTextArea(15,40);

	JPanel toppnl = new JPanel();
	toppnl.setLayout(new FlowLayout());
        cfield = new CommField(this,12);
        cb = new CommExecBtn(this);
	toppnl.add(cfield);
	toppnl.add(cb);

	add(ta,BorderLayout.NORTH);
	add(toppnl,BorderLayout.CENTER);

	pack();
    }

    public void writeTerm(String str) {
        // Dropped prefixes include VA to VE, FD, FP, "?", "SD PST ", LM, AG, AT, AN, HQ, ST, IF, a
        // leading space, SR, MR, MS and SM. A typed command starting with any of these is not
        // echoed either.
        if(    str.matches("^V[ABCDE].*")
            || str.matches("^F[DP].*")
            || (str.indexOf("?")==0)
            || (str.indexOf("SD PST ")==0)
            || str.matches("^LM.*")
            || str.matches("^A[GTN].*")
            || str.matches("^HQ.*")
            || str.matches("^ST.*")
            || str.matches("^IF.*")
            || (str.indexOf(" ")==0)
            || str.matches("^((SR)|(MR)|(MS)|(SM)).*")
        ) return;
	ta.recvmsg(str);
    }

    void sendCom() {
        String str = cfield.getText();
        if(str.length()>0) {
            Defines.remainSCom = arl.writeCom(str);
            writeTerm(str);
        }
	// The field is cleared even when it was empty.
	cfield.setText("");
    }

    void openFrame(boolean stat) {
        if(stat) {
	  frmPos = new Point(arl.getWindowEast(), arl.getWindowNorth());
	  setLocation(frmPos);
          setVisible(true);
	} else {
	  frmPos = getLocation();
          setVisible(false);
	}
    }

    protected void processEvent(AWTEvent ev) {
        // Only the closing event is acted on here: it hides the window and unchecks the panel.
        if(ev.getID()==WindowEvent.WINDOW_CLOSING) {
            setVisible(false);
            pnl.uncheck();
        }
    }
}
