/*
 * Dialog that edits and runs the receiver's 40 search banks: it mirrors them in a read-only table,
 * sends command strings through arl.writeCom, and rebuilds table rows from replies that arrive in
 * recvmsg. A refresh thread requests each bank with "SR" plus a two-digit number, and recvmsg
 * writes each srBkPat reply into the row with that bank number, so row index and bank number stay
 * equal. The editing fields under the table are loaded from a clicked row and written back as one
 * combined "SE..." command. Banks can be exported to and imported from CSV files; an import is
 * queued as commands, sent by a thread, and then followed by a full refresh. Each sender stores
 * writeCom's result in Defines.remainSCom, and the background loops wait until that value is below
 * 8 before they send more.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * recvmsg is the entry point for receiver replies, rcvcom takes no action, and the window listener
 * methods handle closing because the default close action is turned off.
 */
public class SrchPnl extends JDialog implements RcvMsg, RcvCom, WindowListener {
    ARL2300 arl;
    /**
     * Holds this dialog so the anonymous buttons, threads and listeners can pass it as the parent
     * of the message and progress dialogs.
     */
    SrchPnl self;
    PassLstDialog passLstDialog;
    SrchGrpDialog srchGrpDialog;
    /* Search * Operation */
    LButton goSrch = new LButton("Go Search", "com/dorlevel/arl2300/img/start.png") {
        // Does the same as a double click on a table row: it searches the selected bank only if
        // that row holds data.
        public void clicked(ActionEvent ev) {
            startSrch();
        }
    };
    /**
     * Sends the bare command "ZJ"; dirUp below sends "ZK". Neither changes any local state.
     */
    LButton dirLo = new LButton("Dir-", "com/dorlevel/arl2300/img/down_arrow.png") {
        public void clicked(ActionEvent ev) {
            Defines.remainSCom = arl.writeCom("ZJ");
        }
    };
    LButton dirUp = new LButton("Dir+", "com/dorlevel/arl2300/img/up_arrow.png") {
        public void clicked(ActionEvent ev) {
            Defines.remainSCom = arl.writeCom("ZK");
        }
    };
    /**
     * Complete command strings, such as an "RF..." value or "AT4", built by readOutFreqs from the
     * last rxPat[1] reply; they stay null until that first reply arrives.
     */
    String nowFreq, nowStepf, nowMode, nowATT, nowANT;
    LButton toVFO_D = new LButton("copy VFO-D", "com/dorlevel/arl2300/img/toVFO-D.png") {
        public void clicked(ActionEvent ev) {
            if (nowFreq == null) return; // nothing received from a search yet
            // Sends "VFD" first and then the five stored commands in this order, each as its own
            // writeCom call.
            Defines.remainSCom = arl.writeCom("VFD");
            Defines.remainSCom = arl.writeCom(nowFreq);
            Defines.remainSCom = arl.writeCom(nowStepf);
            Defines.remainSCom = arl.writeCom(nowMode);
            Defines.remainSCom = arl.writeCom(nowATT);
            Defines.remainSCom = arl.writeCom(nowANT);
        }
    };
    /* Bank list */
    LButton bklstRefresh = new LButton("Refresh", "com/dorlevel/arl2300/img/refresh.png") {
        public void clicked(ActionEvent ev) {
            // The flag must be cleared first, because refreshList returns at once while
            // firstContacted is true.
            firstContacted = false;
            refreshList();
        }
    };
    /* Pass */
    LButton passBtn = new LButton("Pass", "com/dorlevel/arl2300/img/pass.png") {
        public void clicked(ActionEvent ev) {
            Defines.remainSCom = arl.writeCom("PW");
        }
    };
    LButton delBtn = new LButton("DeleteBank", "com/dorlevel/arl2300/img/delete.png") {
        public void clicked(ActionEvent ev) {
            deleteBank();
        }
    };
    LButton srchGroup = new LButton("SearchGroup", "com/dorlevel/arl2300/img/group.png") {
        public void clicked(ActionEvent ev) {
            // Sends "SG" and then shows srchGrpDialog; recvmsg passes every reply on to that
            // dialog and to passLstDialog.
            Defines.remainSCom = arl.writeCom("SG");
            srchGrpDialog.setVisible(true);
        }
    };
    LButton passList = new LButton("List", "com/dorlevel/arl2300/img/list.png") {
        public void clicked(ActionEvent ev) {
            // Sends "PR" before showing passLstDialog, which gets the replies forwarded by
            // recvmsg.
            Defines.remainSCom = arl.writeCom("PR");
            passLstDialog.setVisible(true);
        }
    };
    /* Set/Update search bank */
    LButton srchSet = new LButton("BankSet", "com/dorlevel/arl2300/img/enter.png") {
        public void clicked(ActionEvent ev) {
            writeSrchBank();
        }
    };
    LButton srchImport = new LButton("Import", "com/dorlevel/arl2300/img/import.png") {
        public void clicked(ActionEvent ev) {
            srchBankImport();
        }
    };
    LButton srchExport = new LButton("Export", "com/dorlevel/arl2300/img/export.png") {
        public void clicked(ActionEvent ev) {
            srchBankExport();
        }
    };
    private BankSel bknum;
    private JTextField lowerFreq;
    private JTextField upperFreq;
    private JTextField bankTitle;
    private ModeSel modeSel;
    private StepSel stepSel;
    private AttSel attSel;
    private AntSel antSel;
    /* 検索窓の部 */
    DefaultTableModel dtm;
    JTable stbl;
    /**
     * The range of 0 to 40 matches the 40 bank requests refreshList makes; the bar is visible only
     * while that loop runs.
     */
    JProgressBar listPrgress = new JProgressBar(0, 40);
    private String[] bankLbl = {
        "Bank", "Lower[MHz]", "Upper[MHz]", "Step[kHz]", "Mode", "ATT", "ANT", "Title"
    };
    /**
     * Forty rows of nulls seed the table. A row never filled by a reply keeps null cells, which
     * startSrch, deleteBank and updateEachBankSetField test for, while rows blanked by clearList
     * or deleteBank hold empty strings.
     */
    private String[][] banks = new String[40][bankLbl.length];
    String curFreq = "";
    /**
     * Guards refreshList so that only one refresh thread starts; the Refresh button and the end of
     * an import clear it to allow another run.
     */
    boolean firstContacted = false;
    ArrayList<Component> compl; // リスト更新時に無効化されるコンポーネント

