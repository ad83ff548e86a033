/*
 * Panel holding a TermCheck control and a hidden TermFrame for raw command traffic. Received
 * messages reach the frame only while termOut is true. openTermFrame sets termOut and opens or
 * closes the frame in one step, while beEnable and uncheck act on the TermCheck alone.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.local.RcvMsg;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class CommPnl extends JPanel implements RcvMsg {

    private TermCheck tc;
    private TermFrame tf;
    private boolean termOut = false;
    private ARL2300 arl;

    public CommPnl(ARL2300 larl){
        arl = larl;
        setBorder(new TitledBorder("Command"));
        tc = new TermCheck(this);
        tf = new TermFrame(this, arl);
        add(tc);
        tf.setVisible(false);
    }

    public void recvmsg(String str){
        if(termOut) {
            tf.writeTerm(str);
        }
    }

    public void beEnable(boolean stat){
        tc.setEnabled(stat);
    }

    void openTermFrame(boolean stat){
        termOut = stat;
        tf.openFrame(stat);
    }

    void uncheck(){
        tc.setSelected(false);
    }
}
