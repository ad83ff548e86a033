/*
 * Panel that holds the SD card Control checkbox and owns a hidden SDcardFrm. It forwards every
 * reply to that form and passes checkbox changes on as sf.makeTable(true) or sf.makeTable(false).
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.local.RcvMsg;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

// SDカード操作パネル
public class SDPnl extends JPanel implements RcvMsg{
    private ARL2300  arl;
    private SDcardCheck sc;
    private SDcardFrm sf;

    public SDPnl(ARL2300 larl)
    {
        arl = larl;
        setBorder(new TitledBorder("SD Card"));

        sc = new SDcardCheck(this);
        sf = new SDcardFrm(this, arl);
        add(sc);
        sf.setVisible(false);
    }

    public void recvmsg(String msg)
    {
        sf.recvmsg(msg);
    }

    public void beEnable(boolean stat)
    {
        sc.setEnabled(stat);
    }

    /**
     * SDcardCheck calls this with true when checked and false when unchecked.
     */
    void openSDcardFrm(boolean stat)
    {
        sf.makeTable(stat);
    }

    void uncheck()
    {
        sc.setSelected(false);
    }

    void chkShowHide(boolean stat)
    {
        if(stat)
            sc.setEnabled(true);
        else
            sc.setEnabled(false);
    }

}