    public SrchPnl(ARL2300 larl) {
        arl = larl;
        setLayout(new BorderLayout());
        setTitle("Search Bank - ARL2300");
        setSize(750, 400);
        setResizable(false);
        addWindowListener(this);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        self = this;
        makeNorthPnl();
        makeCenterPnl();
        makeSouthPnl();
        // Both sub-dialogs are built after the panels, and each receives every message that
        // reaches recvmsg.
        passLstDialog = new PassLstDialog(this, arl);
        srchGrpDialog = new SrchGrpDialog(this, arl);
        // 無効化されるコンポーネントを指定
        Component[] comp = { goSrch, dirLo, dirUp, toVFO_D, bklstRefresh, delBtn,
                srchGroup, srchSet, srchImport, srchExport, bknum };
        // passBtn and passList are left out of this list because recvmsg enables and disables them
        // from replies.
        compl = new ArrayList(comp.length);
        for (int i = 0; i < comp.length; i++) {
            compl.add(comp[i]);
        }
    }

    /**
     * Builds the top row of search buttons; passBtn and passList sit in the center panel instead.
     */
    private void makeNorthPnl() {
        JPanel btnPnl = new JPanel();
        btnPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
        btnPnl.setBorder(new TitledBorder("Search operation"));
        // searchOperationPanel
        btnPnl.add(goSrch);
        btnPnl.add(dirLo);
        btnPnl.add(dirUp);
        btnPnl.add(toVFO_D);
        btnPnl.add(srchGroup);
        add(btnPnl, BorderLayout.NORTH);
    }

