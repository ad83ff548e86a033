/*
 * Shows a frequency as ten digit labels and lets the wheel over any of the first arrSize digits
 * step that digit, with carry or borrow into higher digits. The handler reads the displayed digits
 * as a number, checks freqLimit, updates the digits through carryUpDn, then passes the MHz string
 * from getFreqValMHz to setFreq; subclasses supply both of these.
 */
package com.dorlevel.arl2300.local;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class FreqDispPanel extends JPanel{
	FreqDispPanel self;
	JLabel[] digit;
	JLabel periodLbl,spaceLbl;
	int arrSize;
	final int fullArrSize=10;
	final int duration=750;
	long psec,msec,curFreq;
	
	public FreqDispPanel(int fontSize,int arSiz){
		this(fontSize,arSiz,0);
	}
	
	public FreqDispPanel(int fontSize,int arSiz,int skip){
		super();
		
		arrSize=arSiz;
		self=this;
		
		setLayout(new FlowLayout());
		
		msec=0;
		psec=msec;
		
		digit=new JLabel[fullArrSize];
		for(int i=0;i<fullArrSize;i++){
			digit[i]=new JLabel("0");
			digit[i].setFont(new Font("SanSerif",Font.BOLD,fontSize));
			if(i<arrSize){
				digit[i].addMouseWheelListener(new MouseWheelListener(){
					public void mouseWheelMoved(MouseWheelEvent evt){
						
						msec=(new Date()).getTime();
						// Events within 750 ms of the last accepted one are dropped; psec starts
						// at 0, so the first event always passes.
						if((msec-psec)<=duration)
							return;
						
						int cnt=evt.getWheelRotation();
						curFreq=Long.parseLong(self.getFreqValStr());
						
						for(int j=0;j<fullArrSize;j++){
							if(evt.getSource().equals(digit[j])){
								if(cnt<0){
									if(freqLimit(curFreq,j,true))
										self.carryUpDn(j,true);
								}else if(cnt>0){
									if(freqLimit(curFreq,j,false))
										self.carryUpDn(j,false);
								}
								self.setFreq(getFreqValMHz());
							}
						}
						psec=msec;
					}
				});
			}
		}
		
		periodLbl=new JLabel(".");
		periodLbl.setFont(new Font("SanSerif",Font.BOLD,fontSize));
		spaceLbl=new JLabel(" ");
		spaceLbl.setFont(new Font("SanSerif",Font.BOLD,fontSize));
								
		// The first skip positions of digits 0-3 take spaceLbl instead of a digit; the period
		// follows, and digits 7 to 9 at or past arrSize are hidden.
		for(int i=0;i<4;i++)
			if(i<skip)
				add(spaceLbl);
			else
				add(digit[i]);
		add(periodLbl);
		add(new JLabel(" "));
		for(int i=4;i<7;i++)add(digit[i]);
		add(spaceLbl);
		for(int i=7;i<fullArrSize;i++){add(digit[i]);if(i>=arrSize)digit[i].setVisible(false);}
	}
	
	public void setEnabled(boolean stat){
		for(int i=0;i<fullArrSize;i++)
			digit[i].setEnabled(stat);
		periodLbl.setEnabled(stat);		
		spaceLbl.setEnabled(stat);		
	}
	
	/**
	 * Index 4 of fval is taken as the period and skipped: "0145.000000" sets the ten digits to
	 * 0145000000.
	 */
	public void updateFreqDisp(String fval){
		char[] fvalarr=fval.toCharArray();
		int j=0;
		for(int i=0;i<fvalarr.length;i++){
			if(i==4)continue;
			digit[j].setText(String.valueOf(fvalarr[i]));
			j++;
		}
	}
	
	String getFreqValStr(){
		StringBuilder freq=new StringBuilder();
		
		for(int i=0;i<arrSize;i++)
			freq=freq.append(digit[i].getText());
		return new String(freq);
	}
	
	String getFreqValMHz(){
		StringBuilder freq=new StringBuilder(getFreqValStr());
		
		// Inserts the period after the fourth digit: "0145000000" becomes "0145.000000".
		freq.replace(4,4,".");
		return new String(freq);
	}
	
	void carryUpDn(int keta,boolean dir){
		int value=0;
		int delta=1;
		
		// Only the last digit can step by 2: above 3150000000 when dir is true, and from
		// 3150000000 upward when dir is false.
		if(keta==9){
			if(dir && curFreq>3150000000L)
				delta=2;
			else if(!dir && curFreq>=3150000000L)
				delta=2;
		}
		
		try{
			value=Integer.parseInt(digit[keta].getText());
		}catch(NumberFormatException e){
		
		}
			
		// dir true subtracts delta and dir false adds it; on wrap the digit to the left is stepped
		// by 1 recursively, so 9 with delta 2 and dir false becomes 1 and carries.
		if(dir){
			if(value<delta){
				digit[keta].setText(String.valueOf(value+10-delta));
				carryUpDn(keta-1,dir);
			}else{
				digit[keta].setText(String.valueOf(value-delta));
			}
		}else{
			if(value+delta>9){
				digit[keta].setText(String.valueOf(value+delta-10));
				carryUpDn(keta-1,dir);
			}else{
				digit[keta].setText(String.valueOf(value+delta));
			}
		}
	}
	
	abstract public boolean freqLimit(long freq,int keta,boolean dir);
	abstract public void setFreq(String fval);
}
