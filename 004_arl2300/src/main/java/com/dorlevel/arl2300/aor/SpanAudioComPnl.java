/*
 * Lays out a spectrum display panel beside a vertical stack of span, audio and command panels, and
 * forwards received receiver messages, enable state and audio-quality settings to those
 * sub-panels.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.subpnl.AudioPnl;
import com.dorlevel.arl2300.subpnl.CommPnl;
import com.dorlevel.arl2300.subpnl.SpectSpanPnl;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
	スペクトラムパネル、オーディオパネル、コマンドパネルをまとめるクラス
*/

@SuppressWarnings("serial")
public class SpanAudioComPnl extends JPanel implements RcvMsg{

	private ARL2300 arl;
	private SpectSpanPnl spect;
	private AudioPnl audio;
	private CommPnl comm;
	private SpectDispPnl spectdisppnl;

	public SpanAudioComPnl(ARL2300 mainArl){
		arl = mainArl;

		setLayout( new FlowLayout(FlowLayout.RIGHT) );

		JPanel lowerPnl = new JPanel();
		lowerPnl.setLayout(new BoxLayout(lowerPnl, BoxLayout.Y_AXIS));

		spectdisppnl = new SpectDispPnl(arl);
		spect = new SpectSpanPnl(arl);
		audio = new AudioPnl(arl);
		comm = new CommPnl(arl);

		add(spectdisppnl);

		lowerPnl.add(spect);
		lowerPnl.add(audio);
		lowerPnl.add(comm);

		add(lowerPnl);

	}

	//受信メッセージを各々のパネルに渡す。各々のパネルではそのメッセージについての処理を行う。
	public void recvmsg(String str) {
		// Every received line reaches all four sub-panels, so each one must ignore lines it does
		// not handle.
		spect.recvmsg(str);
		spectdisppnl.recvmsg(str);
		audio.recvmsg(str);
		comm.recvmsg(str);
	}

	//入力設定を操作可能、不可にする。
	public void beEnable(boolean stat) {
		// spectdisppnl is not included, so it stays operable regardless of the connection state.
		spect.beEnable(stat);
		audio.beEnable(stat);
		comm.beEnable(stat);
	}

	//オーディオパネルのミュートをクリックする。
	public void muteClick(){
		audio.muteClick();
	}


	//自動品位再設定を行う時のaudio品位。デフォルト
	public void setAudioQuality(int q){
		// Shifts the numeric grade up by one for the audio panel. For example, disconnect passes
		// 2, which sends "3"; 0 or any out-of-range value sends "1".
		switch(q){
		case 1:
			audio.setAudioQuality("2");
			break;
		case 2:
			audio.setAudioQuality("3");
			break;
		case 3:
			audio.setAudioQuality("4");
			break;
		case 4:
			audio.setAudioQuality("5");
			break;
		default:
			audio.setAudioQuality("1");
		}
	}

	//Audio品位をもとに戻す時の値情報
	public void setAudioDispQuality(String str){
		// Only the first character counts, so "3" and "3x" both give 3, and other text gives 0.
		char ch = str.charAt(0);
		switch(ch){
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

	//Audio品位をもとに戻す時の値情報
	public void setAudioDispQuality(int q){
		audio.setDispQuality(q);
	}

	//現在のaudio品位
	public int getAudioDispQuality(){
		return audio.getDispQuality();
	}

}