    /**
     * Places the table above its hidden progress bar, with the bank-list and pass-frequency button
     * groups underneath.
     */
    private void makeCenterPnl() {
        JPanel pnl = new JPanel();
        pnl.setLayout(new BorderLayout());
        // 検索帯域設定テーブル
        makeSrBkTbl(banks, bankLbl);
        JScrollPane sp = new JScrollPane(stbl);
        JPanel tblPnl = new JPanel();
        tblPnl.setLayout(new BorderLayout());
        tblPnl.add(sp, BorderLayout.CENTER);
        tblPnl.add(listPrgress, BorderLayout.SOUTH); // テーブル更新時だけ表示
        listPrgress.setVisible(false);
        listPrgress.setString("Reading...");
        listPrgress.setStringPainted(true);
        pnl.add(tblPnl, BorderLayout.CENTER);
        JPanel btnPnl = new JPanel();
        btnPnl.setLayout(new FlowLayout());
        JPanel bkLstPnl = new JPanel();
        bkLstPnl.setLayout(new FlowLayout());
        bkLstPnl.setBorder(new TitledBorder("Bank list"));
        bkLstPnl.add(bklstRefresh);
        bkLstPnl.add(delBtn);
        bkLstPnl.add(srchImport);
        srchImport.setToolTipText("import from file");
        bkLstPnl.add(srchExport);
        srchExport.setToolTipText("export to file");
        btnPnl.add(bkLstPnl);
        JPanel passPnl = new JPanel();
        passPnl.setLayout(new FlowLayout());
        passPnl.setBorder(new TitledBorder("Pass frequencies"));
        passPnl.add(passBtn);
        passPnl.add(passList);
        btnPnl.add(passPnl);
        pnl.add(btnPnl, BorderLayout.SOUTH);
        add(pnl, BorderLayout.CENTER);
    }

    /**
     * Editing area: two rows of selectors and text fields whose values writeSrchBank joins into
     * one command and which updateEachBankSetField fills from a clicked row.
     */
    private void makeSouthPnl() {
        JPanel bankSetPnl = new JPanel();
        bankSetPnl.setLayout(new BoxLayout(bankSetPnl, BoxLayout.Y_AXIS));
        bankSetPnl.setBorder(new TitledBorder("Set/Update search bank"));
        JPanel[] bankSetPnls = new JPanel[2];
        for (int i = 0; i < bankSetPnls.length; i++) {
            bankSetPnls[i] = new JPanel();
            bankSetPnls[i].setLayout(new FlowLayout());
        }
        bankSetPnls[0].add(new JLabel("BANK"));
        bknum = new BankSel();
        bankSetPnls[0].add(bknum);
        bankSetPnls[0].add(new JLabel("MODE"));
        modeSel = new ModeSel();
        bankSetPnls[0].add(modeSel);
        bankSetPnls[0].add(new JLabel("STEP[kHz]"));
        stepSel = new StepSel();
        bankSetPnls[0].add(stepSel);
        bankSetPnls[0].add(new JLabel("ATT"));
        attSel = new AttSel();
        bankSetPnls[0].add(attSel);
        bankSetPnls[0].add(new JLabel("ANT"));
        antSel = new AntSel();
        bankSetPnls[0].add(antSel);
        bankSetPnl.add(bankSetPnls[0]);
        bankSetPnls[1].add(new JLabel("Lower[MHz]"));
        lowerFreq = new JTextField(10);
        bankSetPnls[1].add(lowerFreq);
        bankSetPnls[1].add(new JLabel("Upper[MHz]"));
        upperFreq = new JTextField(10);
        bankSetPnls[1].add(upperFreq);
        bankSetPnls[1].add(new JLabel("Title"));
        bankTitle = new JTextField(12);
        bankSetPnls[1].add(bankTitle);
        bankSetPnls[1].add(srchSet);
        bankSetPnl.add(bankSetPnls[1]);
        add(bankSetPnl, BorderLayout.SOUTH);
    }

