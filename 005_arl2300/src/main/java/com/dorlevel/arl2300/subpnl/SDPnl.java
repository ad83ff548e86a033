/*
 * Shows the "SD Card" box holding a checkbox and owns an SDcardFrm that starts hidden. Receiver
 * messages go straight to that frame. The checkbox calls openSDcardFrm, which hands the open or
 * close state to the frame and resets the status text on close.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.local.RcvMsg;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SDPnl extends JPanel implements RcvMsg {

    private ARL2300 arl;
    
    private SDcardCheck sc;
    private SDcardFrm sf;
    
    public SDPnl(ARL2300 larl) {
        
        arl = larl;
        
        this.setBorder(new TitledBorder("SD Card"));
        sc = new SDcardCheck(this);
        sf = new SDcardFrm(this,arl);

        this.add(sc);

        sf.setVisible(false);
    }

    // RcvMsg
    public void recvmsg(String str) {
        sf.recvmsg(str);
    }

    public void beEnable(boolean stat) {
        sc.setEnabled(stat);
    }
    
    // Called by checkbox
    void openSDcardFrm(boolean stat) {

        sf.makeTable(stat);
        
        if(!stat){
            arl.writeStat("Ready.");
        }
    }
    
    void uncheck() {
        sc.setSelected(false);
    }
    
    // SDカードチェックボックスを有効/無効にする
    void chkShowHide(boolean stat) {
        
        if(stat){
            sc.setEnabled(true);
        }else {
            sc.setEnabled(false);
        }
    }
}
