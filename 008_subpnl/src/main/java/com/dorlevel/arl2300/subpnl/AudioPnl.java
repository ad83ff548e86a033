/*
 * Swing panel that mutes the receiver audio, picks its quality and records it to a file on this
 * PC. Toggling the mute check box runs setMute, which sends escape-prefixed commands through
 * arl.writeCom and stops or starts UDPclient playback. Unmuting first re-applies the selected
 * quality. The receive handler recvmsg keeps nowFreq up to date. inRec copies nowFreq when
 * recording starts and hands it to PCSound when recording stops. recStat and fos are the recording
 * state that inRec shares across its worker-thread calls.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.LCheckBox;
import com.dorlevel.arl2300.local.LChoice;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.UDPclient;
import com.dorlevel.arl2300.snd.PCSound;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/** オーディオ関係の操作をするパネル
 *			setMute(boolean)				: ミュート在り/なし
 *			setAudioQuality(int)			: オーディオクオリティ(0:低〜4:高)
 *			inRec()							: 録音有り/無し
 *
 * 			setDispQuality(int)				: 表示のみクオリティ
 * 			setEscchar(char)				: エスケープコードの設定
 */
public class AudioPnl extends JPanel implements RcvMsg, RcvCom {
	/* 定数 */
	/** クオリティ文字列の配列
	 * 		0: V-low 〜 4: V-high
	 */
	private static String list[] = {"V-low", "low", "middle", "high", "V-high"};

	/** 録音ファイル名
	 */
	private static final String RECFILE = "rec.raw";

	/* オブジェクトの変数 */
	/** 親ARL2300
	 */
	private ARL2300 arl;

	/** エスケープシーケンス
	 */
	private char escchar = '@';

	/** ミュートボタン
	 */
	LCheckBox ac;

	/** クオリティ選択のプルダウン
	 */
	private LChoice quality;

	/** 録音アイコン
	 */
	private ImageIcon recIc;

	/** 停止アイコン
	 */
	private ImageIcon stopIc;

	/** 録音ボタン
	 */
	private LButton recbtn;

	/** 録音の状態
	 */
	private boolean recStat = false;

	/** 録音ストリーム
	 */
	private FileOutputStream fos;

	/** 周波数表示の今の周波数
	 */
	private String nowFreq = "";

	/** 録音の周波数
	 */
	private String recFreq = "";

	/** コンストラクタ
	 */
	public AudioPnl(ARL2300 larl) {
		arl = larl;
		setBorder(new TitledBorder("Audio"));
		// Checked means muted, so ac.isSelected() is true while audio is off.
		ac = new LCheckBox("MUTE", true) {
			public void checked() {
				setMute(true);
			}

			public void unchecked() {
				setMute(false);
			}
		};

		// A quality change applies at once if the audio is already muted. Otherwise the listener
		// mutes, waits 333 ms, applies the new quality and clicks unmute again, which re-applies
		// the quality through setMute(false).
		quality = new LChoice(list) {
			public void itemStateChanged(ItemEvent e) {
				try {
					boolean isMuteActivated = false;
					if (ac.isSelected()) {
						isMuteActivated = true;
					} else {
						ac.doClick();
						Thread.sleep(333);
					}

					System.err.println("Will change quality.");
					setAudioQuality(getSelectedIndex());
					if (!isMuteActivated) {
						ac.doClick();
					}
				} catch (InterruptedException e1) {
				}
			}
		};

		/* パックング */
		add(ac);
		add(new JLabel("Quality"));
		add(quality);

		/* 録音ボタン・イメージの取得 */
		recIc = new ImageIcon(getClass().getClassLoader().
				getResource("com/dorlevel/arl2300/img/rec3.png"));
		stopIc = new ImageIcon(getClass().getClassLoader().
				getResource("com/dorlevel/arl2300/img/stop3.png"));

		/* 録音ボタン */
		recbtn = new LButton(recIc) {
			// Recording runs on a new thread, because stopping it closes the file and converts it,
			// which would otherwise block the event thread.
			public void clicked(ActionEvent ev) {
				Thread th = new Thread() {
					public void run() {
						inRec();
					}
				};
				th.start();
			}
		};
		recbtn.setMargin(new Insets(1, 1, 1, 1));
		// Stays disabled until the first unmute, so recording can't start while no audio is
		// streaming.
		recbtn.setEnabled(false);
		add(recbtn);

		intcom.add(this);
 	}

