/*
 * Controls the receiver's network audio through a MUTE checkbox, a quality selector and a record
 * button. Unmuting applies the selected quality, sends the audio buffer size and the play command
 * through arl.writeCom, and starts UDPclient playback; muting reverses this and disables
 * recording. Incoming status messages only update the tuned frequency, which a recording captures
 * when it starts. A recording writes raw audio from UDPclient into rec.raw after a 44-byte
 * placeholder, then is converted through PCSound and the raw file is deleted.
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

@SuppressWarnings("serial")
public class AudioPnl extends JPanel implements RcvMsg,RcvCom {
	private ARL2300 arl;
	LCheckBox ac;
	/**
	 * Every audio command this panel sends starts with this character; setEscchar replaces it.
	 */
	private char escchar='@';
	private LChoice quality;
	private ImageIcon recIc;
	private ImageIcon stopIc;
	private LButton recbtn;
	/**
	 * These indices feed setAudioQuality directly; setDispQuality and getDispQuality map a
	 * separate stored value to and from them.
	 */
	private static String list[] = {"V-low", "low", "middle", "high","V-high"};
	private boolean recStat = false;
	private static final String RECFILE = "rec.raw";
	private FileOutputStream fos;
	/**
	 * nowFreq holds the last frequency seen in a status message. recFreq is copied from it when a
	 * recording starts.
	 */
	private String nowFreq="", recFreq="";

	public AudioPnl(ARL2300 larl) {
		arl = larl;
		setBorder(new TitledBorder("Audio"));
		ac = new LCheckBox("MUTE",true) {
			public void checked() {
				AudioPnl.this.setMute(true);
			}
			public void unchecked() {
				AudioPnl.this.setMute(false);
			}
		};
		quality = new LChoice(list) {
            // Quality changes only while muted. If audio is live, it is muted first, the change is
            // applied after a 333 ms pause, and then audio is unmuted again.
            public void itemStateChanged(ItemEvent e) {
		    	try {
			    	boolean isMuteActivated=false;
			    	if (AudioPnl.this.ac.isSelected())	// MUTE
			    		isMuteActivated=true;
			    	else {
			    		AudioPnl.this.ac.doClick();
			    		Thread.sleep(333);
			    	}
	    			System.err.println("Will change quality.");
	                AudioPnl.this.setAudioQuality(getSelectedIndex());
	                if (!isMuteActivated)
	                	AudioPnl.this.ac.doClick();
		    	} catch (InterruptedException e4) {
		    	}
            }
		};
		add(ac);
		add(new JLabel("Quality"));
		add(quality);
		recIc=new ImageIcon(getClass().getClassLoader().getResource("com/dorlevel/arl2300/img/rec3.png"));
		stopIc=new ImageIcon(getClass().getClassLoader().getResource("com/dorlevel/arl2300/img/stop3.png"));
		recbtn=new LButton(recIc) {
			public void clicked(ActionEvent ev) {
				// The start and stop work in inRec runs on a new thread rather than on the
				// event-dispatch thread.
				Thread th = new Thread() {
					public void run() {
						AudioPnl.this.inRec();
					}
				};
				th.start();
			}
		};
		recbtn.setMargin(new Insets(1,1,1,1));
		// The button stays disabled until setMute(false) enables it on unmute.
		recbtn.setEnabled(false);
		add(recbtn);

		intcom.add(this);
	}
	public void recvmsg(String str) {
		Matcher mat;
		int i;
		for (i=0; i<Defines.rxPat.length; i++) {
			mat = Defines.rxPat[i].matcher(str);
			if (mat.lookingAt()) {
				// Patterns 0 and 1 carry the frequency in group 2, and patterns 2 and 3 carry it
				// in group 5. The loop stops at the first match.
				switch (i) {
				case 0:
					parseRXfreq(mat.group(2)); break;
				case 1:
					parseRXfreq(mat.group(2)); break;
				case 2:
					parseRXfreq(mat.group(5)); break;
				case 3:
					parseRXfreq(mat.group(5)); break;
				}
				break;
			}
		}
	}
	public void beEnable(boolean stat) {
		ac.setEnabled(stat);
		quality.setEnabled(stat);
	}
	public void rcvcom(String com1) {
	}
	private void parseRXfreq(String rcvstr) {
    	// Round-tripping through Double normalizes the text, so " 0080.500000" becomes "80.5".
    	// Non-numeric text throws NumberFormatException.
    	nowFreq=String.valueOf(Double.parseDouble(rcvstr.trim()));
	}
	public void setEscchar(char ch) {
		escchar=ch;
	}
	void setMute(boolean stat) {
		if (stat) {
			// Muting sends q1, stops playback, blocks recording and notifies StatusPnl. The b
			// command is sent only when Defines.isNewARL is set.
			Defines.remainSCom=arl.writeCom(escchar+"q1");
			UDPclient.playstop();
			recbtn.setEnabled(false);
			if (Defines.isNewARL)
				Defines.remainSCom=arl.writeCom(escchar+"b800");
			intcom.sendcom("StatusPnl:AudioPnl:MuteEnable");
		} else {
			// Quality is reapplied before the buffer size is read and sent as the b value, and
			// playback starts 750 ms after p1.
			int idx=quality.getSelectedIndex();
			setAudioQuality(idx);
			int nextPktLen=UDPclient.getAudioBufSize();
			if (Defines.isNewARL)
				Defines.remainSCom=arl.writeCom(escchar+"b"+nextPktLen);
			intcom.sendcom("StatusPnl:AudioPnl:MuteDisable");
			Defines.remainSCom=arl.writeCom(escchar+"p1");
			try {Thread.sleep(750);} catch(InterruptedException ee){}
			UDPclient.playstart();
			recbtn.setEnabled(true);
		}
	}
	public void  muteClick() {
		ac.doClick();
	}
	private void appearMute(boolean stat) {
		ac.setEnabled(stat);
	}
	/**
	 * Each level sends a sample rate (s) and an f value and gives UDPclient the same rate. Level 0
	 * uses 2000 only with ADPCM and level 1 uses 4000 only with u-law; otherwise both use 8000.
	 */
	void setAudioQuality(int idx) {
		switch (idx) {
		case 0:
			if (UDPclient.getADPCM()) {
				Defines.remainSCom=arl.writeCom(escchar+"s2000");
				UDPclient.rateChange(2000);
			}
			else {
				Defines.remainSCom=arl.writeCom(escchar+"s8000");
				UDPclient.rateChange(8000);
			}
			Defines.remainSCom=arl.writeCom(escchar+"f3");
			break;
		case 1:
			if (UDPclient.getULAW()) {
				Defines.remainSCom=arl.writeCom(escchar+"s4000");
				UDPclient.rateChange(4000);
			}
			else {
				Defines.remainSCom=arl.writeCom(escchar+"s8000");
				UDPclient.rateChange(8000);
			}
			Defines.remainSCom=arl.writeCom(escchar+"f3");
			break;
		case 2:
			Defines.remainSCom=arl.writeCom(escchar+"s8000");
			Defines.remainSCom=arl.writeCom(escchar+"f3");
			UDPclient.rateChange(8000);
			break;
		case 3:
			Defines.remainSCom=arl.writeCom(escchar+"s16000");
			Defines.remainSCom=arl.writeCom(escchar+"f2");
			UDPclient.rateChange(16000);
			break;
		case 4:
			Defines.remainSCom=arl.writeCom(escchar+"s22050");
			Defines.remainSCom=arl.writeCom(escchar+"f1");
			UDPclient.rateChange(22050);
			break;
		}
	}
	/**
	 * Maps a stored value to a menu index: 0 gives middle, 1 high, 2 V-high, 3 low and 4 V-low.
	 * Values below 0 pick middle, values above 4 pick V-high, and getDispQuality is the inverse.
	 */
	public void setDispQuality(int i) {
		if (i<0) {
			quality.select(2);
			return;
		}
		if (i>4) {
			quality.select(4);
			return;
		}
		switch (i) {
		case 0:quality.select(2); break;
		case 1:quality.select(3); break;
		case 2:quality.select(4); break;
		case 3:quality.select(1); break;
		case 4:quality.select(0); break;
		default:
			quality.select(2);
			break;
		}
	}
	public int getDispQuality() {
		int sel=quality.getSelectedIndex();
		int retval=0;

		switch (sel) {
		case 0: retval = 4; break;
		case 1: retval = 3; break;
		case 2: retval = 0; break;
		case 3: retval = 1; break;
		case 4: retval = 2; break;
		default:retval = 0; break;
		}
		return retval;
	}
	void inRec() {
		File file;
		// On stop, recording is switched off and the stream detached in UDPclient before the file
		// is closed. The raw file then goes to PCSound with the current rate and the frequency
		// captured at start, and is deleted afterwards.
		if (recStat) {
			recbtn.setEnabled(false);
			UDPclient.setRecord(false);
			UDPclient.setStream(null);
			recStat=false;
			appearMute(true);
			try {
				fos.close();
			} catch (IOException exc) {
				exc.printStackTrace();
			} finally {
				fos=null;
			}
			arl.writeRecStat("File conversioing, wait...");
			PCSound.PCSoundInit(RECFILE,UDPclient.getRate(),recFreq);
			file = new File(RECFILE);
			if (file.exists())
				file.delete();
			arl.writeRecStat("");
			recbtn.setIcon(recIc);
			recbtn.setEnabled(true);
		} else {
			// The frequency is copied here, so tuning during the recording does not change the
			// value later passed to PCSound.
			recFreq=nowFreq.substring(0);
			recbtn.setEnabled(false);
			recbtn.setIcon(stopIc);
			recStat=true;
			// The mute checkbox stays disabled for the whole recording and is re-enabled when
			// recording stops.
			appearMute(false);
			try {
				fos=new FileOutputStream(RECFILE);
				// reserve 44 zero bytes for the header
				for (int i=0; i<44; i++)
					try {fos.write(0);} catch(IOException eee){}
				// The stream is attached only after the placeholder bytes are written, so audio
				// data starts at byte offset 44.
				UDPclient.setStream(fos);
				UDPclient.setRecord(true);
			} catch (FileNotFoundException exc) {
				exc.printStackTrace();
				recStat=false;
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
