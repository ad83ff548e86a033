/*
 * Shows the receiver's 40 search banks in a read-only table and turns user actions into receiver
 * commands. Lines passed to recvmsg are sorted by pattern: a receive-status line updates curFreq
 * and the large title label, and a bank line is decoded by the parse helpers into display text
 * that replaces the row whose index equals the bank number. A single click copies a row into the
 * edit fields, BankSet encodes those fields into an SE command followed by an SR read-back, and a
 * double click or Start Search sends SS. Every command goes through arl.writeCom, whose result is
 * kept in Defines.remainSCom and throttles refreshList.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.subpnl.BankSel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class SrchPnl extends JPanel implements RcvMsg {
    ARL2300  arl;
    /**
     * parseMODE picks entries from this array by fixed offsets and writeSrchBank's offsets mirror
     * them, so reordering or inserting an entry changes the codes in both directions.
     */
    static final String mode[] =
        {"AUTO", "WFM1(100k)", "WFM2(200k)", "NFM(15k)", "SFM(6k)",
          "WAM(15k)", "AM(6k)", "NAM(3k)", "SAM(6k)", "USB(3k)", "LSB(3k)",
          "CW1(500)", "CW2(200)", "FM", "AM", "SAM", "USB", "LSB", "CW",
        };
    static final String step[] =
        {"0.05", "0.1", "0.5", "1.0", "2.0", "5.0", "6.25", "8.33",
          "9.0", "10.0", "12.5", "20.0", "25.0", "30.0", "50.0", "100.0", "500.0"};
    static final String att[] =
        {"AMP ON", "0dB", "-10dB", "-20dB", "AUTO"};
    static final String ant[] =
        {"PRG", "1", "2", "3(AR5001D)", "4(AR5001D)"};

    /**
     * Capture groups of a bank line: 1 bank, 2 lower, 3 upper, 4 step, 5 auto flag, 6 mode, 7 the
     * optional IF/SH block, 8 attenuator, 9 antenna, 10 title; recvmsg reads them by number and
     * skips 7, so adding a capturing group shifts every later index.
     */
    private final String srRegex="^SR([0-3]\\d) SL([0-3]\\d{3}\\.\\d{6}) SU([0-3]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}) AU(\\d) MD(\\d\\d) (IF\\d\\d SH\\d\\d\\d\\.\\d\\d\\d )?AT(\\d\\d) AN(\\d\\d) TT(.*)";
    /**
     * Matches a receive-status line; recvmsg uses only group 2, the ten-digit frequency, and group
     * 8, the text after TM.
     */
    private final String rxRegex="^SR([0-3]\\d) RF([0-3]\\d{9}) ST(\\d{6}\\+?) AU(\\d) MD(\\d) AT(\\d) AN(\\d\\d) TM(.*)";

    private JLabel   bkTitle;
    KButton   dirLo;
    KButton   dirUp;
    KButton   copyVfo;
    KButton   bklstRefresh;
    KButton   passBtn;
    KButton   startSrch;
    KButton   delBtn;
    KButton   srchGroup;
    KButton   passList;
    KButton   srchSet;

    private BankSel bknum;
    private JTextField    lowerFreq;
    private JTextField    upperFreq;
    private JTextField    bankTitle;
    private ModeSel modeSel;
    private StepSel stepSel;
    private AttSel  attSel;
    private AntSel  antSel;

    DefaultTableModel dtm;
    JTable stbl;
    private String bankLbl[]={"Bank", "Lower[MHz]", "Upper[MHz]", "Step[kHz]", "Mode", "ATT", "ANT", "Title"};
    /**
     * One row per bank 00 to 39, all null at first; rows are only ever replaced in place, so the
     * row index stays equal to the bank number that recvmsg, startSearch and delete rely on.
     */
    private String banks[][]=new String[40][bankLbl.length];

    /**
     * Raw ten-digit frequency from the latest receive-status line, empty until one arrives; Copy
     * to VFO-D sends it unchanged after RF.
     */
    String curFreq="";

    SrchPnl(ARL2300 arl) {
        this.arl=arl;
        this.setLayout(new BorderLayout());
        JPanel titleDirPnl = new JPanel();
        titleDirPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
        bklstRefresh = new KButton("Refresh list");
        titleDirPnl.add(bklstRefresh);
        passBtn = new KButton("Search PASS set");
        titleDirPnl.add(passBtn);
        dirLo = new KButton("Descend");
        titleDirPnl.add(dirLo);
        dirUp = new KButton("Ascend");
        titleDirPnl.add(dirUp);
        copyVfo = new KButton("Copy to VFO-D");
        titleDirPnl.add(copyVfo);
        bkTitle = new JLabel(" ");
        bkTitle.setFont(new Font("SansSerif", Font.PLAIN, 24));
        titleDirPnl.add(bkTitle);

        this.add(titleDirPnl, BorderLayout.NORTH);

        // makeSrBkTbl assigns stbl, so it has to run before the scroll pane wraps the table.
        makeSrBkTbl(banks, bankLbl);
        JScrollPane sp = new JScrollPane(stbl);
        JPanel centPnl = new JPanel();
        centPnl.setLayout(new BorderLayout());
        centPnl.add(sp, BorderLayout.CENTER);
        JPanel centBtnPnl = new JPanel();
        centBtnPnl.setLayout(new BorderLayout());
        delBtn = new KButton("DeleteBank");
        centBtnPnl.add(delBtn, BorderLayout.WEST);
        passList = new KButton("View PASS list");
        startSrch = new KButton("Start Search", true);
        centBtnPnl.add(startSrch, BorderLayout.EAST);
        centPnl.add(centBtnPnl, BorderLayout.SOUTH);

        this.add(centPnl, BorderLayout.CENTER);
        JPanel bankSetPnl = new JPanel();
        bankSetPnl.setLayout(new BoxLayout(bankSetPnl, BoxLayout.Y_AXIS));
        JPanel bankSetPnls[]=new JPanel[2];
        for (int i=0; i<bankSetPnls.length; i++) {
            bankSetPnls[i]=new JPanel();
            bankSetPnls[i].setLayout(new FlowLayout());
        }
        bankSetPnls[0].add(new JLabel("BANK"));
        bknum = new BankSel();
        bankSetPnls[0].add(bknum);
        bankSetPnls[0].add(new JLabel("MODE"));
        modeSel=new ModeSel();
        bankSetPnls[0].add(modeSel);
        bankSetPnls[0].add(new JLabel("STEP[kHz]"));
        stepSel=new StepSel();
        bankSetPnls[0].add(stepSel);
        bankSetPnls[0].add(new JLabel("ATT"));
        attSel=new AttSel();
        bankSetPnls[0].add(attSel);
        bankSetPnls[0].add(new JLabel("ANT"));
        antSel=new AntSel();
        bankSetPnls[0].add(antSel);
        srchSet = new KButton("BankSet", true);
        bankSetPnls[0].add(srchSet);
        bankSetPnl.add(bankSetPnls[0]);

        bankSetPnls[1].add(new JLabel("Lower[MHz]"));
        lowerFreq=new JTextField(10);
        bankSetPnls[1].add(lowerFreq);
        bankSetPnls[1].add(new JLabel("Upper[MHz]"));
        upperFreq=new JTextField(10);
        bankSetPnls[1].add(upperFreq);
        bankSetPnls[1].add(new JLabel("Title"));
        bankTitle=new JTextField(12);
        bankSetPnls[1].add(bankTitle);
        srchGroup = new KButton("SearchGroupConfig");
        bankSetPnl.add(bankSetPnls[1]);

        bankSetPnl.setBorder(new TitledBorder("Set/Update search bank"));
        this.add(bankSetPnl, BorderLayout.SOUTH);
    }

    @Override
    public void recvmsg(String msg) {
        // A receive-status line returns early, so it is never also tried as a bank line.
        Matcher rxMat=Pattern.compile(rxRegex).matcher(msg);
        if (rxMat.lookingAt()) {
            curFreq=rxMat.group(2);
            bkTitle.setText(rxMat.group(8));
            return;
        }
        Matcher srMat=Pattern.compile(srRegex).matcher(msg);
        if (srMat.lookingAt()) {
            // The pattern allows only 00 to 39, which always matches one of the 40 rows.
            int bk=0;
            try {
            	bk=Integer.parseInt(srMat.group(1));
            } catch (NumberFormatException e){
            	return;
            }
	    // Removing and re-inserting at the same index replaces the row while keeping exactly 40
	    // rows in bank order.
	    dtm.removeRow(bk);
	    dtm.insertRow(bk, new String[] {srMat.group(1),
					    parseFREQ(srMat.group(2)),
					    parseFREQ(srMat.group(3)),
					    parseFREQ(srMat.group(4)),
					    parseMODE(srMat.group(5), srMat.group(6)),
					    parseATT(srMat.group(8)),
					    parseANT(srMat.group(9)),
					    srMat.group(10).trim()
	    });
	}
    }

    @Override
    public void beEnable(boolean canWrite) {

    }

    /**
     * Drops the zero padding, e.g. 0036.515000 becomes 36.515 and step 000.050 becomes 0.05, the
     * spelling used in the step table; text that does not parse gives 0.0.
     */
    private static String parseFREQ(String freqStr) {
        float freqValue = 0;
        try {
        	freqValue = Float.parseFloat(freqStr);
        } catch (NumberFormatException e) {
        	return "0.0";
        }
        return String.valueOf(freqValue);
    }

    // Maps the receiver's mode code to an entry of the mode table.
    private static String parseMODE(String autoStr, String modeStr) {
        // An auto flag of 1 overrides the mode code. Otherwise codes 21-22 map to entries 1-2,
        // 24-33 to 3-12, 0 to 13 (FM) and 2-6 to 14-18; e.g. MD25 gives mode[4], SFM(6k).
        if (autoStr.equals("1"))
            return("AUTO");
        else {
            int  modei=Integer.parseInt(modeStr);
            if (modei == 21 || modei == 22)
                return( mode[modei-20]);
            else if (modei >= 24 && modei <= 33)
                return( mode[modei-21]);
            else if (modei == 0)
                return( mode[modei+13]);
            else if (modei >= 2 && modei <= 6)
                return( mode[modei+12]);
            else
                return( "BUG");
        }
    }

    /**
     * A first digit of 1 means AUTO; otherwise the second digit 0-3 picks AMP ON, 0dB, -10dB or
     * -20dB, e.g. 02 gives -10dB, and any other digit gives an empty string.
     */
    private static String parseATT(String attStr) {
        String attrs;
        if (attStr.charAt(0) == '1')
            attrs="AUTO";
        else {
            int i=attStr.charAt(1)-'0';
            switch (i) {
            case 0:
                attrs="AMP ON";
                break;
            case 1:
                attrs="0dB";
                break;
            case 2:
                attrs="-10dB";
                break;
            case 3:
                attrs="-20dB";
                break;
            default:
                attrs="";
            }
        }
        return attrs;
    }

    /**
     * A leading 0 means the programmed antenna, shown as PRG; otherwise only the second digit is
     * shown, so 12 becomes 2.
     */
    private static String parseANT(String antStr) {
    	String disp;
        if (antStr.charAt(0) == '0')
            disp="PRG";
        else {
            disp=String.valueOf(antStr.charAt(1));
        }
        return disp;
    }

    private void makeSrBkTbl(String[][] bankRows, String[] labels) {
	// Cells are read-only; changes are made in the fields below and sent with BankSet.
	dtm = new DefaultTableModel(bankRows, labels) {
		@Override
        public boolean isCellEditable(int row, int col) {
		    return false;
		}
	    };
	stbl = new JTable(dtm);
	stbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	stbl.setColumnSelectionAllowed(false);
	// Swing delivers a count-1 click before the count-2 one, so a double click loads the fields
	// before the search starts.
	stbl.addMouseListener(new MouseListener() {
		public void mouseClicked(MouseEvent e) {
		    if (e.getClickCount()==1) {
			updateEachBankSetField();
		    } else if (e.getClickCount()==2) {
			startSearch();
		    }
		}
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
	    });
	// Widths follow the eight bankLbl columns in order.
	TableColumn col = null;
	col = stbl.getColumnModel().getColumn(0);
	col.setPreferredWidth(15);
	col = stbl.getColumnModel().getColumn(1);
	col.setPreferredWidth(90);
	col = stbl.getColumnModel().getColumn(2);
	col.setPreferredWidth(90);
	col = stbl.getColumnModel().getColumn(3);
	col.setPreferredWidth(60);
	col = stbl.getColumnModel().getColumn(4);
	col.setPreferredWidth(70);
	col = stbl.getColumnModel().getColumn(5);
	col.setPreferredWidth(45);
	col = stbl.getColumnModel().getColumn(6);
	col.setPreferredWidth(45);
	col = stbl.getColumnModel().getColumn(7);
	col.setPreferredWidth(120);
    }

    void writeSrchBank() {
        String modeSetStr = "";
        // Reverses parseMODE's offsets: index 0 sends AU1, 1-2 send MD21-MD22, 3-12 send
        // MD24-MD33, 13 sends MD00 and 14-18 send MD02-MD06; e.g. index 5, WAM(15k), gives MD26,
        // which parseMODE maps back to index 5.
        int  modeidx=modeSel.getSelectedIndex();
        if (modeidx == 0)
            modeSetStr = "AU1";
        else if (modeidx <= 2)
            modeSetStr = "MD"+String.valueOf(modeidx+20);
        else if (modeidx <= 12)
            modeSetStr = "MD"+String.valueOf(modeidx+21);
        else    // FM, AM, SAM, USB, LSB, CW: the codes parseMODE reads back
            modeSetStr = "MD"+String.format("%02d", modeidx == 13 ? 0 : modeidx-12);

        // Lower, upper and step text is sent exactly as shown, so the fields must already hold the
        // receiver's format, such as the example below.
        String  bktitle = bankTitle.getText();
        if (bktitle.length() > 12)
            bktitle = bktitle.substring(0, 12);
        /* SE01 SL036.515000 SU036.615000 ST000.050 AU0 MD02 AT00 AN00 TTsignal */
        Defines.remainSCom=this.arl.writeCom("SE"+bknum.getSelectedItem()+" "+
                                   "SL"+lowerFreq.getText()+" "+
                                   "SU"+upperFreq.getText()+" "+
                                   "ST"+stepSel.getSelectedItem()+" "+
                                   modeSetStr+" "+
                                   "AT"+attSel.getSelectedIndex()+" "+
                                   "AN"+antSel.getSelectedIndex()+" "+
                                   "TT"+bktitle);
        // Reading the bank back right after writing it lets the receiver's SR reply refill the row
        // through recvmsg.
        Defines.remainSCom=this.arl.writeCom("SR"+bknum.getSelectedItem());
    }

    void updateEachBankSetField() {
	// Expects a selected row; the table holds the display spellings made by the parse helpers, and
	// the selectors are chosen by that text.
	int row=stbl.getSelectedRow();
	bknum.select(String.format("%02d",row));
	lowerFreq.setText((String)stbl.getValueAt(row, 1));
	upperFreq.setText((String)stbl.getValueAt(row, 2));
	stepSel.select((String)stbl.getValueAt(row, 3));
	modeSel.select((String)stbl.getValueAt(row, 4));
	// A bank never loaded holds null here, and returning leaves the ATT, ANT and title fields as
	// they were.
	String getVal=(String)stbl.getValueAt(row, 5);
	try {
	    if (getVal == null)
		return;
	} catch (NullPointerException e) {
		return;
	}
	if (getVal.indexOf("AUTO") > -1 )
	    attSel.select("AUTO");
	else
	    attSel.select(getVal);
	getVal=(String)stbl.getValueAt(row, 6);
	if (getVal.indexOf("PRG") > -1)
	    antSel.select("PRG");
	else
	    antSel.select(getVal);
	bankTitle.setText((String)stbl.getValueAt(row, 7));
    }

    /**
     * Only a selected bank whose lower-frequency cell is set is started; the bank goes out as two
     * digits, e.g. row 7 sends SS07.
     */
    void startSearch() {
	int bk=stbl.getSelectedRow();
	if (bk<0)
	    return;
	try{
	    if (stbl.getValueAt(bk, 1) == null)
		return;
	} catch (NullPointerException e) {
		return;
	}
	if (bk>-1) {
	    Defines.remainSCom=this.arl.writeCom("SS"+String.format("%02d", bk));
	    Defines.ignoreRX=false;
	}
    }

    // Requests all 40 banks, waiting while too many commands are pending.
    void refreshList() {
    	// The wait runs on its own thread so the 85 ms polling does not block the UI; i advances
    	// only after a command is written, so SR00 to SR39 each go out once and in order, and the
    	// loop keeps waiting as long as the count stays at 8 or more.
    	Thread refreshThread=new Thread() {
    		@Override
			public void run() {
    			for (int i=0; i<40;) {
    				try {
    					Thread.sleep(85);
    				} catch (InterruptedException e) {}
    				if (Defines.remainSCom < 8 ) {
    					Defines.remainSCom=arl.writeCom("SR"+String.format("%02d", i));
    					i++;
    				}
    			}
    		}
		};
		refreshThread.start();
    }
    
    /**
     * All of the panel's buttons use this class, so every click is handled in one place by
     * comparing the event source with the button fields.
     */
    class KButton extends LButton {
	KButton(String label) { super(label); }
	KButton(String label, boolean bold) { super(label, bold); }
	@Override
    public void clicked(ActionEvent ev) {
	    if (ev.getSource().equals(dirLo)) {
		Defines.remainSCom=arl.writeCom("ZJ");
	    } else if (ev.getSource().equals(dirUp)) {
		Defines.remainSCom=arl.writeCom("ZK");
	    } else if (ev.getSource().equals(passBtn)) {
		Defines.remainSCom=arl.writeCom("PW");
	    } else if (ev.getSource().equals(delBtn)) {
            // Deleting needs a selected row with a bank cell set; after confirmation DE22 and the
            // bank number are sent and the row is blanked in place with empty strings, keeping
            // bank order.
            int row=stbl.getSelectedRow();
            if (row < 0)
                return;
            String  bk = (String)stbl.getValueAt(row, 0);
	    try {
	        if (bk == null)
	            return;
	    } catch (NullPointerException e) {
	    		return;
	    }
            int  retval=JOptionPane.showConfirmDialog(this,
                                            "Delete Search Bank "+bk+" ?",
                                            "Really?",
                                            JOptionPane.YES_NO_OPTION);
            if (retval == JOptionPane.YES_OPTION) {
                Defines.remainSCom=arl.writeCom("DE22 "+bk);
                dtm.removeRow(row);
		dtm.insertRow(row, new String[] {"", "", "", "","", "", "", ""});
            }
	    } else if (ev.getSource().equals(srchGroup)) {
		// not implemented.
	    } else if (ev.getSource().equals(passList)) {
		// not implemented.
	    } else if (ev.getSource().equals(bklstRefresh)) {
		refreshList();
	    } else if (ev.getSource().equals(srchSet)) {
		writeSrchBank();
	    } else if (ev.getSource().equals(copyVfo)) {
		// Selects VFO-D first, then sends RF with curFreq from the latest receive-status line;
		// before any such line, RF goes out with nothing after it.
		Defines.remainSCom=arl.writeCom("VFD");
		Defines.remainSCom=arl.writeCom("RF"+curFreq);
	    } else if (ev.getSource().equals(startSrch)) {
		startSearch();
	    }
	}
    }
}
