/*
 * Draws a spectrum trace over a fixed green grid and lets the mouse retune the receiver through
 * arl. After beEnable(true), a background thread sends "FD" while the receiver is in VFO or MEMR
 * mode. recvmsg treats "FD" replies as 160 level samples, and reads "RF" and "FP" tokens in other
 * replies as the centre frequency and span. Those two values label the axis and turn a click
 * position into a frequency. Clicks and wheel turns share one timestamp pair, so either can
 * suppress the other.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JPanel;

public class SpectDispPnl extends JPanel 
	implements MouseListener, MouseWheelListener, RcvMsg{
	/**
	 * ofst is the left margin in pixels; the plot spans pNum*xmag = 640 pixels, x=60 to x=700, and
	 * dRange puts the grid bottom at y=130.
	 */
	final int ofst = 60, dRange = 130;
	final int pNum = 160, xmag = 4, ymag = 1;
	final int wwidth = 800, wheight = dRange, fheight = 220;
	ARL2300 arl;
	private int[] sdata = new int[pNum];
	private float fspan, centerf;
	private Point pos = null;
	private long psec, msec;
	boolean isSpectDisplay = false;
	
	public SpectDispPnl(ARL2300 larl){
		arl = larl;
		// A level of 32 plots at y=127-32+35=130, the grid's bottom line, so the initial trace
		// lies flat there.
		for(int i = 0; i < sdata.length; i++)
			sdata[i] = 32;
		setLayout(new BorderLayout());
		addMouseListener(this);
		addMouseWheelListener(this);
		setSize(wwidth - 20, 500);
		msec = 0;
		psec = msec;
	}
	
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, wwidth, fheight);
		
		g.setColor(Color.GREEN);
		for(int i = 0; i <= 10; i++){
			g.drawLine(i * pNum * xmag / 10 + ofst, dRange, i * pNum * xmag / 10 + ofst, 10);
		}
		
		g.setColor(Color.CYAN);
		g.drawLine(ofst + pNum * xmag / 2, dRange, ofst + pNum * xmag / 2, 10);
		
		g.setColor(Color.GREEN);
		for(int i = 0; i <= (dRange - 10) / 10; i++){		
			g.drawLine(ofst, 10 * (i+1), ofst + pNum * xmag, 10 * (i+1));
		}
		// Until an "FD" reply sets the flag, only the empty grid is drawn.
		if(!isSpectDisplay) return;
		
      	g.setColor(Color.WHITE);
     	g.setFont(new Font("SanSerif", Font.BOLD, 10)); 
     	float startfreq = centerf - fspan / 2;
     	float stepfreq = fspan / 10;

      	// Labels only i=0, 5 and 10, the start, centre and end; centre 100 and span 10 give
      	// 95.000, 100.000 and 105.000.
      	for(int i = 0; i <= 10; i+=5){	
      		String centf = String.format("%4.3f", startfreq + stepfreq * i);     		
      		g.drawString(centf, i * pNum * xmag / 10 + ofst - 20, dRange + 15);
      	}
            
        g.setColor(Color.YELLOW);
      	g.drawString("+10dB", ofst + pNum * xmag + xmag * 3, 15);
      	g.drawString("-50dB", ofst + pNum * xmag + xmag * 3, 75);
      	g.drawString("-110dB", ofst + pNum * xmag + 5, dRange + 5);

        for(int i = 0; i < sdata.length-1; i++){
      		// A level L plots at y=162-L, so 32 lands on y=130 and 122 on y=40.
      		g.drawLine(i * xmag + ofst, (127 - sdata[i] + 35) * ymag, (i + 1) *xmag + ofst, (127 - sdata[i+1] + 35) * ymag);
      	}

	}
	
	public void mouseClicked(MouseEvent evt){
		// A click within 500 ms of the last accepted click or wheel turn is dropped, since both
		// handlers update psec.
		msec = new Date().getTime();
		if(msec - psec < 500) return;	// chattering
		psec = msec;
		pos = evt.getPoint();
		int xval = (int) pos.getX() - ofst;
		int yval = (int) pos.getY();
		double startf = centerf - fspan / 2.0;
		double stepf  = fspan / (double) (pNum * xmag);
		// Clamping keeps the result inside the shown span: centre 100, span 10, click at x=380
		// gives xval=320 and thisf=95+(10/640)*320=100.
		if(xval < 0)
			xval = 0;
		else if(xval > pNum * xmag) xval = pNum * xmag;
		double thisf = startf + stepf * xval;
		// Only clicks between y=10 and y=130 retune, and writeCom's return value goes to
		// Defines.remainSCom, which the polling thread reads.
		if(yval >= 10 && yval <= dRange)
			Defines.remainSCom = arl.writeCom("RF"+thisf);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {}
	}
	
	public void mouseEntered(MouseEvent evt){}
	public void mouseExited(MouseEvent env){}
	public void mousePressed(MouseEvent env){}
	public void mouseReleased(MouseEvent env){}
	
	public void mouseWheelMoved(MouseWheelEvent evt){
		msec = new Date().getTime();
		if(msec - psec < 250) return;	// chattering
		psec = msec;
		int cnt = evt.getWheelRotation();
		
		if(cnt < 0)
			arl.prevSpanSet();
		else if(cnt > 0)
			arl.nextSpanSet();
	}
	
	public void dataUpdate(String rdata){
		char[] rchar = rdata.toCharArray();
		// Only a 161-character payload is accepted, and just its first 160 characters become
		// samples.
		if(rchar.length != pNum + 1) return;

		for(int i = 0; i < sdata.length; i++){
			// Each character's code is a level, and anything above 128 is stored as 129, plotted
			// at y=33.
			sdata[i] = rchar[i];
			if(rchar[i] > 128)
				sdata[i] = 129;		// clamp out-of-range levels
		}
		repaint();
	}

	void setCenterFreq(String cfreq){
		try {
			centerf = Float.parseFloat(cfreq);			
		} catch (NumberFormatException ne){
		}
	}
	
	void setFreqSpan(String span){
		try{
			fspan = Float.parseFloat(span);
		} catch(NumberFormatException ne){
		}
	}

	public void beEnable(boolean stat){
		if(stat){		
			// Removing first leaves one registration of each listener, because the constructor
			// already added them.
			removeMouseListener(this);
			removeMouseWheelListener(this);
			addMouseListener(this);
			addMouseWheelListener(this);
			Thread th = new Thread(){
				public void run(){
					int interval = Defines.NORM_INT;
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {}
					while(Defines.isConnected){
						try {
							Thread.sleep(interval);
						} catch (InterruptedException e) {}
						// Outside VFO and MEMR no spectrum is requested and the trace is hidden.
						if(Defines.recv == Defines.RECV.VFO || Defines.recv == Defines.RECV.MEMR)
							Defines.remainSCom = arl.writeCom("FD");
						else {
							isSpectDisplay = false;
							repaint();
						}
						// Picks the next wait from remainSCom: below 8 NORM_INT, 8–13
						// CONFUS_L_INT, 14–20 CONFUS_M_INT, 21 and up CONFUS_H_INT.
						if(Defines.remainSCom < 8)
							interval = Defines.NORM_INT;
						else if(Defines.remainSCom < 14)
							interval = Defines.CONFUS_L_INT;
						else if(Defines.remainSCom < 21)
							interval = Defines.CONFUS_M_INT;
						else interval = Defines.CONFUS_H_INT;
					}
				}
			};
			th.start();
		} else {
			removeMouseListener(this);
			removeMouseWheelListener(this);
		}
	}

	public void recvmsg(String str){
		if(str.trim().indexOf("FD") != 0){
			StringTokenizer st = new StringTokenizer(str);
			while(st.hasMoreTokens()){
				String lstr = st.nextToken();
				if(lstr.indexOf("RF") == 0) setCenterFreq(lstr.substring(2));
				else if(lstr.indexOf("FP") == 0) setFreqSpan(lstr.substring(2));
			}
			return;
		}
		isSpectDisplay = true;
		dataUpdate(str.substring(2));
	}
}
