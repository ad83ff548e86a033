/*
 * Modal dialog that lists the receiver's pass list in a read-only table of bank, number and
 * frequency. Each PR reply that reaches recvmsg adds one row. Refresh and Delete clear the table
 * and send PR, so the list is rebuilt from the receiver's answer. Delete first sends PD with the
 * selected row's bank and number, and Exit clears the table and hides the dialog.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class PassLstDialog extends JDialog implements RcvMsg {

    ARL2300 arl;
    private final String [] tbllbl = {"Bank", "No.", "Freq.[MHz]"};
    JDialog self;
    /**
     * For "PR0512 0145.500000" the groups are bank "05", number "12" and frequency "0145.500000".
     * Bank and number are kept as two-digit text, so Delete can send them back unchanged as
     * "PD0512".
     */
    private final Pattern prRegex = Pattern.compile("^PR([0-3]\\d)([0-2]\\d) ([0-3]\\d{3}\\.\\d{6})");

    private LButton delBtn = new LButton("Delete", "com/dorlevel/arl2300/img/delete.png"){
        public void clicked(ActionEvent ev){
            // getSelectedRow returns -1 when no row is selected, and then nothing is sent.
            int row = tbl.getSelectedRow();
            if(row >= 0){
                String bk = (String)tbl.getValueAt(row, 0);
                String no = (String)tbl.getValueAt(row, 1);
                // The delete is written before the table is cleared and PR is sent, so the
                // reloaded list comes after the removal request.
                Defines.remainSCom = arl.writeCom("PD"+bk+no);
                clearTable();
                Defines.remainSCom = arl.writeCom("PR");
            }
        }
    };

    private LButton exitBtn = new LButton("Exit", "com/dorlevel/arl2300/img/exit.png"){
        public void clicked(ActionEvent ev){
            clearTable();
            self.setVisible(false);
        }
    };

    private LButton refreshBtn = new LButton("Refresh", "com/dorlevel/arl2300/img/refresh.png"){
        public void clicked(ActionEvent ev){
            clearTable();
            Defines.remainSCom = arl.writeCom("PR");
        }
    };
    JTable tbl;
    DefaultTableModel dtm;

    public PassLstDialog(SrchPnl lsrch, ARL2300 larl)
    {
        super(lsrch, "Pass list", true);

        arl = larl;
        self = this;

        setSize(330, 300);
        setResizable(false);
        setLocation(lsrch.getX()+100, lsrch.getY()+100);
        setLayout(new BorderLayout());

        JPanel bpnl = new JPanel();
        bpnl.setLayout(new FlowLayout(FlowLayout.CENTER));
        bpnl.add(exitBtn);
        bpnl.add(refreshBtn);
        bpnl.add(delBtn);
        add(bpnl, BorderLayout.NORTH);
        
        JPanel pnl = new JPanel();
        pnl.setLayout(new BorderLayout());
        
        makeTable();

        JScrollPane sp = new JScrollPane(tbl);
        pnl.add(sp, BorderLayout.CENTER);
        add(pnl, BorderLayout.CENTER);
    }

    private void makeTable()
    {
        dtm = new DefaultTableModel(
            new String[0][tbllbl.length],
            tbllbl
            ) {
                public boolean isCellEditable(int row, int col){
                    return false;
                }
        };
        tbl = new JTable(dtm);
        // Single selection, so Delete always works on exactly one row.
        tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl.setColumnSelectionAllowed(false);

        TableColumn col = null;
        col = tbl.getColumnModel().getColumn(0);
        col.setPreferredWidth(40);
        col = tbl.getColumnModel().getColumn(1);
        col.setPreferredWidth(40);
        col = tbl.getColumnModel().getColumn(2);
        col.setPreferredWidth(150);
    }

    /**
     * Rows are removed from last to first, so each index is still valid after the row before it is
     * removed.
     */
    void clearTable()
    {
        int rowNum = dtm.getRowCount();
        while(rowNum > 0){
            rowNum--;
            dtm.removeRow(rowNum);
        }
    }

    /**
     * Passing through double drops the zero padding, so "0145.500000" becomes "145.5". Text that
     * does not parse gives "0.0".
     */
    private static String parseFREQ(String freqs)
    {
        double freqf = 0.0;
        try{
            freqf = Double.parseDouble(freqs);
        }catch(NumberFormatException e) {
            return "0.0";
        }
        return String.valueOf(freqf);
    }


    /**
     * Every matching line adds a row with no check for duplicates, so callers clear the table
     * before sending PR again.
     */
    public void recvmsg(String msg)
    {
        Matcher rxMat= prRegex.matcher(msg);
        if(rxMat.lookingAt()){
            dtm.addRow(
                new String[] {
                    rxMat.group(1).trim(),
                    rxMat.group(2).trim(),
                    parseFREQ(rxMat.group(3).trim()),
                });
        }
    }

    public void beEnable(boolean stat)
    {
        
    }
}
