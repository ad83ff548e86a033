/*
 * Shows five VFO buttons and a refresh button, and keeps their labels in step with receiver
 * replies. Refresh sweeps all VFOs on a background thread. recvmsg relabels the button that a VFO
 * reply names and records that VFO's letter in firstVfo, which sets where the next sweep starts.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class VfoBtnPnl extends JPanel implements RcvMsg, RcvCom{
	ARL2300 arl;
	/**
	 * '0' means no VFO reply has been seen yet; recvmsg sets it to the letter of the latest one.
	 */
	char firstVfo='0';
	/**
	 * Starts as the button captions; recvmsg overwrites an entry with its frequency label.
	 */
	private String[] vfos={"A","B","C","D","E"};
	private VFObuttons[] vfo;
	private LButton refresh=new LButton("","com/dorlevel/arl2300/img/refresh.png"){
		public void clicked(ActionEvent ev){
			vfoInquiry();
		}
	};
	
	public VfoBtnPnl(ARL2300 larl){
		arl=larl;
		
		vfo=new VFObuttons[vfos.length];
	
		JPanel btnPnl=new JPanel(new GridLayout(1,5,0,0));
		setLayout(new BorderLayout());
		setBorder(new TitledBorder("VFO"));
		
		//A,B,C,D,E ボタン
		for(int i=0;i<5;i++){
			vfo[i]=new VFObuttons(this,vfos[i]);
			btnPnl.add(vfo[i]);
		}
		add(btnPnl,"Center");
		add(refresh,"East");
		intcom.add(this);
	}
	
	/**
	 * Runs on its own thread so that the 100 ms pauses do not block the caller. The letter
	 * advances before each VF command and wraps from F back to A, so the sweep ends on its start
	 * letter: with firstVfo 'C' it sends VFD, VFE, VFA, VFB, VFC.
	 */
	void vfoInquiry(){
		Thread th=new Thread(){
			public void run(){
				char fv=firstVfo;
				if(fv=='0')fv='A';
				Defines.remainSCom=arl.writeCom("VW@0");
				intcom.sendcom("TitlePnl:TBndPnl:WClosed");
				for(int i=0;i<5;i++){
					fv++;
					if(fv>='F')fv='A';
					Defines.remainSCom=arl.writeCom("VF"+fv);
					Defines.remainSCom=arl.writeCom("RX");
					arl.writeAddStat(".");
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
					
					}
				}
			}
		};
		th.start();
	}
	
	public void recvmsg(String msg){
		float freq=0;
		msg=msg.trim();	// the serial line keeps each line's CR
		try{
			if(msg.matches("^VA RF.*")){
				// Characters 5 to 13 are read as MHz, so "0145.0000" there gives the label "A:
				// 145.0MHz"; text that does not parse leaves the button unchanged.
				freq=Float.parseFloat(msg.substring(5,14));
				vfos[0]="A: "+freq+"MHz";
				vfo[0].setText(vfos[0]);
				firstVfo='A';
			}else if(msg.matches("^VB RF.*")){
				freq=Float.parseFloat(msg.substring(5,14));
				vfos[1]="B: "+freq+"MHz";
				vfo[1].setText(vfos[1]);
				firstVfo='B';
			}else if(msg.matches("^VC RF.*")){
				freq=Float.parseFloat(msg.substring(5,14));
				vfos[2]="C: "+freq+"MHz";
				vfo[2].setText(vfos[2]);
				firstVfo='C';
			}else if(msg.matches("^VD RF.*")){
				freq=Float.parseFloat(msg.substring(5,14));
				vfos[3]="D: "+freq+"MHz";
				vfo[3].setText(vfos[3]);
				firstVfo='D';
			}else if(msg.matches("^VE RF.*")){
				freq=Float.parseFloat(msg.substring(5,14));
				vfos[4]="E: "+freq+"MHz";
				vfo[4].setText(vfos[4]);
				firstVfo='E';
			}
		}catch(NumberFormatException e){
			
		}
	}
	
	public void beEnable(boolean stat){
		for(int i=0;i<vfos.length;i++){
			vfo[i].setEnabled(stat);
		}
		refresh.setEnabled(stat);
	}
	
	/**
	 * Sends the VF command of the pressed button, then IF and FP whatever the source was.
	 */
	void clicked(ActionEvent ev){
		intcom.sendcom("TitlePnl:TBndPnl:WClosed");
		String[] com={"VFA","VFB","VFC","VFD","VFE"};
		for(int i=0;i<vfo.length;i++){
			if(ev.getSource().equals(vfo[i])){
				Defines.remainSCom=arl.writeCom(com[i]);
				break;
			}
		}
		Defines.remainSCom=arl.writeCom("IF");
		Defines.remainSCom=arl.writeCom("FP");
	}

	@Override
	public void rcvcom(String com) {}
}
