/*
 * Shows the receiver's current mode as a bold label taken from incoming receiver messages.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.Font;
import java.util.regex.Matcher;

import javax.swing.JLabel;
import javax.swing.JPanel;

// Rcv Mode Panel
public class RcvPnl extends JPanel implements RcvMsg {

    ARL2300 arl;
    
    private JLabel rcvLabel;
    
    /**
     * Indexes must line up with Defines.rxPat: the i-th pattern selects the i-th label.
     */
    private final String[] menuStr = {"VFO", "Normal Search", "Memory Read", "Memory Scan"};
    /**
     * Last label shown, kept so repeated messages in the same mode skip resetting the label.
     */
    private String prevRcvr = "";

    
    public RcvPnl(ARL2300 larl) {
        
        arl = larl;
        
        rcvLabel = new JLabel("Receiver");
        rcvLabel.setFont(new Font("SansSerif",Font.BOLD,16));
        this.add(rcvLabel);
    }

    // RcvMsg
    @Override
    public void recvmsg(String str) {
        
        Matcher mat;
        
        // Patterns are tried in order, and only the first one matching at the start of the message
        // counts. A message matching none leaves the label as it was.
        for(int i = 0; i < Defines.rxPat.length;++i){
            mat = Defines.rxPat[i].matcher(str);
            if(mat.lookingAt()){
                if(!prevRcvr.equals(menuStr[i])){
                    rcvLabel.setText(menuStr[i]);
                    prevRcvr = menuStr[i].trim();
                }
                break;
            }
        }
    }

    @Override
    public void beEnable(boolean stat) {
        rcvLabel.setEnabled(stat);
    }
}