    /**
     * dtm is built from bks, so its row count is bks.length (40) and its eight columns follow
     * lbls.
     */
    private void makeSrBkTbl(String[][] bks, String[] lbls) {
        dtm = new DefaultTableModel(bks, lbls) {
            public boolean isCellEditable(int row, int col) {
                return false; // テーブルのセル値を変更不可にする
            }
        };
        stbl = new JTable(dtm);
        stbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        stbl.setColumnSelectionAllowed(false);
        stbl.addMouseListener(new MouseListener() {
            // Swing reports a double click as a clickCount 1 event followed by a clickCount 2
            // event, so the fields are loaded from the row before startSrch sends the search.
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 1) { // 一度クリックされたときに
                    updateEachBankSetField();
                } else if (e.getClickCount() == 2) { // 二度クリックされたときに
                    startSrch();
                }
            }
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
            public void mousePressed(MouseEvent e) {}
            public void mouseReleased(MouseEvent e) {}
        });
        // Preferred widths follow the column order in bankLbl, with the bank number narrowest and
        // the title widest.
        TableColumn col = null;
        col = stbl.getColumnModel().getColumn(0);
        col.setPreferredWidth(10);
        col = stbl.getColumnModel().getColumn(1);
        col.setPreferredWidth(80);
        col = stbl.getColumnModel().getColumn(2);
        col.setPreferredWidth(80);
        col = stbl.getColumnModel().getColumn(3);
        col.setPreferredWidth(50);
        col = stbl.getColumnModel().getColumn(4);
        col.setPreferredWidth(60);
        col = stbl.getColumnModel().getColumn(5);
        col.setPreferredWidth(35);
        col = stbl.getColumnModel().getColumn(6);
        col.setPreferredWidth(35);
        col = stbl.getColumnModel().getColumn(7);
        col.setPreferredWidth(100);
    }

    /**
     * Each reply goes to both sub-dialogs first and is then tested here against every
     * Defines.rxPat entry and against Defines.srBkPat, so one message can match several patterns.
     */
    public void recvmsg(String msg) {
        passLstDialog.recvmsg(msg);
        srchGrpDialog.recvmsg(msg);
        for (int i = 0; i < Defines.rxPat.length; i++) {
            Matcher rxMat = Defines.rxPat[i].matcher(msg);
            if (rxMat.lookingAt()) {
                // A match of rxPat[1] enables the pass buttons and stores its fields for copy
                // VFO-D. A match of any other rxPat entry disables them, and a message that
                // matches none leaves them as they were.
                if (i == 1) {
                    passBtn.setEnabled(true);
                    passList.setEnabled(true);
                    readOutFreqs(rxMat);
                } else {
                    passBtn.setEnabled(false);
                    passList.setEnabled(false);
                }
            }
        }
        Matcher rxMat = Defines.srBkPat.matcher(msg);
        if (rxMat.lookingAt()) { // SearchBank
            // Group 1 is the bank number and also serves as the row index; a reply whose number
            // does not parse is ignored.
            int bk = 0;
            try {
                bk = Integer.parseInt(rxMat.group(1));
            } catch (NumberFormatException e) {
                return;
            }
            // Removing and then inserting at bk replaces the row in place and keeps later rows at
            // their indexes; a reply for bank 07, for example, rewrites row 7.
            dtm.removeRow(bk);
            // Group 7 is not shown. The mode comes from groups 5 and 6 together, and the title has
            // its surrounding spaces trimmed.
            dtm.insertRow(bk, new String[] {
                rxMat.group(1),
                ComLiterParser.parseFREQ(rxMat.group(2)),
                ComLiterParser.parseFREQ(rxMat.group(3)),
                ComLiterParser.parseFREQ(rxMat.group(4)),
                ComLiterParser.com2literMODEwithAUTO(rxMat.group(5), rxMat.group(6)),
                ComLiterParser.com2literATT(rxMat.group(8)),
                ComLiterParser.com2literANT(rxMat.group(9)),
                rxMat.group(10).trim()
            });
        }
    }

    /**
     * Shows or hides the dialog after placing it 10 pixels right of and 330 pixels below the main
     * window's corner.
     */
    public void beEnable(boolean stat) {
        setLocation(arl.getX() + 10, arl.getY() + 330);
        setVisible(stat);
    }

    /**
     * Takes no action on any command string.
     */
    public void rcvcom(String com) { }

    /**
     * Rebuilds full commands from an rxPat[1] match: groups 2 and 3 become the RF and ST values,
     * and group 4 equal to "1" gives "AU1"; otherwise group 5 becomes the MD value.
     */
    private void readOutFreqs(Matcher rxMat) {
        nowFreq = "RF" + ComLiterParser.parseFREQ(rxMat.group(2)); // RF
        nowStepf = "ST" + ComLiterParser.parseFREQ(rxMat.group(3)); // STP
        if (rxMat.group(4).equals("1")) {
            nowMode = "AU1";
        } else {
            nowMode = "MD" + rxMat.group(5); // MOD
        }
        // Group 6 is read character by character: a leading '1' gives "AT4", otherwise its second
        // character is used, so "03" yields "AT3". Group 7 gives "AN0" for a leading '0' and
        // otherwise uses its second character, so "12" yields "AN2".
        if (rxMat.group(6).charAt(0) == '1') {
            nowATT = "AT4";
        } else {
            nowATT = "AT" + rxMat.group(6).charAt(1); // ATT
        }
        if (rxMat.group(7).charAt(0) == '0') {
            nowANT = "AN0";
        } else {
            nowANT = "AN" + rxMat.group(7).charAt(1); // ANT
        }
    }

    /**
     * Builds one space-separated command from the editing fields and sends it, then sends "SR" for
     * the same bank so the row can be refilled through recvmsg.
     */
    void writeSrchBank() {
        String modeSetStr = "";
        int modeidx = modeSel.getSelectedIndex();
        // The mode index maps with a gap: 0 gives "AU1", 1 and 2 give MD21 and MD22, and 3 and 4
        // give MD24 and MD25, so MD23 is never produced.
        if (modeidx == 0) {
            modeSetStr = "AU1";
        } else if (modeidx <= 2) {
            modeSetStr = "MD" + (modeidx + 20); // index01-02に20を
        } else {
            modeSetStr = "MD" + (modeidx + 21); // index03-04に21を
        }
        String bktitle = bankTitle.getText();
        if (bktitle.length() > 12) {
            bktitle = bktitle.substring(0, 12); // 12文字までにする
        }
        // The lower, upper and title text go out as typed, with only the title shortened. ATT and
        // ANT are sent as selector indexes, not as their labels.
        Defines.remainSCom = arl.writeCom("SE" + bknum.getSelectedItem() + " " // Bank
                + "SL" + lowerFreq.getText() + " " // Lower
                + "SU" + upperFreq.getText() + " " // Upper
                + "ST" + stepSel.getSelectedItem() + " " // StepF
                + modeSetStr + " " // Mode
                + "AT" + attSel.getSelectedIndex() + " " // ATT
                + "AN" + antSel.getSelectedIndex() + " " // ANT
                + "TT" + bktitle); // Bank title
        Defines.remainSCom = arl.writeCom("SR" + bknum.getSelectedItem()); // Bank update
    }

    /**
     * Copies the selected row into the editing fields, and the row index is formatted as the bank,
     * so row 5 selects "05".
     */
    void updateEachBankSetField() {
        int row = stbl.getSelectedRow();
        int col = 0;
        bknum.select(String.format("%02d", row));
        lowerFreq.setText((String)stbl.getValueAt(row, col + 1));
        upperFreq.setText((String)stbl.getValueAt(row, col + 2));
        stepSel.select((String)stbl.getValueAt(row, col + 3));
        modeSel.select((String)stbl.getValueAt(row, col + 4));
        String getVal = (String)stbl.getValueAt(row, col + 5);
        try {
            // A null ATT cell means the row was never filled. The method stops here with bank,
            // frequencies, step and mode already set, and ANT and title left unchanged.
            if (getVal == null) {
                return;
            }
        } catch (NullPointerException e) {
            return;
        }
        // Any ATT text containing "AUTO" selects the plain "AUTO" entry, and any ANT text
        // containing "PRG" selects "PRG", so longer labels still map to one item.
        if (getVal.indexOf("AUTO") > -1) { // ATT
            attSel.select("AUTO");
        } else {
            attSel.select(getVal);
        }
        getVal = (String)stbl.getValueAt(row, col + 6);
        if (getVal.indexOf("PRG") > -1) { // ANT
            antSel.select("PRG");
        } else {
            antSel.select(getVal);
        }
        bankTitle.setText((String)stbl.getValueAt(row, col + 7));
    }

    /**
     * Needs a selected row whose lower-frequency cell is not null. The row index is sent as the
     * two-digit bank, so row 3 sends "SS03".
     */
    void startSrch() {
        int bk = stbl.getSelectedRow();
        if (bk < 0) {
            return;
        }
        try {
            if (stbl.getValueAt(bk, 1) == null) {
                return; // BANKテーブル未設定ならreturn
            }
        } catch (NullPointerException e) {
            return; // BANKテーブル未設定ならreturn
        }
        if (bk > -1) {
            Defines.remainSCom = arl.writeCom("SS" + String.format("%02d", bk));
        }
    }

    /**
     * Re-reads all 40 banks on a background thread; the replies arrive in recvmsg, which rewrites
     * the rows one by one.
     */
    public void refreshList() {
        if (firstContacted) {
            return;
        }
        firstContacted = true;
        Thread lth = new Thread() {
            public void run() {
                compEnabled(false); // 処理中無効化したいコンポーネントを指定
                listPrgress.setVisible(true);
                // j advances only when a request is sent. The loop therefore polls every 50 ms
                // until Defines.remainSCom drops below 8, and it sends exactly 40 requests, SR00
                // to SR39.
                for (int j = 0; j < 40;) {
                    try {
                        sleep(50);
                    } catch (InterruptedException e) { }
                    if (Defines.remainSCom < 8) {
                        Defines.remainSCom = arl.writeCom("SR" + String.format("%02d", j));
                        j++;
                        listPrgress.setValue(j);
                    }
                }
                // Controls are enabled again once all requests are sent, not once all replies have
                // arrived.
                listPrgress.setVisible(false);
                compEnabled(true);
            }
        };
        lth.start();
    }

    /**
     * Enables or disables every component listed in compl together.
     */
    void compEnabled(boolean stat) {
        for (int i = 0; i < compl.size(); i++) {
            compl.get(i).setEnabled(stat);
        }
    }

    /**
     * Blanks each row in place with eight empty strings, so the row count stays the same and row
     * indexes still match bank numbers.
     */
    void clearList() { // dtmの全データ削除
        for (int i = 0; i < dtm.getRowCount(); i++) {
            dtm.removeRow(i);
            dtm.insertRow(i, new String[] { "", "", "", "", "", "", "", "" });
        }
    }

    /**
     * Takes the bank text from column 0 and, after a Yes, sends "DE22 " followed by it. The row is
     * blanked locally without waiting for a reply.
     */
    void deleteBank() {
        int row = stbl.getSelectedRow();
        if (row < 0) {
            return; // 行未選択の場合
        }
        String bk = (String)stbl.getValueAt(row, 0);
        try {
            if (bk == null) {
                return; // バンク未定義の場合
            }
        } catch (NullPointerException e) {
            return; // バンク未定義の場合
        }
        int retval = JOptionPane.showConfirmDialog(this, "Delete Search Bank " + bk + " ?", "Really?", JOptionPane.YES_NO_OPTION);
        // Zero is the Yes answer; No, or closing the confirm box, leaves the bank alone.
        if (retval == 0) {
            Defines.remainSCom = arl.writeCom("DE22 " + bk);
            dtm.removeRow(row);
            dtm.insertRow(row, new String[] { "", "", "", "", "", "", "", "" });
        }
    }

    /**
     * Writes each row that has a bank number to a CSV in the layout srchBankImport reads: a "##"
     * header that import skips, then lines with an empty first field so the bank lands in field 1.
     */
    void srchBankExport() {
        JFileChooser jc = new JFileChooser(".");
        jc.setFileFilter(new FileNameExtensionFilter("CSV file(*.csv)", "csv"));
        jc.removeChoosableFileFilter(jc.getAcceptAllFileFilter());
        jc.setMultiSelectionEnabled(false);
        jc.setDragEnabled(false);
        // The loop re-opens the chooser when overwriting is declined or the name is empty; a save
        // or a cancel ends it through the break.
        while (true) {
            if (jc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                File f = jc.getSelectedFile();
                if (!f.getName().matches(".+\\.csv")) { // the file written is the one to check
                    // For example, "banks" becomes "banks.csv", while names already ending in .csv
                    // are left as they are.
                    f = new File(f.getPath() + ".csv");
                }
                if (f.exists()) {
                    int rres = JOptionPane.showConfirmDialog(this, "\"" + jc.getName(f) + "\" is exist, overwrite?", "Warning", JOptionPane.YES_NO_OPTION);
                    if (rres != 0) {
                        continue;
                    }
                    // The old file is removed only after the user agrees, and the PrintWriter
                    // below then creates it anew.
                    f.delete();
                } else if (f.getName().length() < 1) {
                    continue;
                }
                StringBuilder fileName = new StringBuilder(f.getAbsolutePath());
                Pattern filePat = Pattern.compile(".+\\.csv$"); // .+...means any string
                Matcher rxMat = filePat.matcher(fileName);
                // After the earlier renaming the path normally already ends in .csv, so this adds
                // the suffix only when it does not.
                if (!rxMat.lookingAt()) {
                    fileName.append(".csv");
                }
                try {
                    // If the file cannot be opened, the error is ignored and the dialog closes
                    // with nothing written.
                    PrintWriter pw = new PrintWriter(fileName.substring(0));
                    pw.println("##,BANK,LOW,HIGH,STEP,MODE,ATT,ANT,TITLE");
                    for (int i = 0; i < dtm.getRowCount(); i++) {
                        String obj = (String)dtm.getValueAt(i, 0);
                        // Rows never filled (null) or blanked (empty) are skipped, so only defined
                        // banks are exported.
                        if (obj == null || obj.length() < 1) {
                          continue;
                        }
                        // ComLiterParser turns the mode, ATT and ANT labels back into command
                        // codes, and import expects digits in those fields.
                        pw.println("," + dtm.getValueAt(i, 0) + "," // Banknum
                                + dtm.getValueAt(i, 1) + "," // Lower
                                + dtm.getValueAt(i, 2) + "," // Upper
                                + dtm.getValueAt(i, 3) + "," // Step
                                + ComLiterParser.liter2comMode((String)dtm.getValueAt(i, 4)) + "," // Mode
                                + ComLiterParser.liter2comATT((String)dtm.getValueAt(i, 5)) + "," // ATT
                                + ComLiterParser.liter2comANT((String)dtm.getValueAt(i, 6)) + "," // ANT
                                + ((String)dtm.getValueAt(i, 7)).trim()); // TITLE
                    }
                    pw.close();
                } catch (FileNotFoundException e) { }
            }
            break;
        }
    }

    /**
     * Reads a CSV, turns each valid line into one bank command, clears the table, and then hands
     * the commands to informDialog for sending.
     */
    void srchBankImport() {
        JFileChooser jc = new JFileChooser(".");
        jc.setFileFilter(new FileNameExtensionFilter("CSV file(*.csv)", "csv"));
        jc.removeChoosableFileFilter(jc.getAcceptAllFileFilter());
        jc.setMultiSelectionEnabled(false);
        jc.setDragEnabled(false);
        int res = jc.showOpenDialog(this);
        Vector<String> srcomms = new Vector<String>();
        BufferedReader br = null;
        while (true) {
            if (res != JFileChooser.APPROVE_OPTION) { // cancel or exit
                return;
            }
            File f = jc.getSelectedFile();
            if (f.exists()) {
                try {
                    br = new BufferedReader(new FileReader(f));
                } catch (FileNotFoundException exc) {
                    return;
                }
                try {
                    // The field checks use lookingAt, so only the start of a field must match:
                    // "76.5" passes the frequency pattern, and so would "76.5x".
                    final Pattern bk = Pattern.compile("\\d{2}");
                    final Pattern freq = Pattern.compile("\\d{1,4}?\\.\\d{0,6}?");
                    int len;
                    boolean err = false;
                    StringBuilder command = new StringBuilder("");
                    srcomms.removeAllElements();
                    LINES: // a comment line or a line with a bad field sends nothing
                    for (String line; (line = br.readLine()) != null;) { // ファイルを1行ずつ読み込み
                        String[] elems = line.split(",");
                        // Lines with 8 to 21 fields are accepted. A blank line splits into a
                        // single field and so also sets the error flag.
                        if (elems.length < 8 || elems.length > 21) {
                            err = true;
                            System.err.println("elems.length error, " + elems.length);
                            continue; // 変数がおかしい場合は飛ばして次へ
                        }
                        for (int i = 0; i < elems.length; i++) {
                            Matcher mat;
                            switch (i) {
                            case 0:
                                mat = Pattern.compile("^##").matcher(elems[i]);
                                if (mat.lookingAt()) { // コメント行は飛ばして次へ
                                    continue LINES;
                                }
                                // Field 0 is empty in exported lines; any line that is not a
                                // comment starts a fresh command here by clearing the builder.
                                len = command.length();
                                command.delete(0, len);
                                break;
                            case 1:
                                mat = bk.matcher(elems[i]);
                                if (mat.lookingAt()) {
                                    command.append("SE" + elems[i] + " ");
                                } else {
                                    err = true;
                                    System.err.println("BANK " + elems[i] + " error");
                                    continue LINES;
                                }
                                break;
                            case 2:
                                mat = freq.matcher(elems[i]);
                                if (mat.lookingAt()) {
                                    command.append("SL" + elems[i] + " ");
                                } else {
                                    err = true;
                                    System.err.println("LOWER error");
                                    continue LINES;
                                }
                                break;
                            case 3:
                                mat = freq.matcher(elems[i]);
                                if (mat.lookingAt()) {
                                    command.append("SU" + elems[i] + " ");
                                } else {
                                    err = true;
                                    System.err.println("UPPER error");
                                    continue LINES;
                                }
                                break;
                            case 4:
                                mat = freq.matcher(elems[i]);
                                if (mat.lookingAt()) {
                                    command.append("ST" + elems[i] + " ");
                                } else {
                                    err = true;
                                    System.err.println("STEP error");
                                    continue LINES;
                                }
                                break;
                            case 5:
                                mat = Pattern.compile("\\d{1,2}?").matcher(elems[i]);
                                if (mat.lookingAt()) {
                                    // Any single digit becomes "AU1" whatever its value, while two
                                    // digits are sent as the MD code.
                                    if (elems[i].length() == 1) { // length 1, (AU[1])
                                        command.append("AU1 ");
                                    } else { // length 2, (MD[21],...)
                                        command.append("MD" + elems[i] + " ");
                                    }
                                } else {
                                    err = true;
                                    System.err.println("MODE error");
                                    continue LINES;
                                }
                                break;
                            case 6:
                                mat = Pattern.compile("[0-4]").matcher(elems[i]);
                                if (mat.lookingAt()) {
                                    command.append("AT" + elems[i] + " ");
                                } else {
                                    err = true;
                                    System.err.println("ATT error");
                                    continue LINES;
                                }
                                break;
                            case 7:
                                mat = Pattern.compile("[0-4]").matcher(elems[i]);
                                if (mat.lookingAt()) {
                                    command.append("AN" + elems[i] + " ");
                                } else {
                                    err = true;
                                    System.err.println("ANT error");
                                    continue LINES;
                                }
                                break;
                            case 8:
                                // Field 8 is the title. Later fields are joined back on with
                                // commas, so a title containing commas survives.
                                command.append("TT" + elems[i]);
                                break;
                            default:
                                command.append("," + elems[i]);
                                break;
                            }
                        } /* end elems */
                        // A line that failed a check never reaches this point. A full line such as
                        // ",05,76.5,90.0,0.1,21,0,1,FM" yields "SE05 SL76.5 SU90.0 ST0.1 MD21 AT0
                        // AN1 TTFM".
                        if (command.length() > 0) {
                            srcomms.add(command.toString());
                        }
                    } /* end FileReader */
                    br.close();
                    // The table is cleared even when no line was valid; the refresh after sending
                    // re-reads the receiver's banks.
                    clearList();
                    informDialog(srcomms);
                    if (err) {
                      JOptionPane.showMessageDialog(self, "Cannot import one or more search bank(s).", "Warning", JOptionPane.WARNING_MESSAGE);
                    }
                    return;
                } catch (IOException e) { }
                return;
            }
            // Reached only when the chosen file does not exist; every path through the loop
            // returns, so it runs once.
            JOptionPane.showMessageDialog(self, "File not found.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * Sends the queued commands one at a time on a background thread while a progress dialog is
     * shown, then starts a full refresh.
     */
    private void informDialog(final Vector<String> lv) {
        final int bs = lv.size();
        final InformDialog idlg = new InformDialog(self, "com/dorlevel/arl2300/img/import.png", "Importing search banks...", "Import", "Cancel", false);
        // The progress range is the number of queued commands, taken before the thread starts
        // removing them.
        idlg.setPrgValue(bs);
        idlg.setLocation(self.getX() + 200, self.getY() + 200);
        // import thread
        Thread th = new Thread() {
            public void run() {
                int i = 0;
              RUN_OFF:
                while (lv.size() > 0) {
                    try {
                        sleep(250); // なにはなくとも最初の待ち時間
                        if (idlg.getStat() == true) {
                            if (Defines.remainSCom < 8) {
                                Defines.remainSCom = arl.writeCom(lv.remove(0));
                                idlg.setValue(i++);
                            } else {
                                sleep(250);
                            }
                        } else {
                            break RUN_OFF;
                        }
                    } catch (InterruptedException e) { }
                } /* end while */
                // The flag is cleared so that an earlier refresh does not block refreshList; this
                // runs whether the import finished or was stopped.
                firstContacted = false;
                refreshList(); // after importing search bank, refresh list
                idlg.setVisible(false);
            } /* end run() */
        }; /* end th */
        th.start();
        idlg.setVisible(true);
    }

    /**
     * Activating, deactivating and deiconifying the window all re-validate its layout.
     */
    @Override
    public void windowActivated(WindowEvent event) { self.validate(); }
    @Override
    public void windowClosed(WindowEvent event) { }
    @Override
    public void windowClosing(WindowEvent event) {
        intcom.sendcom("TitlePnl:SrchPnl:WClosed");
        self.setVisible(false);
    }
    @Override
    public void windowDeactivated(WindowEvent event) { self.validate(); }
    @Override
    public void windowDeiconified(WindowEvent event) { self.validate(); }
    @Override
    public void windowIconified(WindowEvent event) { }
    @Override
    public void windowOpened(WindowEvent event) { }
}
