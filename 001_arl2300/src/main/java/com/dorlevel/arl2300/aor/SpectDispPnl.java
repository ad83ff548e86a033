/*
 * Draws a 160-point receiver spectrum over a green grid and lets the mouse retune the receiver or
 * change the span. recvmsg feeds the panel. Messages that start with "FD" carry the trace, which
 * dataUpdate copies into sdata before repainting. Other messages update centerf and fspan from
 * "RF" and "FP" tokens, and the axis labels and click mapping both use those values.
 * beEnable(true) starts a thread that sends "FD" requests while bit 1 of Defines.connStat is set,
 * and it stretches the interval as Defines.remainSCom grows.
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

/**
 * レシーバースペクトラムを表示します
 */
public class SpectDispPnl extends JPanel implements MouseListener, MouseWheelListener,
	RcvMsg{
	
	final int ofst = 60;// 左のマージン
	final int dRange = 130;// 画面の高さ
	final int pNum = 160;// 表示点数
	final int xmag = 4;// x軸の表示倍率
	final int ymag = 1;// y軸の表示倍率
	final int wwidth = 800;// 横幅
	final int wheight = dRange;// 縦幅
	final int fheight = wheight+90;

	ARL2300 arl;// 本体フレームへのポインタ
	/**
	 * Level values drawn at y = 127 - v + 35, so 32 lands on the bottom grid line (y=130) and the
	 * cap of 129 lands at y=33.
	 */
	private int [] sdata = new int[pNum];// スペクトラム
	private float fspan;// スパン幅MHz
	private float centerf;// 中心周波数
	private Point pos = null;// 直前にクリックされた座標
	private long psec, msec;// 直前に動いた時間
	boolean isSpectDisplay = false;

	public SpectDispPnl(ARL2300 receiver){
		arl = receiver;
		// A flat trace of 32 sits on the bottom line (127-32+35 = 130) until the first FD data
		// arrives.
		for(int i = 0; i < sdata.length; i++){
			sdata[i] = 32;
		}
		setLayout(new BorderLayout());// ボーダーレイアウト
		addMouseListener(this);
		addMouseWheelListener(this);
		setSize(780, 500);
		msec = 0;
		psec = msec;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// 背景をクリア
		g.setColor(Color.BLACK);
		g.fillRect(0,0,800,wheight+90);

        // 目盛りを表示する
		g.setColor(Color.GREEN);
		// y軸
		for(int i = 0; i <= 10; i++){
			g.drawLine(i*64+ofst, wheight, i*64 + ofst, dRange-120);
		}
		// y中心
		g.setColor(Color.CYAN);
		// 380 = ofst + 5*64, the centre division where centerf falls.
		g.drawLine(380, wheight, 380, dRange-120);
		// x軸
        g.setColor(Color.GREEN);
		for(int i = 0; i <= 12; i++){
			// Thirteen horizontal lines at y = 10, 20, … 130.
			g.drawLine(ofst, 10*(i+1), 10*64+ofst, 10*(i+1));
		}
		////////////////////////
		if((Defines.connStat & 2) == 2){
			return;
		}

		// Labels and trace stay hidden until an FD message sets isSpectDisplay; the polling thread
		// clears it outside VFO/MEMR modes.
		if(!isSpectDisplay){
			return;
		}
		g.setColor(Color.WHITE);
		g.setFont(new Font("SanSerif",Font.BOLD, 10));
		// 周波数を書き込む
		Float val;
        float startfreq = centerf - fspan/2.0f;
        float stepfreq = fspan/10.0f;
		// 左、真ん中、右に周波数を書き込む
		for(int i = 0; i <= 10; i+=5){
			val = startfreq + stepfreq * i;
			String centf = String.format("%4.3f", val);
			g.drawString(centf, ofst+(i*16*xmag)-20, wheight+15);
		}
		g.setColor(Color.YELLOW);
		g.drawString("+10dB", 712, 15);
		g.drawString("-50dB", 712, 75);
		g.drawString("-110dB", 705, 135);

		// スペクトラム
		for(int i = 0 ; i < sdata.length-1; i++ ){
			g.drawLine(ofst+i*xmag, (127-sdata[i] + 35)*ymag,
					ofst+(i+1)*xmag, (127-sdata[i+1] + 35)*ymag);
		}
	}

	@Override
	/**
	 * マウスをクリックしたかどうかのリスナーです<br>
	 * 周波数をセットにいきます
	 */
	public void mouseClicked(MouseEvent evt) {
		// 直前に動いた時間
		msec = (new Date()).getTime();
		// A click within 500 ms of the last click or wheel move is dropped; psec is shared by both
		// handlers.
		if((msec - psec) < 500)return;
		psec = msec;
        pos = evt.getPoint();
        int xval = (int)pos.getX() - ofst;
        int yval = (int)pos.getY();
        double startf = centerf - fspan/2.0;
        // Frequency per pixel over the 640 px trace width.
        double stepf = fspan / (double)(xmag * pNum);
        // Clamps x to 0..640 so points left or right of the trace map to the band edges.
        if(xval < 0){
        	xval = 0;
        }else if(xval > xmag*pNum){
        	xval = xmag*pNum;
        }
        // Example: centerf 100, fspan 10, click at x=380 → xval 320 → 95 + 320*10/640 = 100.
        double thisf = startf + (stepf*xval);
        // Only clicks between y=10 and y=130, inside the grid, send a tune command.
        if(yval >= 10 && yval <= wheight){
        	Defines.remainSCom = arl.writeCom("RF" + thisf);
        }
		// 0.1秒は待つ
		try{
			Thread.sleep(100);
		}catch(InterruptedException e){
		}
	}

	@Override
	public void mouseEntered(MouseEvent evt) {
		;
	}

	@Override
	public void mouseExited(MouseEvent evt) {
		;
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		;
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent evt) {
		// 直前動いた時間
		msec = (new Date()).getTime();
		// Wheel moves within 250 ms of the previous click or wheel move are ignored.
		if((msec - psec) < 250)return;
		psec = msec;
    	int cnt = evt.getWheelRotation();
    	// Negative rotation steps to the previous span, positive to the next; zero does nothing.
    	if(cnt < 0)arl.prevSpanSet();
    	else if(cnt > 0)arl.nextSpanSet();
	}

	// スペクトラムデータをアップデートする
	public void dataUpdate(String rdata){
		char[] rchar = rdata.toCharArray();
		// Only payloads of exactly 161 chars are accepted; the first 160 fill sdata.
		if(rchar.length != 161)return;
		for(int i = 0; i < sdata.length; i++){
			sdata[i] = rchar[i];
			// Char codes above 128 are clamped to 129.
			if(rchar[i] > 128)sdata[i] = 129;
		}
		repaint();
	}

	// 中心周波数をセットする
	void setCenterFreq(String cfreq){
		try{
			// Unparsable text keeps the previous value.
			centerf = Float.parseFloat(cfreq);
		}catch(NumberFormatException e){
		}
	}

	// 周波数スパンをセットする
	void setFreqSpan(String span){
		try{
			// Unparsable text keeps the previous span.
			fspan = Float.parseFloat(span);
		}catch(NumberFormatException e){
		}
	}

	@Override
	public void beEnable(boolean stat) {
		if(stat){
			// Removing before adding keeps each listener registered once.
			removeMouseListener(this);
			removeMouseWheelListener(this);
			addMouseListener(this);
			addMouseWheelListener(this);
			// Each beEnable(true) starts its own polling thread.
			final Thread th = new Thread(){
				public void run(){
					int interval = Defines.NORM_INT;
					try{
						// Waits 4 s before the first request.
						Thread.sleep(4000);
					}catch(InterruptedException e){
					}
					// The loop ends once bit 1 of connStat is cleared.
					while((Defines.connStat & 1) == 1){
						try{
							Thread.sleep(interval);
						}catch(InterruptedException e){
						}
						// Outside VFO and MEMR the trace is hidden instead of polled.
						if(!((Defines.recv == Defines.RECV.VFO) || (Defines.recv == Defines.RECV.MEMR))){
							isSpectDisplay = false;
							repaint();
						}else{
							Defines.remainSCom = arl.writeCom("FD");
						}
						// 未処理コマンド数に応じて要求間隔を変える
						if(Defines.remainSCom < 8){
							interval = Defines.NORM_INT;
						}else if(Defines.remainSCom < 14){
							interval = Defines.CONFUS_L_INT;
						}else if(Defines.remainSCom < 21){
							interval = Defines.CONFUS_M_INT;
						}else{
							interval = Defines.CONFUS_H_INT;
						}
					}
				}
			};
			th.start();
		}else{
			removeMouseListener(this);
			removeMouseWheelListener(this);
		}
	}

	@Override
	public void recvmsg(String str) {
		// 接続状態に応じてマウス操作を切り替える
		if((Defines.connStat & 2) == 2){
			removeMouseListener(this);
			removeMouseWheelListener(this);
		}else{
			removeMouseListener(this);
			removeMouseWheelListener(this);
			addMouseListener(this);
			addMouseWheelListener(this);
		}
		// A trimmed message not starting with "FD" is scanned for whitespace-separated RF<value>
		// and FP<value> tokens.
		if(str.trim().indexOf("FD") != 0){
			StringTokenizer st = new StringTokenizer(str);
			while(st.hasMoreTokens()){
				String lstr = st.nextToken();
				if(lstr.indexOf("RF") == 0){
					setCenterFreq(lstr.substring(2));
				}else if(lstr.indexOf("FP") == 0){
					setFreqSpan(lstr.substring(2));
				}
			}
			return;
		}else{
			// The data after the two-letter FD prefix becomes the trace.
			isSpectDisplay = true;
			dataUpdate(str.substring(2));
		}
	}
}
