/*
 * Draws a 160-point spectrum trace on a green grid and lets the mouse read off and tune
 * frequencies. recvmsg feeds it: RF, FP and ST tokens set the centre frequency, span and step,
 * while "FD" messages carry trace data that dataUpdate stores before repainting. beEnable(true)
 * starts a thread that keeps requesting FD data while bit 0 of Defines.connStat is set. mouseMoved
 * works out the frequency under the pointer, which paintComponent shows and mouseClicked sends as
 * an RF command.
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
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JPanel;

class SpectDispPnl1 extends JPanel implements MouseListener, MouseWheelListener, MouseMotionListener, RcvMsg {

	final int update_interval=125; // update interval (mSec)
	final int ofst=50; //x offset of the plot area
	final int y_ofst=10;

	int pNum;
	int dRange;
	int default_frame_width;
	int default_frame_height;
	int xmag=1;
	int ymag=1;
	double rxstepf=100.0;
	String pos_f;
	int xpos;
	boolean dispSpectFreq=false;
	int xval, yval;
	ARL2300 arl;
	SpectDispPnl self;

	/**
	 * One level per plot point; 32 is the baseline, drawn as -110 dBm, and each unit above it adds
	 * 1 dB and ymag pixels.
	 */
	private int[] sdata;
	private double fspan;
	private double centerf;
	/**
	 * psec holds the time of the last accepted click or wheel step; both handlers compare against
	 * it, so each one also throttles the other.
	 */
	private long psec;	private long msec;
	boolean isSpectDisplay=false;

	SpectDispPnl1(ARL2300 larl) {
		super();
		arl=larl;
		default_frame_width=SpectDispPnl.x_width;
		default_frame_height=SpectDispPnl.y_height;
		dRange=SpectDispPnl.dRange;
		pNum=SpectDispPnl.pNum;

		sdata=new int[pNum];
		for (int j=0; j < sdata.length; j++)
			sdata[j]=32;
		setLayout(new BorderLayout());
		addMouseListener(this); //マウスのイベントを受け取る
		addMouseWheelListener(this); //マウスホィールのイベントを受け取る
		addMouseMotionListener(this);
		setSize(default_frame_width, default_frame_height);

		msec=0;	psec=msec;
	}

	void rcvSize(int w, int h) {
		//X軸倍率決定
		for(int i=1; i<=10; i++) {
			if (w<default_frame_width+pNum*i) {
				xmag=i;
				break;
			}
		}

		//Y軸倍率決定
		for(int i=1; i<=10; i++) {
			if (h<(default_frame_height*3)/4+dRange*i+y_ofst) {
				ymag=i;
				break;
			}
		}
	}

	int[] getXYmag() {
		int[] s=new int[2];

		s[0]=xmag;
		s[1]=ymag;

		return s;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		//ウィンドウサイズを取得
		int wwidth=pNum*xmag+(default_frame_width-110);
		int wheight=(dRange+y_ofst)*ymag;

		g.setColor(Color.BLACK); //背景色
		g.fillRect(0, 0, wwidth+200, wheight+290);
		g.setColor(Color.GREEN); //グリッド色
		// Eleven vertical lines are drawn every pNum/10=16 points, and the middle one is redrawn
		// in cyan to mark the centre frequency.
		for(int i=0; i<=10; i++)	 //Y軸GRID
			g.drawLine(ofst+i*(pNum/10)*xmag,  y_ofst+10*ymag*12, ofst+i*(pNum/10)*xmag,  y_ofst);

		g.setColor(Color.CYAN);
		g.drawLine(ofst+5*(pNum/10)*xmag,  y_ofst+10*ymag*12, ofst+5*(pNum/10)*xmag,  y_ofst);

		g.setColor(Color.GREEN); //グリッド色
		for(int i=0; i<=dRange/10; i++)
			g.drawLine(ofst,  y_ofst+10*ymag*i, ofst+pNum*xmag, y_ofst+10*ymag*i);

		// s socket disconnected
		if((Defines.connStat & 1)==0) return;

		if(!isSpectDisplay) return;

		// Scale の表示
		g.setColor(Color.WHITE);
		g.setFont(new Font("SanSerif", Font.BOLD, 10));
		double startfreq=centerf-fspan/2.0;
		double stepfreq=fspan/10.0;
		// Frequency labels are printed only at the left edge, the centre and the right edge (i =
		// 0, 5, 10).
		for (int i=0; i<=10; i+=5) {
			String centf=String.format("%4.3f", startfreq+stepfreq*i);
			g.drawString(centf, ofst+i*16*xmag-20, y_ofst+10*ymag*12+10);
		}

		//Y軸のスケール（暫定的に、50dB/Div）
		g.setColor(Color.YELLOW);
		g.drawString("+10dB", pNum*xmag+ofst+12, 16);
		g.drawString("-50dB", pNum*xmag+ofst+12, y_ofst+10*ymag*6);
		g.drawString("-110dB", pNum*xmag+ofst+5, y_ofst+10*ymag*12);

		for (int i=0; i < pNum-1; i++) {
			// Each segment joins point i to point i+1; a value of 32 sits on the baseline and 33
			// sits one ymag step higher.
			g.drawLine(ofst+i*xmag, y_ofst+10*ymag*12-(sdata[i]-32)*ymag, ofst+(i+1)*xmag, y_ofst+10*ymag*12-(sdata[i+1]-32)*ymag);
		}

		if(dispSpectFreq)	{
			//マウス等でスペクトラムの任意の場所を指したときにその周波数と受信レベルを表示
			if(xpos==pNum) xpos=pNum-1;
			g.drawString(pos_f+" MHz, "+(-110+sdata[xpos]-32)+"dBm", xval+ofst+5, yval+8);
		}
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
		msec=new Date().getTime();

		// Clicks within 500 ms of the last accepted click or wheel step are ignored.
		if(msec-psec<500) return;
		psec=msec;

		// クリックした場所の周波数を設定
		if(yval>=0 && yval<=10*ymag*12)	{
			// Only clicks inside the plot's height tune. pos_f is the frequency from the last
			// mouseMoved, and writeCom's result is stored as the count of queued commands.
			Defines.remainSCom=arl.writeCom("RF"+pos_f);
		}

		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) { }
	}

	@Override
	public void mouseEntered(MouseEvent evt) {
		return;
	}

	@Override
	public void mouseExited(MouseEvent env) {
		return;
	}

	@Override
    public void mousePressed(MouseEvent env) {
        return;
    }

	@Override
    public void mouseReleased(MouseEvent env) {
        return;
    }

	@Override
	public void mouseWheelMoved(MouseWheelEvent evt) {
		msec=new Date().getTime();
		if(msec-psec<250) return;
		psec=msec;

		int cnt=evt.getWheelRotation();
		if (cnt < 0) {
			arl.prevSpanSet();
		} else if(cnt>0) {
			arl.nextSpanSet();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point pos=e.getPoint();

		yval=(int)pos.getY()-y_ofst;
		xval=(int)pos.getX()-ofst;
		xpos = xval/xmag;
		if (xpos<0) xpos=0;
		else if (xpos>pNum) xpos=pNum;
		// With a centre of 100.0 MHz and a span of 1.0 MHz, the start is 99,500,000 Hz and the
		// step is 6,250 Hz, so point 80 maps to 100,000,000 Hz and pos_f becomes "100.0".
		long centerfHz=(long)(centerf*1000000);
		long fspanHz=(long)(fspan*1000000);
		long startfHz=centerfHz-fspanHz/2;
		long stepfHz=fspanHz/pNum;
		long posfHz=startfHz+xpos*stepfHz;
		if(posfHz<Defines.MINFREQ) posfHz=Defines.MINFREQ;
		else if(posfHz>Defines.MAXFREQ) posfHz=Defines.MAXFREQ;
		pos_f=String.valueOf(posfHz/1000000.0);
		// The readout shows only inside the plot height and when xval/xmag lies between -1 and
		// 161.
		dispSpectFreq=(yval>=0 && yval<=10*ymag*12 && xval/xmag>=-1 && xval/xmag<=161);
	}

	public void dataUpdate(String rdata) {
		char[] rchar=rdata.toCharArray();
		// Only a 162-character payload is accepted; its first 160 characters become levels, and
		// any level above '\200' is capped at '\201'.
		if (rchar.length!=162)
			return;

		for(int i=0; i<sdata.length; i++) {
			sdata[i]=rchar[i];
			if(rchar[i]>'\200')
				sdata[i]='\201';
		}

		repaint();
	}

	void setCenterFreq(String cfreq) {
		try {
			centerf=Double.parseDouble(cfreq);
		} catch(NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	void setFreqSpan(String span) {
		try {
			fspan=Double.parseDouble(span);
		} catch(NumberFormatException ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void beEnable(boolean enable) {
		if(enable) {
			// Removing each listener before adding it leaves exactly one registration, even after
			// repeated enables.
			removeMouseListener(this);
			removeMouseWheelListener(this);
			removeMouseMotionListener(this);
			addMouseListener(this); //マウスのイベントを受け取る
			addMouseWheelListener(this); //マウスホィールのイベントを受け取る
			addMouseMotionListener(this);
			final Thread th=new Thread() { // FDコマンドを周期的に発行＋スペクトラム表示
				@Override
				public void run() {
					int interval=Defines.NORM_INT;

					try {
						Thread.sleep(update_interval);
					} catch (InterruptedException e) {
					}
					// while m_r socket connected
					while((Defines.connStat & 1)==1) {
						try {
							Thread.sleep(interval);
						} catch (InterruptedException e) {
						}

						// FD is requested only while the receive mode is VFO or MEMR; in any other
						// mode the trace is hidden.
						if((Defines.recv != Defines.RECV.VFO) && (Defines.recv != Defines.RECV.MEMR)) {
							isSpectDisplay=false;
							repaint();
						} else {
							Defines.remainSCom=arl.writeCom("FD");
						}
						// Polling slows as pending commands pile up: every 515 ms below 8, every
						// 1255 ms below 14, every 2055 ms below 21, and every 15 s otherwise.
						if(Defines.remainSCom<8) interval=Defines.NORM_INT;
						else if(Defines.remainSCom<14) interval=Defines.CONFUS_L_INT;
						else if(Defines.remainSCom<21) interval=Defines.CONFUS_M_INT;
						else interval=Defines.CONFUS_H_INT;
					}
				}
			};
			th.start();
		} else {
			removeMouseListener(this);
			removeMouseWheelListener(this);
			removeMouseMotionListener(this);
		}
	}

	@Override
	public void recvmsg(String msg) {
		// When bit 0 is clear, mouse input is detached; otherwise each listener is re-registered
		// exactly once.
		if((Defines.connStat & 1)==0) {
			removeMouseListener(this);
			removeMouseWheelListener(this);
			removeMouseMotionListener(this);
		} else {
			removeMouseListener(this);
			removeMouseWheelListener(this);
			removeMouseMotionListener(this);
			addMouseListener(this); //マウスのイベントを受け取る
			addMouseWheelListener(this); //マウスホィールのイベントを受け取る
			addMouseMotionListener(this);
		}

		// msg が FD であるときは dataUpdate() が、その他の時は各コントロールへデータ送出
		if(msg.trim().indexOf("FD")!=0) {
			for (StringTokenizer st=new StringTokenizer(msg); st.hasMoreTokens();) {
				String lstr=st.nextToken();
				if(lstr.indexOf("RF")==0) {
					setCenterFreq(lstr.substring(2));
				}	else if(lstr.indexOf("FP")==0) {
					setFreqSpan(lstr.substring(2));
				} else if(lstr.indexOf("ST")==0) {
					this.rxstepf=Double.parseDouble(lstr.substring(2).replace("+", ""));
				}
			}
		} else {
			if(Defines.isDispSpectrum) {
				isSpectDisplay=true;
				// substring(3) drops "FD" and the character after it, leaving the 162-character
				// payload that dataUpdate expects.
				dataUpdate(msg.substring(3));
			}
		}
	}
}
