/*
 * Shows the "IQ Recording" box holding a Control checkbox and owns the IQ control window. Checking
 * and unchecking route through frmEnable, which stops any recording before hiding the window.
 * Receiver messages are passed on to the window.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * IQ Recording Panel
 */
public class IQPnl extends JPanel implements RcvMsg,RcvCom {

    private ARL2300 arl;
    
    private IqCheck iqc;
    private IQFrm iqfrm;
    
    public IQPnl(ARL2300 larl) {
        arl = larl;

        this.setBorder(new TitledBorder("IQ Recording"));
        iqc = new IqCheck(this);
        iqfrm = new IQFrm(this,arl);

        this.add(iqc);

        // Starts hidden. This also records the window's initial position.
        iqfrm.frmEnable(false);
    }

    // RcvCom
    public void rcvcom(String str) {
        
    }

    // RcvMsg
    @Override
    public void recvmsg(String str) {
        iqfrm.recvmsg(str);
    }

    @Override
    public void beEnable(boolean stat) {
        iqc.setEnabled(stat);
    }
    
    // Called by checkbox
    public void frmEnable(boolean stat) {

        if(!stat){
            iqfrm.killAriq();   
        }
        
        iqfrm.frmEnable(stat);
    }
    
    /**
     * Used by IQFrm when a startup check fails or the window is closed.
     */
    void doUncheck() {
        iqc.setSelected(false);
    }
}
