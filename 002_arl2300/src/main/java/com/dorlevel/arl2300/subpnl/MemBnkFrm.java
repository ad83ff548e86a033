/*
 * Modal dialog for one memory bank's channel size and title. recvmsg matches incoming lines, and a
 * match replaces the single table row and copies its size and title into the chSize and bkTitle
 * editors. BankSet compares the editors with that row and, only when they differ, sends a write
 * and then a read of the same bank. The reply to that read comes back through recvmsg and
 * refreshes the row.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class MemBnkFrm extends JDialog implements RcvMsg{

    ARL2300 arl;
    JDialog self;
    MemrPnl mpnl;
    JTable mtbl;
    JProgressBar   listProgress = new JProgressBar(0, 40);
    private DefaultTableModel dtm;
    /**
     * Uses the self field because inside this anonymous LButton subclass, this refers to the
     * button, not the dialog.
     */
    LButton closeBtn = new LButton("Close","com/dorlevel/arl2300/img/exit.png") {
        public void clicked(ActionEvent ev){
            self.dispose();
        }
    };
    LButton bkSet = new LButton("BankSet","com/dorlevel/arl2300/img/enter.png") {
        public void clicked(ActionEvent ev){
            // Row 0 stays all null until a first reply is parsed, so nothing is sent before then.
            String rowChSize  = (String)mtbl.getValueAt(0,1);
            String rowBkTitle = (String)mtbl.getValueAt(0,2);
            if(rowChSize == null || rowBkTitle == null) return; // the bank not read yet
            String choiceChSize = chSize.getSelectedItem();
            String choiceBkTitle = bkTitle.getText().trim();
            boolean requireChange = false;
            if(!rowChSize.equals(choiceChSize)){
                requireChange = true;
            }
            if(!rowBkTitle.equals(choiceBkTitle)){
                requireChange = true;
            }
            if(requireChange){
                // Sends one line such as MW05 MC45 TTNEWS, combining the row's bank, the chosen
                // size and the trimmed title.
                Defines.remainSCom = arl.writeCom("MW"+ mtbl.getValueAt(0,0)+" "+
                                           "MC"+ chSize.getSelectedItem()+" "+
                                           "TT"+ bkTitle.getText().trim());
                // Waits 250 ms between the write and the MW read-back, whose reply rebuilds the
                // row through recvmsg.
                try{
                    Thread.sleep(250);
                }catch(InterruptedException e){
                }
                Defines.remainSCom = arl.writeCom("MW"+ mtbl.getValueAt(0,0));
            }
        }
    };
    ChSizeChoice chSize = new ChSizeChoice();
    JTextField bkTitle = new JTextField(12);

    private String[] bankLbl = {"Bank","Ch. size","Title"};
    /**
     * A single row, holding nulls until recvmsg parses a bank reply.
     */
    private String[][] banks = new String[1][bankLbl.length]; // first bank
    /**
     * Bank is 00 to 39 and size is two digits, so MW05 MC50 TTLOCAL gives the groups 05, 50 and
     * LOCAL; recvmsg's lookingAt only needs the match at the start of the text.
     */
    private final Pattern memBkPat = Pattern.compile("^MW([0-3]\\d) MC(\\d\\d) TT(.*)");


    public MemBnkFrm(ARL2300 larl,MemrPnl lmpnl){
        super(lmpnl, "Memory bank settings", true);
        arl = larl;
        mpnl = lmpnl;
        self = this;
        setLayout(new BorderLayout());
        makeNorthPnl();
        makeSouthPnl();
        setSize(330, 120);
        setResizable(false);
    }

    private void makeNorthPnl(){
        JPanel pnl = new JPanel(new BorderLayout());
        makeBkTbl(banks,bankLbl);
        JScrollPane sp=new JScrollPane(mtbl);
        pnl.add(sp,BorderLayout.CENTER);
        listProgress.setVisible(false);
        pnl.add(listProgress,BorderLayout.SOUTH);
        add(pnl, BorderLayout.CENTER);
    }

    private void makeSouthPnl(){
        JPanel pnl = new JPanel();
        pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
        JPanel cspnl = new JPanel(new FlowLayout(FlowLayout.LEFT,10,0));
        cspnl.add(new JLabel("Ch. Size"));
        cspnl.add(chSize);
        cspnl.add(new JLabel("Bank Title"));
        cspnl.add(bkTitle);
        pnl.add(cspnl);

        JPanel btpnl = new JPanel(new BorderLayout());
        btpnl.add(closeBtn,BorderLayout.WEST);
        btpnl .add(bkSet,BorderLayout.EAST);
        pnl.add(btpnl);
        add(pnl, BorderLayout.SOUTH);
    }

    /**
     * Sets dtm and mtbl, which recvmsg, selBank and BankSet all use; cells are read-only, so edits
     * go only through chSize and bkTitle.
     */
    private void makeBkTbl(String[][] bks,String[] lbls){
        dtm = new DefaultTableModel(bks,lbls){
            public boolean isCellEditable(int row,int col){
                return false;
            }
        };
        mtbl = new JTable(dtm);
        mtbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mtbl.setColumnSelectionAllowed(false);
        mtbl.setRowSelectionAllowed(false);
        mtbl.addMouseListener(new MouseListener(){
                public void mouseClicked(MouseEvent e){
                    selBank();
                }
                public void mousePressed(MouseEvent e){
                }
                public void mouseReleased(MouseEvent e){
                }
                public void mouseEntered(MouseEvent e){
                }
                public void mouseExited(MouseEvent e){
                }
            });
        TableColumn col = null;
        col = mtbl.getColumnModel().getColumn(0);
        col.setPreferredWidth(12);
        col = mtbl.getColumnModel().getColumn(1);
        col.setPreferredWidth(12);
        col = mtbl.getColumnModel().getColumn(2);
        col.setPreferredWidth(50);
    }

    /**
     * Copies row 0 back into the editors and discards unsaved edits; any click on the table does
     * this.
     */
    void selBank(){
        chSize.select((String)mtbl.getValueAt(0,1));
        bkTitle.setText((String)mtbl.getValueAt(0,2));
    }

    public void recvmsg(String str){
        Matcher mat = memBkPat.matcher(str);
        if(mat.lookingAt()){
            // Removing and then inserting at index 0 keeps the model at exactly one row.
            dtm.removeRow(0);
            dtm.insertRow(0,new String[]{mat.group(1),  //bank
                                         mat.group(2),  //ch size
                                         mat.group(3).trim()});//bank title
            selBank();
        }
    }

    /**
     * Places the dialog 40 pixels right of and above the owner before showing or hiding it;
     * because the dialog is modal, showing it blocks the caller until it closes.
     */
    public void beEnable(boolean stat){
        setLocation(mpnl.getX()+40,mpnl.getY()-40);
        setVisible(stat);
    }
}
