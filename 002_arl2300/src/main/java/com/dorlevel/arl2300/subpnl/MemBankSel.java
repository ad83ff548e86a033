/*
 * Bank selector for 00 to 39 that batches quick changes. Each selection bumps curcnt. A polling
 * thread started by ctrlThread(true) calls MemrPnl.readMemCh at most once per 1.5 seconds, and
 * only when curcnt differs from precnt.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 40Bk
 */
class MemBankSel extends Choice implements ItemListener{

    MemrPnl pnl;
    /**
     * precnt starts below curcnt, so the first poll after the first start triggers one read even
     * with no selection made.
     */
    int precnt = 0;
    int curcnt = 1;
    boolean thStat;

    MemBankSel(MemrPnl lpnl){
        pnl = lpnl;
        for(int i=0;i < 40;i++){
            add(String.format("%02d", i));
        }
        addItemListener(this);
    }

    /**
     * Passing false only clears thStat, so the running thread stops after its current sleep and
     * poll; each call with true starts another thread.
     */
    public void ctrlThread(boolean stat){
        if(stat){
           thStat = true;
           Thread th = new Thread(){
                public void run(){
                    while(thStat){
                        try{
                            Thread.sleep(1500); // read only once after a series of changes
                            goProcess();
                        }catch(InterruptedException e){
                        }
                    }
                }
            };
            th.start();
        }else {
            thStat = false;
        }
    }

    public void itemStateChanged(ItemEvent ev){
        curcnt++;
    }

    void goProcess(){
        if(precnt !=curcnt){
            pnl.readMemCh();
            precnt = curcnt;
        }
    }
}
