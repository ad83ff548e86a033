/*
 * A modal dialog for search group settings. recvmsg accepts "SG" lines in two layouts; the longer
 * one adds SB, SA and BQ fields and sets isAR5001D. Either layout fills the delay and pause
 * spinners, AutoStore and 40 bank checkboxes. Set sends the form back as a single "SG.. DL.. FR..
 * AS. BK.." command. Choosing a group clears the banks and asks for that group's settings.
 * firstContacted lets only the first reply after opening move the group choice; Close resets it.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.LxSpinner;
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

public class SrchGrpDialog extends JDialog implements RcvMsg {

    ARL2300 arl;
    boolean firstContacted;
    boolean isAR5001D;
    JDialog self;

    GrpChoice grpchoice;

    private LButton setBtn = new LButton("Set","com/dorlevel/arl2300/img/enter.png") {
        public void clicked(ActionEvent ev) {
            StringBuilder bnklnk = new StringBuilder("");
            // A delay of 2.0 formats as "2.0". Removing index 1 drops the point to give "20", the
            // two-digit DL form that the parser turns back into 2.0.
            StringBuilder dl = new StringBuilder(String.format("%.1f", delay.getValue()));
            StringBuilder as = new StringBuilder("0");

            for(int i=0;i<banks.length;i++) {
                // Each checked bank adds its two-digit index, so banks 3 and 12 give "0312".
                if(banks[i].isSelected()) bnklnk.append(String.format("%02d",i));
            }

            dl.deleteCharAt(1);

            if(autoStore.isSelected()) {
                as.setCharAt(0,'1');
            }

            Defines.remainSCom = arl.writeCom("SG" + grpchoice.getSelectedItem() + " " +
                "DL" + dl + " " +
                "FR" + String.format("%02d",pause.getValue()) + " " +
                "AS" + as + " " +
                "BK" + bnklnk);
        }
    };
    private LButton closeBtn = new LButton("Close","com/dorlevel/arl2300/img/exit.png") {
        public void clicked(ActionEvent ev) {
            firstContacted = false;
            self.setVisible(false);
        }
    };

    LxSpinner pause;
    LxSpinner delay;
    JCheckBox autoStore = new JCheckBox("AutoStore");
    JCheckBox[] banks = new JCheckBox[40];
 
    /**
     * Both patterns are applied with lookingAt, so they match from the start of the line and need
     * a trailing space. The groups are group number, delay digits, pause and AutoStore flag, then
     * the bank digits.
     */
    private final Pattern sgRegex23 = Pattern.compile("^SG([0-1]\\d) DL(\\d{2}) FR([0-6]\\d) AS([01]) BK(\\d*) ");
    private final Pattern sgRegex5k = Pattern.compile("^SG([0-1]\\d) DL(\\d{2}) SB\\d{3} SA\\d{3} FR([0-6]\\d) AS([01]) BQ\\d BK(\\d*) ");

    public SrchGrpDialog(SrchPnl lsrch,ARL2300 larl) {
        super(lsrch,"Search Group",true);
	arl = larl;
	pause = new LxSpinner(0,0,60,1,arl);
	delay = new LxSpinner(2.0,0.1,9.9,0.1,arl);
	firstContacted = false;
	isAR5001D = false;
	self = this;

	setSize(500,250);
	setResizable(false);
        setLocation(lsrch.getX() + 50, lsrch.getY() + 50);
        setLayout(new BorderLayout());

        JPanel npnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER,10,0));

	btnPnl.setBorder(new TitledBorder("Scan group settings"));
        btnPnl.add(new JLabel("Group No."));

        grpchoice = new GrpChoice(this);

        btnPnl.add(grpchoice);
        btnPnl.add(setBtn);
        btnPnl.add(closeBtn);

        npnl.add(btnPnl);

        add(npnl,BorderLayout.NORTH);

	JPanel cpnl = new JPanel();
	cpnl.setBorder(new TitledBorder("Bank link"));

        cpnl.setLayout(new GridLayout(4,10));
	for(int i=0;i<banks.length;i++) {
	    String bk = String.format("%02d",i);
	    banks[i] = new JCheckBox(bk);
	    cpnl.add(banks[i]);
	}

	add(cpnl,BorderLayout.CENTER);

        JPanel spnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
	spnl.add(new JLabel("Pause[sec]"));
	spnl.add(pause);
	spnl.add(new JLabel("Delay[sec]"));
	spnl.add(delay);
	spnl.add(autoStore);

	add(spnl,BorderLayout.SOUTH);
    }

    /**
     * Reads consecutive two-digit bank numbers; "0312" checks banks 3 and 12. An odd final digit
     * is dropped by the halving. It only checks boxes; groupNumChange is what unchecks them.
     */
    private void bankLinkParser(String str) {
        int len = str.length();
	if(len<2) return;
        len /= 2;

        for (int i=0;i<len;i++) {
            int num = Integer.parseInt(str.substring(2*i,2*(i+1)));
            banks[num].setSelected(true);
        }
    }

    void groupNumChange(String gNum) {
        for(int i=0;i<banks.length;i++) {
            banks[i].setSelected(false);
	    // Group "00" disables every bank checkbox.
	    if(gNum.equals("00")) {
                banks[i].setEnabled(false);
            } else {
                banks[i].setEnabled(true);
            }
        }
        // For the longer layout a plain "SG"+number is sent. Otherwise "SG"+number+" !" is sent,
        // then a plain "SG" after 50 ms.
        if(isAR5001D) {
            Defines.remainSCom = arl.writeCom("SG" + gNum);
        } else {
            Defines.remainSCom = arl.writeCom("SG" + gNum + " !");
            try { Thread.sleep(50); } catch(InterruptedException ex){ }
            Defines.remainSCom = arl.writeCom("SG");
        }
    }

    private void parserSrchGrp(Matcher rxMat) {
        if(!firstContacted) {
            grpchoice.select(rxMat.group(1));
            if(rxMat.group(1).equals("00")) {
                for(int i=0;i<banks.length;i++) {
                    banks[i].setEnabled(false);
                }
            }
            firstContacted = true;
        }
        // The two delay digits "20" become "2.0", which is 2.0 seconds.
        delay.setValue(Double.parseDouble("" + rxMat.group(2).charAt(0) + "." + rxMat.group(2).charAt(1) ));
        pause.setValue(Integer.parseInt(rxMat.group(3)));
        if(rxMat.group(4).equals("1")) {
            autoStore.setSelected(true);
        } else {
            autoStore.setSelected(false);
        }

        bankLinkParser(rxMat.group(5));
    }

    public void recvmsg(String str) {
        Matcher rxMat = sgRegex23.matcher(str);
        // Both layouts are tried on every line. The flag records which one last matched, and
        // groupNumChange uses it to choose its command form.
        if(rxMat.lookingAt()) {
            isAR5001D = false;
            parserSrchGrp(rxMat);
        }

        rxMat = sgRegex5k.matcher(str);
        if(rxMat.lookingAt()) {
            isAR5001D = true;
            parserSrchGrp(rxMat);
        }
    }

    public void beEnable(boolean stat) {
        return;
    }
}
