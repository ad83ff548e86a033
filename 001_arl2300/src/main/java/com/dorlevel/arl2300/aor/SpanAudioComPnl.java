/*
 * Groups the span, audio, connection, SD card and communication sub-panels in one row and passes
 * calls through to them. Replies go to every sub-panel except the connection panel, and enable
 * state goes to all five. The span, mute, escape-character and audio-quality calls each go to the
 * panel that owns that setting.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.subpnl.AudioPnl;
import com.dorlevel.arl2300.subpnl.CommPnl;
import com.dorlevel.arl2300.subpnl.ConnectPnl;
import com.dorlevel.arl2300.subpnl.SDPnl;
import com.dorlevel.arl2300.subpnl.SpectSpanPnl;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class SpanAudioComPnl extends JPanel implements RcvMsg {
    private ARL2300 arl;
	private SpectSpanPnl spect;
	private AudioPnl audio;
	private ConnectPnl conn;
	private CommPnl comm;
	private SDPnl sdcard;
    
    public SpanAudioComPnl(ARL2300 larl) {
	arl = larl;
	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	spect = new SpectSpanPnl(arl);		// スパン設定
	audio = new AudioPnl(arl);
	conn = new ConnectPnl(arl);
	comm = new CommPnl(arl);
	sdcard = new SDPnl(arl);

	add(spect);
	add(audio);
	add(conn);
	add(sdcard);
	add(comm);
    }
	
    public void recvmsg(String msg) {
	spect.recvmsg(msg);
	audio.recvmsg(msg);
	comm.recvmsg(msg);
	sdcard.recvmsg(msg);
    }

    public void beEnable(boolean stat) {
	spect.beEnable(stat);
	audio.beEnable(stat);
	conn.beEnable(stat);
	comm.beEnable(stat);
	sdcard.beEnable(stat);
    }

    public void spectItemRemove(String str) {
	spect.removeItem(str);
    }
    
    public void muteClick() {
	audio.muteClick();
    }
	
	/**
	 * Audio and connection panels get the same escape character.
	 */
	public void setEscchar(char escchar) {
		audio.setEscchar(escchar);
		conn.setEscchar(escchar);
	}
	
    public void prevSpanSet() {
		spect.prevSpanSet();
	}
	
	public void nextSpanSet() {
		spect.nextSpanSet();
	}

	// 先頭文字 '1'〜'4' をその品質に、それ以外は 0 にする
	public void setAudioDispQuality(String quality) {
		// An empty string makes charAt throw, and so does null, so callers must pass at least one
		// character. Example: "3x" sets 3 and "9" sets 0.
		char ch = quality.charAt(0);
		switch(ch) {
		case '1':
			setAudioDispQuality(1);
			break;
		case '2':
			setAudioDispQuality(2);
			break;
		case '3':
			setAudioDispQuality(3);
			break;
		case '4':
			setAudioDispQuality(4);
			break;
		default:
			setAudioDispQuality(0);
		}
	}
	
	/**
	 * The String overload ends here after mapping its first character to 0–4.
	 */
	public void setAudioDispQuality(int quality) {
		audio.setDispQuality(quality);
	}
	
	public int getAudioDispQuality() {
		return audio.getDispQuality();
	}
	
}