	/** 受信した文字列
	 */
	public void recvmsg(String str) {
		Matcher mat;
		// Only the first pattern that matches the start of the line is used; the break ends the
		// loop even for an index without a case. Patterns 0 and 1 take the frequency from group 2,
		// and patterns 2 and 3 from group 5.
		for (int i = 0; i < Defines.rxPat.length; i++) {
			mat = Defines.rxPat[i].matcher(str);
			if (mat.lookingAt()) {
				switch(i) {
				case 0:
					parseRXfreq(mat.group(2));
					break;
				case 1:
					parseRXfreq(mat.group(2));
					break;
				case 2:
					parseRXfreq(mat.group(5));
					break;
				case 3:
					parseRXfreq(mat.group(5));
					break;
				}
				break;
			}
		}
	}

	public void beEnable(boolean stat) {
		ac.setEnabled(stat);
		quality.setEnabled(stat);
	}

	public void rcvcom(String com) { }

	/**	フォーマットをといて周波数を得る
	 */
	private void parseRXfreq(String rcvstr) {
		// Normalises the frequency text through Double, e.g. " 0080.500000" becomes "80.5".
		// Non-numeric text throws NumberFormatException out of recvmsg.
		nowFreq = String.valueOf(Double.parseDouble(rcvstr.trim()));
	}

	/** エスケープシーケンスの設定
	 */
	public void setEscchar(char ch) {
		escchar = ch;
	}

	//--------------------------------------------------------------
	// 		ミュートとアクティブ
	//--------------------------------------------------------------

	/** ミュートの設定と解除
	 */
	void setMute(boolean stat) {
		// Muting sends the command, stops local playback and disables the record button. An AR set
		// with Defines.isNewARL also gets the fixed packet length 800.
		if (stat) {																			//ミュートをするとき
			Defines.remainSCom = arl.writeCom(escchar+"q1");
			UDPclient.playstop();
			recbtn.setEnabled(false);
			if (Defines.isNewARL)
				Defines.remainSCom = arl.writeCom(escchar+"b800");
			//ステータス・ウィンドウの更新
			intcom.sendcom("StatusPnl:AudioPnl:MuteEnable");
		} else {																			//ミュートの解除をするとき
			// Unmuting re-applies the chosen quality before playback starts. On an AR set with
			// Defines.isNewARL, it then sends the packet length that UDPclient reports for that
			// quality.
			int idx = quality.getSelectedIndex();
			setAudioQuality(idx);
			int nextPktLen = UDPclient.getAudioBufSize();
			if (Defines.isNewARL)
				Defines.remainSCom = arl.writeCom(escchar+"b"+nextPktLen);
			//ステータス・ウィンドウの更新
			intcom.sendcom("StatusPnl:AudioPnl:MuteDisable");

			// Local playback starts 750 ms after this command is sent.
			Defines.remainSCom = arl.writeCom(escchar+"p1");
			try {
				Thread.sleep(750);
			} catch (InterruptedException e) {}
			UDPclient.playstart();
			recbtn.setEnabled(true);
		}
	}

	/** ミュートボタンをクリックするだけ
	 */
	public void muteClick() {
		ac.doClick();
	}

	/** ミュートボタンの操作の有効化と無効化
	 */
	private void appearMute(boolean stat) {
		ac.setEnabled(stat);
	}

	//--------------------------------------------------------------
	// 		オーディオクオリティ
	//--------------------------------------------------------------
	/** オーディオの品質を設定する
	 * 		@param idx 0: V-low -> 1:low -> 2:middle -> 3:high -> 4:V-high
	 */
	void setAudioQuality(int idx) {
		// Each case sends a sample rate and a filter command to the receiver and gives UDPclient
		// the same rate, so both ends decode alike. Index 0 drops to 2000 only with ADPCM, and
		// index 1 drops to 4000 only with u-law; otherwise both use 8000. Any other idx sends
		// nothing.
		switch (idx) {
		case 0:
			if (UDPclient.getADPCM()) {
				Defines.remainSCom = arl.writeCom(escchar+"s2000");
				UDPclient.rateChange(2000);
			} else {
				Defines.remainSCom = arl.writeCom(escchar+"s8000");
				UDPclient.rateChange(8000);
			}
			Defines.remainSCom = arl.writeCom(escchar+"f3");
			break;
		case 1:
			if (UDPclient.getULAW()) {
				Defines.remainSCom = arl.writeCom(escchar+"s4000");
				UDPclient.rateChange(4000);
			} else {
				Defines.remainSCom = arl.writeCom(escchar+"s8000");
				UDPclient.rateChange(8000);
			}
			Defines.remainSCom = arl.writeCom(escchar+"f3");
			break;
		case 2:
			Defines.remainSCom = arl.writeCom(escchar+"s8000");
			Defines.remainSCom = arl.writeCom(escchar+"f3");
			UDPclient.rateChange(8000);
			break;
		case 3:
			Defines.remainSCom = arl.writeCom(escchar+"s16000");
			Defines.remainSCom = arl.writeCom(escchar+"f2");
			UDPclient.rateChange(16000);
			break;
		case 4:
			Defines.remainSCom = arl.writeCom(escchar+"s22050");
			Defines.remainSCom = arl.writeCom(escchar+"f1");
			UDPclient.rateChange(22050);
			break;
		}
	}

