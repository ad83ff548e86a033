/*
 * Spinner bound to a receiver command. It holds either integers or doubles, its editor text field
 * is read-only, and it starts disabled. setup queues the command as a query and starts a thread
 * that reads the value every 777 ms. Once a reply has arrived, that thread sends the command
 * followed by the value whenever it changed. recvmsg accepts only the first reply of the expected
 * length, parses characters commstart to commend and enables the spinner. sitdown clears the
 * binding and ends the loop.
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
	int commstart = 0, commend = 0;
	String comm = "";
	boolean isDouble = false;
	
	public LxSpinner(int val,int min,int max,int step,ARL2300 larl){
		arl = larl;
		SpinnerNumberModel model = new SpinnerNumberModel(val,min,max,step);
		this.setModel(model);
		((JSpinner.NumberEditor)this.getEditor()).getTextField().setEditable(false);
		this.setEnabled(false);
		// isDouble selects how getCurVal and recvmsg convert values.
		isDouble = false;
	}
	
	public LxSpinner(double val,double min,double max,double step,ARL2300 larl){
		arl = larl;
		SpinnerNumberModel model = new SpinnerNumberModel(val,min,max,step);
		this.setModel(model);
		((JSpinner.NumberEditor)this.getEditor()).getTextField().setEditable(false);
		this.setEnabled(false);
		isDouble = true;
	}
	
	/**
	 * Only the three-argument setup binds this control.
	 */
	@Override
	public void setup(String lcom) {

	}
	
	public void setup(String lcom,int lstart, int lend) {
		comm = lcom;
		commstart = lstart;
		commend = lend;
		if(firstContacted == false)			
			arl.writeCom(lcom);
		readWhile = true;
		// polls the spinner and sends the value whenever it changes
		Thread th = new Thread(){
			public void run(){
				int preval = 0, curval;
				while(readWhile == true){
					try {
						Thread.sleep(777);
						curval = getCurVal(isDouble);
						if(preval != curval){
							preval = curval;
							// Before the first reply, changes only update preval and are not sent.
							if(firstContacted == true)
								Defines.remainSCom = arl.writeCom(comm + String.valueOf(curval));
						}
					} catch (InterruptedException e) {
					}
					
				}
			}
		};
		th.start();
	}
	
	public void sitdown() {
		comm = "";
		readWhile = false;
		firstContacted = false;
		this.setEnabled(false);
	}
	
	// double values are sent scaled by 10
	int getCurVal(boolean stat){
		// Example: 2.5 is sent as 25. The cast truncates, so anything finer than a tenth is
		// dropped.
		if(stat == true)
			return (int)((Double)this.getValue() * 10.0);
		else
			return ((Integer)this.getValue()).intValue();
	}

	public void recvmsg(String msg) {
		// Example: with comm "AB", commstart 2 and commend 5, only a trimmed reply of 5
		// characters, such as "AB045", is accepted.
		if(firstContacted == false 
				&& comm.isEmpty()!=true
				&& msg.trim().indexOf(comm) == 0
				&& msg.trim().length() == commend - commstart + comm.length() 
				){
			try{
				if(isDouble == true)
					this.setValue(Double.parseDouble(msg.substring(commstart, commend)));
				else
					this.setValue(Integer.parseInt(msg.substring(commstart, commend)));
				// Set only after a successful parse, so a bad reply leaves the spinner waiting for
				// another.
				firstContacted = true;
				this.setEnabled(true);
			}catch(NumberFormatException e){ }
		}
	}
	
	public void beEnable(boolean stat) {
		this.setEnabled(stat);
		
	}

}
