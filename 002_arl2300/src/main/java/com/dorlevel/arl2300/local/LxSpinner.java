/*
 * Spinner tied to one receiver setting through ARL2300. setup sends a query command and starts a
 * polling thread, and recvmsg takes the first matching reply to set the initial value and enable
 * the control. From then on, the thread sends each changed value back as the command followed by
 * the number. sitdown stops the polling and resets the contact state.
 */
package com.dorlevel.arl2300.local;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class LxSpinner extends JSpinner implements RcvMsg, LxSetup{
    ARL2300 arl;
    boolean firstContacted = false;
    boolean readWhile = false;
    /**
     * commstart and commend bound the value's characters within a reply, and comm is the prefix
     * shared by the query, the reply and the outgoing set commands.
     */
    int commstart = 0, commend = 0;
    String comm = "";
    boolean isDouble = false;

    public LxSpinner(int val, int min, int max, int step, ARL2300 larl) {
        arl = larl;
        SpinnerNumberModel model = new SpinnerNumberModel(val, min, max, step);
        // After the model is set, the editor's text field is made read-only, so the value changes
        // only through the arrows or setValue.
        setModel(model);
        ((JSpinner.NumberEditor)this.getEditor()).getTextField().setEditable(false);
        isDouble = false;
    }

    public LxSpinner(double val, double min, double max, double step, ARL2300 larl) {
        arl = larl;
        SpinnerNumberModel model = new SpinnerNumberModel(val, min, max, step);
        setModel(model);
        ((JSpinner.NumberEditor)this.getEditor()).getTextField().setEditable(false);
        isDouble = true;
    }

    public void setup(String lcom) {

    }
    public void setup(String lcom, int lstart, int lend) {
        comm = lcom;
        commstart = lstart;
        commend = lend;
        if(!firstContacted) 
            arl.writeCom(lcom);
        readWhile = true;
        // Polls every 777 ms until sitdown clears readWhile. A command is sent only when the value
        // differs from the last one seen and only after first contact.
        Thread th = new Thread() {
            public void run() {
                int preval = 0;
                while(readWhile) {
                    try {
                        Thread.sleep(777);
                        int curval = getCurVal(isDouble);
                        if (preval != curval) {
                            preval = curval;
                            if(firstContacted) 
                                Defines.remainSCom = arl.writeCom(comm+String.valueOf(curval));
                        }
                    } catch(InterruptedException exc) {
                    }
                }
            }
        };
        th.start();
    }

    public void sitdown() {
        comm="";
        readWhile = false;
        firstContacted = false;
        setEnabled(false);
    }

    int getCurVal(boolean stat) {
        // Double spinners are sent in tenths, so 14.5 becomes 145.
        if(stat)
            return (int) ((Double)getValue()*10.0);
        else
            return ((Integer)getValue()).intValue();
    }

    public void recvmsg(String msg) {
        if(!firstContacted && !comm.isEmpty()) {
            // A reply counts only if it starts with comm and its trimmed length equals comm's
            // length plus the value field. With comm "AG", start 2 and end 5, the reply "AG123"
            // sets the value to 123.
            if((msg.trim().indexOf(comm) == 0) &&
                        (msg.trim().length() == (commend-commstart+comm.length()))) {
                try {
                    if(isDouble)
                        setValue(Double.parseDouble(msg.substring(commstart, commend)));
                    else
                        setValue(Integer.parseInt(msg.substring(commstart, commend)));
                    firstContacted = true;
                    setEnabled(true);
                } catch(NumberFormatException ex) {
                }
            }
        }
    }

    public void beEnable(boolean stat) {
        this.setEnabled(stat);
    }
}
