/*
 * Lays four sub-panels (spectrum span, SD card, IQ and communication) side by side and acts as one
 * receiver for all of them. Every incoming message and every enable change is passed to all four,
 * and span stepping is forwarded to the spectrum panel.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.subpnl.CommPnl;
import com.dorlevel.arl2300.subpnl.IQPnl;
import com.dorlevel.arl2300.subpnl.SDPnl;
import com.dorlevel.arl2300.subpnl.SpectSpanPnl;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class SpanAudioComPnl extends JPanel implements RcvMsg {
	private ARL2300 arl;
	private SpectSpanPnl spect;
	private CommPnl comm;
	private SDPnl sdcard;
	private IQPnl iqpnl;

	public SpanAudioComPnl(ARL2300 larl) {
		arl=larl;
		// An X_AXIS box layout places children left to right in the order they are added, so the
		// add order below fixes their order on screen.
		setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		spect=new SpectSpanPnl(arl); //spectrum display panel
		comm=new CommPnl(arl); //Communication control panel
		sdcard=new SDPnl(arl);
		iqpnl=new IQPnl(arl); //IQ panel

		add(spect);
		add(sdcard);
		add(iqpnl);
		add(comm);
	}

	@Override
	public void recvmsg(String msg) {
		// Each child parses the same message itself.
		spect.recvmsg(msg);
		comm.recvmsg(msg);
		sdcard.recvmsg(msg);
		iqpnl.recvmsg(msg);
	}

	@Override
	public void beEnable(boolean enable) {
		spect.beEnable(enable);
		comm.beEnable(enable);
		sdcard.beEnable(enable);
		iqpnl.beEnable(enable);
	}

	public void spectItemRemove(String item) {
		spect.removeItem(item);
	}

	public void muteClick() {

	}

	public void prevSpanSet() {
		spect.prevSpanSet();
	}
	public void nextSpanSet() {
		spect.nextSpanSet();
	}

	public void setAudioDispQuality(String value) {
		// Only the first character counts: '1' to '4' pick that level and anything else picks 0;
		// an empty string makes charAt throw.
		char ch=value.charAt(0);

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

	public void setAudioDispQuality(int quality) {
	}

}