	//--------------------------------------------------------------
	// 		オーディオクオリティの表示クラス
	//--------------------------------------------------------------

	/** オーディオクオリティの表示
	 * 		@param i 0:middle, 1:high, 2:V-high, 3:low, 4:V-low (範囲外は端に丸める)
	 */
	public void setDispQuality(int i) {
		// Maps the receiver's quality code to a dropdown index. For example, code 3 selects index
		// 1, "low". A negative code selects "middle" and a code above 4 selects "V-high".
		if (i<0)
			quality.select(2);
		else if (i>4)
			quality.select(4);
		else {
			switch(i) {
			case 0:
				quality.select(2);
				break;
			case 1:
				quality.select(3);
				break;
			case 2:
				quality.select(4);
				break;
			case 3:
				quality.select(1);
				break;
			case 4:
				quality.select(0);
				break;
			default:
				quality.select(2);
				break;
			}
		}
	}

	/** オーディオクオリティの表示(選択変更時を含む)
	 *	setDispQuality の引数と同じ番号を返す
	 *	[V-low:4, low:3, middle:0, high:1, V-high:2]
	 */
	public int getDispQuality() {
		// Inverse of setDispQuality: for example, dropdown index 3 ("high") returns code 1, so
		// setDispQuality(getDispQuality()) keeps the selection.
		int sel = quality.getSelectedIndex();
		int retval = 0;

		switch (sel) {
			case 0:
				retval = 4;
				break;
			case 1:
				retval = 3;
				break;
			case 2:
				retval = 0;
				break;
			case 3:
				retval = 1;
				break;
			case 4:
				retval = 2;
				break;
			default:
				retval = 0;
				break;
		}

		return retval;
	}

	//--------------------------------------------------------------
	// 		録音関連
	//--------------------------------------------------------------
	/** 録音の開始と停止を切り替える
	 */
	void inRec() {
		// Stopping switches UDPclient off and detaches the stream before fos is closed, so no
		// packet is written into a closed stream. The mute box is enabled again at this point.
		if (recStat) {																		//録音を停止するとき
			recbtn.setEnabled(false);
			UDPclient.setRecord(false);
			UDPclient.setStream(null);

			//ストップボタンのレスポンス
			recStat = false;
			appearMute(true);
			try {
				fos.close();
			} catch(IOException exc) {
				exc.printStackTrace();
			} finally {
				fos = null;
			}

			arl.writeRecStat("Converting file, please wait...");

			//録音ファイルを変換する
			PCSound.PCSoundInit(RECFILE, UDPclient.getRate(), recFreq);

			// 最後に自動的に削除
			File file = new File(RECFILE);
			if (file.exists())
				file.delete();

			arl.writeRecStat("");
			recbtn.setIcon(recIc);
			recbtn.setEnabled(true);
		} else {								//録音をするとき
			// Freezes the frequency at record start, so retuning during the recording does not
			// change the name or data passed to PCSound.
			recFreq = nowFreq.substring(0);
			recbtn.setEnabled(false);
			recbtn.setIcon(stopIc);
			recStat = true;
			// Mute is locked while recording, because muting would stop playback and disable the
			// record button.
			appearMute(false);

			//ファイルを開く
			try {
				fos = new FileOutputStream(RECFILE);

				//先頭44バイトを0で埋める
				int i;
				// Reserves 44 zero bytes ahead of the audio data. A failed write of one byte is
				// ignored.
				for (i=0; i < 44; i++) {
					try {
						fos.write(0);
					} catch (IOException e) {
					}
				}
				UDPclient.setStream(fos);
				UDPclient.setRecord(true);
			} catch (FileNotFoundException exc) {
				// If the file can't be opened, the UI state from the branch above is rolled back
				// to idle and the status line reports the failure.
				exc.printStackTrace();
				recStat = false;
				appearMute(true);
				recbtn.setIcon(recIc);
				recbtn.setEnabled(true);
				arl.writeRecStat("Cannot record to this PC.");
				return;
			}

			arl.writeRecStat("Recording to this PC...");
			recbtn.setEnabled(true);
		}
	}



}
