/*
 * Slider bound to a receiver command, disabled until the first reply. setup queues the command as
 * a query and starts a thread that checks every 777 ms and sends the command followed by the
 * slider value when that value differs from the last one seen. The first reply that starts with
 * the command sets the slider from characters commstart to commend and enables it. sitdown clears
 * the command, ends the polling loop and disables the slider.
 */
package com.dorlevel.arl2300.local;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JSlider;

public class LxSlider extends JSlider implements MouseWheelListener, RcvMsg, LxSetup{
	ARL2300 arl;
	private boolean firstContacted = false;
	boolean readWhile = false;
	int commstart = 0, commend = 0;
	
	String comm = "";
	
	public LxSlider(int maxval, ARL2300 larl){
		super(JSlider.HORIZONTAL,0,maxval,0);
		arl = larl;
		if(maxval>100){
			this.setMajorTickSpacing(50);
			this.setMinorTickSpacing(10);
		}else{
			// Ranges up to 100 get ticks every 10 and 5.
			this.setMajorTickSpacing(10);
			this.setMinorTickSpacing(5);
		}
		this.setPaintTicks(true);
		this.setPaintLabels(true);
		this.addMouseWheelListener(this);
		this.setEnabled(false);
	}
	
	@Override
	public void setup(String lcom,int lstart, int lend) {
		comm = lcom;
		commstart = lstart;
		commend = lend;
		if(firstContacted==false)
			arl.writeCom(lcom);
		readWhile = true;
		// polls the slider and sends the value whenever it changes
		Thread th = new Thread(){
			public void run(){
				// preval starts at 0, so a nonzero value read on the first check is sent even when
				// it came from the reply.
				int preval = 0, curval = 0;
				while(readWhile == true){
					try {
						Thread.sleep(777);
						curval = getSlidedValue();
						if(preval != curval){
							preval = curval;
							Defines.remainSCom = arl.writeCom(comm + String.valueOf(curval));
						}
					} catch (InterruptedException e) {
					}
					
				}
			}
		};
		th.start();

	}
	
	/**
	 * Only the three-argument setup binds this control.
	 */
	public void setup(String lcom) {
	}
	
	public void sitdown() {
		comm = "";
		readWhile = false;
		firstContacted = false;
		this.setEnabled(false);
	}
	
	int getSlidedValue(){
			return this.getValue();
	}
	
	public void mouseWheelMoved(MouseWheelEvent env){

		int cnt = env.getWheelRotation();
		if(cnt < 0){
			super.setValue(this.getValue()-1);
		}else if(cnt > 0){
			super.setValue(this.getValue()+1);
		}
		
	}
	
	@Override
	public void recvmsg(String msg) {
		if(firstContacted == false 
				&& comm.equals("")!=true
				&& msg.trim().indexOf(comm) == 0){
			try{
				// Example: with commstart 2 and commend 5, the trimmed reply "AB045" gives "045",
				// so the value becomes 45. A non-numeric field leaves the slider disabled and
				// still waiting.
				this.setValue(Integer.parseInt(msg.trim().substring(commstart,commend)));
				firstContacted = true;
				this.setEnabled(true);
			}catch(NumberFormatException e){ }
		}
		
	}
	
	public void beEnable(boolean stat){
		this.setEnabled(stat);
	}

}
