/*
 * Shows a window for the radio's SD card, with buttons to record, play and delete WAV files and to
 * refresh the file list. Card state arrives as text replies through recvmsg: "SD PST" sets sdStat
 * and the recording and playing flags, "SD DIR" lines build pFileSet, and "SD INF" fills the
 * status line. Commands go out through arl.writeCom. makeTable opens the window only when a card
 * is ready or busy recording or playing. When the card is ready it first waits for a directory
 * listing, which recvmsg ends by clearing isDiring. Each reply or button press recomputes the
 * button labels and enabled states from isRecording and isPlaying.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SDcardFrm extends JFrame implements ListSelectionListener, RcvMsg {
	/**
	 * Card states held in sdStat, set from the status character of an "SD PST" reply; negative
	 * values mean the card cannot be used.
	 */
	private static final int NoCard = -2;
	private static final int CardBusy = -1;
	private static final int CardReady = 0;
	private static final int CardRec = 1;
	private static final int CardPlay = 2;
	private static final int CardRecSql = 3;
	private static final int FrameXSize = 300;
	private static final int FrameYSize = 300;

	private ARL2300 arl;
	SDPnl pnl;

	private LButton recbtn = new LButton("REC") {
		@Override
		public void clicked(ActionEvent ev) {
			arec();
		}
	};

	private LButton playbtn = new LButton("PLAY") {
		@Override
		public void clicked(ActionEvent ev) {
			aplay();
		}
	};

	private LButton delbtn = new LButton("DEL") {
		@Override
		public void clicked(ActionEvent ev) {
			fdel();
		}
	};

	private LButton dirbtn = new LButton("", "com/dorlevel/arl2300/img/refresh.png") {
		@Override
		public void clicked(ActionEvent ev) {
			sddiring(true);
		}
	};
	private SDFileList sdlst;
	private DefaultListModel<String> listModel = new DefaultListModel<String>();
	private JScrollPane sdsp;
	private JPanel rppnl;
	private JLabel status;

	private Vector<String> pFileSet;
	private String recFile;
	private String selFile;

	private int sdStat;
	private Point frmPos;

	boolean isRecording;
	boolean isPlaying;
	/**
	 * Set by makeTable while it waits for a listing and cleared by recvmsg; volatile so the
	 * waiting loop sees the clear.
	 */
	volatile boolean isDiring;
	private boolean gotSDinfo;
	private String sdInfo = "";

	SDcardFrm self = this;

	public SDcardFrm(SDPnl lpnl, ARL2300 larl) {
		super("SD Card");
		setResizable(false);
		setLayout(new BorderLayout());

		addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent e) {
				self.validate();
			}

			public void windowClosed(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
				// Closing is ignored during recording or playback, because the default close
				// operation does nothing.
				if (!isRecording && !isPlaying) {
					makeTable(false);
					pnl.uncheck();
				}
			}

			public void windowDeactivated(WindowEvent e) {
				self.validate();
			}

			public void windowDeiconified(WindowEvent e) {
				self.validate();
			}

			public void windowIconified(WindowEvent e) {
			}

			public void windowOpened(WindowEvent e) {
			}
		});

		arl = larl;
		pnl = lpnl;
		rppnl = new JPanel();

		recbtn.setEnabled(false);
		playbtn.setEnabled(false);
		delbtn.setEnabled(false);
		dirbtn.setEnabled(false);

		rppnl.add(recbtn);
		rppnl.add(playbtn);
		rppnl.add(delbtn);
		rppnl.add(dirbtn);

		status = new JLabel(" ");

		pFileSet = new Vector<String>();

		sdlst = new SDFileList(listModel);

		sdsp = new JScrollPane(sdlst);

		add(rppnl, BorderLayout.NORTH);
		add(sdsp, BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);

		setSize(FrameXSize, FrameYSize);

		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		sdStat = CardBusy;

		recFile = new String();
		selFile = new String();

		isRecording = false;
		isPlaying = false;
		isDiring = false;
		gotSDinfo = false;
	}

	public void recvmsg(String str) {
		// The status character sits at index 7, right after the 7-character "SD PST " prefix.
		if (str.indexOf("SD PST ") == 0) {
			char ch = str.charAt(7);
			switch (ch) {
			case '0':
				sdStat = CardReady;
				// Requests "SD INF" once per ready period; the label shows the last "SD INF" text
				// already received.
				getSDinfoAtStatus();
				status.setText(sdInfo);
				isRecording = false;
				isPlaying = false;
				pnl.chkShowHide(true);
				break;
			case '1':
				sdStat = CardRec;
				if (recFile.isEmpty())
					status.setText("Now recording...");
				else
					status.setText("Recording " + recFile);
				isRecording = true;
				isPlaying = false;
				gotSDinfo = false;
				pnl.chkShowHide(true);
				break;
			case '2':
				sdStat = CardPlay;
				try {
					status.setText("Playing " + selFile.substring(0, Math.min(12, selFile.length())));
				} catch (Exception e) {
					status.setText("Now playing...");
				}
				isRecording = false;
				isPlaying = true;
				gotSDinfo = false;
				pnl.chkShowHide(true);
				break;
			case '3':
				sdStat = CardRecSql;
				status.setText("Recording with SQUELCH " + recFile);
				isRecording = true;
				isPlaying = false;
				gotSDinfo = false;
				pnl.chkShowHide(true);
				break;
			case 'C':
				sdStat = CardBusy;
				isRecording = false;
				isPlaying = false;
				gotSDinfo = false;
				pnl.chkShowHide(false);
				break;
			case 'N':
				sdStat = NoCard;
				isRecording = false;
				isPlaying = false;
				gotSDinfo = false;
				pnl.chkShowHide(false);
				break;
			default:
				sdStat = CardBusy;
				isRecording = false;
				isPlaying = false;
				gotSDinfo = false;
				pnl.chkShowHide(false);
				break;
			}
			setRecBtnLbl();
			setPlyBtnLbl();
			setDelDirBtnLbl();
		} else if (str.indexOf("SD DIR") == 0) {
			// The "File(s)" summary line ends a listing and shows the collected files; "CardBusy"
			// ends it without updating the list.
			if (str.indexOf("File(s)") > 0) {
				isDiring = false;
				arl.setSDDIRing(isDiring);
				sddiring(true);
			} else if (str.indexOf("CardBusy") > 0) {
				isDiring = false;
				arl.setSDDIRing(isDiring);
			} else {
				// Columns 7 to 18 hold the 12-character name and 21 to 30 a time string; only
				// names with ".WAV" at columns 15 to 18 are kept. For example, "03050907.WAV" is
				// stored as "03050907.WAV - " followed by the time.
				String file = str.substring(7, 19).trim();
				String tstr = str.substring(21, 31).trim();
				if (str.substring(15, 19).indexOf(".WAV") == 0)
					pFileSet.add(file + " - " + tstr);
			}
		} else if (str.indexOf("SD INF") == 0) {
			sdInfo = str.substring(7);
		}
	}

	public void beEnable(boolean stat) {
		self.setVisible(stat);
	}

	private void getSDinfoAtStatus() {
		if (!gotSDinfo) {
			// The reply comes back later as an "SD INF" line handled in recvmsg.
			Defines.remainSCom = arl.writeCom("SD INF");
			gotSDinfo = true;
		}
	}

	void makeTable(boolean stat) {
		// In the ready case, switch control runs on into the play and record cases once the
		// listing has arrived, so the window opens there.
		if (stat) {
			int cnt = 0;
			switch (sdStat) {
			case NoCard:
				arl.openErrWindow("SD Card is not recognized. Please check the card.", "SD Card Information");
				pnl.uncheck();
				return;
			case CardBusy:
				arl.openErrWindow("SD Card is not ready yet. Please wait.", "SD Card Information");
				pnl.uncheck();
				return;

			case CardReady:
				// The old entries are cleared first, because recvmsg appends each listed file to
				// pFileSet.
				pFileSet.clear();
				Defines.remainSCom = arl.writeCom("SD DIR");
				isDiring = true;
				arl.setSDDIRing(isDiring);
				// Wait until the directory listing has been received, or give up
				for (;;) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (!isDiring) {
						arl.writeStat("Ready.");
						break;
					} else {
						// The loop gives up on the twelfth 500 ms check, about six seconds after
						// the request, when cnt has reached 11.
						if (cnt > 10) {
							arl.openErrWindow("SD Card read error.", "SD Card Error");
							isDiring = false;
							arl.setSDDIRing(isDiring);
							return;
						}
						arl.writeStat("SD reading...");
						cnt++;
					}
				}
			case CardPlay:
			case CardRecSql:
			case CardRec:
				frmPos = new Point(arl.getWindowEast(), arl.getWindowNorth());
				setLocation(frmPos);
				setVisible(stat);
				setRecBtnLbl();
				setPlyBtnLbl();
				setDelDirBtnLbl();
				break;
			}
		} else {
			sddiring(false);
			frmPos = getLocation();
			setVisible(stat);
		}
	}

	void sddiring(boolean stat) {
		if (stat) {
			sdlst.clearSelection();
			// Rebuilds the visible list from pFileSet; scrolling through every index leaves the
			// last entry in view.
			listModel.removeAllElements();
			if (!pFileSet.isEmpty()) {
				for (int i = 0; i < pFileSet.size(); i++) {
					listModel.addElement(pFileSet.get(i));
				}
			}
			for (int i = 0; i < listModel.getSize(); i++) {
				sdlst.ensureIndexIsVisible(i);
			}
			// Removing the listener before adding it keeps this frame registered only once,
			// however often the list is refreshed.
			sdlst.removeListSelectionListener(this);
			sdlst.addListSelectionListener(this);
		} else {
			sdlst.clearSelection();
			sdlst.removeListSelectionListener(this);
		}
	}

	void fdel() {
		if (selFile.length() < 1)
			return;
		if (isRecording)
			return;
		if (isPlaying)
			return;
		// The first 12 characters of an entry are the file name without the " - time" suffix.
		int retval = JOptionPane.showConfirmDialog(this, "Delete file " + selFile.substring(0, 12)
				+ "?", "Really?", JOptionPane.YES_NO_OPTION);
		switch (retval) {
		case JOptionPane.YES_OPTION:
			Defines.remainSCom = arl.writeCom("SD DEL " + selFile.substring(0, 12));
			listModel.removeElement(selFile);
			break;
		case JOptionPane.NO_OPTION:
			break;
		}
	}

	void arec() {
		// The button text tells whether to start or stop. A new file is named MMDDHHMM.WAV, so
		// 9:07 on 5 March gives "03050907.WAV".
		if (recbtn.getText().equals("REC")) {
			isRecording = true;
			Calendar cal = Calendar.getInstance();
			int mm = cal.get(Calendar.MONTH) + 1;
			int dd = cal.get(Calendar.DAY_OF_MONTH);
			int hh = cal.get(Calendar.HOUR_OF_DAY);
			int nn = cal.get(Calendar.MINUTE);
			recFile = String.format("%02d%02d%02d%02d.WAV", mm, dd, hh, nn);
			Defines.remainSCom = arl.writeCom("SD REC " + recFile);
		} else {
			isRecording = false;
			Defines.remainSCom = arl.writeCom("SD REC /");
			// After stopping, it waits 1.5 s and asks for a new listing; its "File(s)" line
			// refreshes the list through recvmsg.
			pFileSet.clear();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			Defines.remainSCom = arl.writeCom("SD DIR");
		}
		setRecBtnLbl();
		setDelDirBtnLbl();
	}

	void aplay() {
		if (playbtn.getText().equals("PLAY")) {
			if (selFile.length() < 1)
				return;
			isPlaying = true;
			Defines.remainSCom = arl.writeCom("SD PLY " + selFile.substring(0, 12));
		} else {
			isPlaying = false;
			Defines.remainSCom = arl.writeCom("SD PLY /");
			pFileSet.clear();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			Defines.remainSCom = arl.writeCom("SD DIR");
		}
		setPlyBtnLbl();
		setDelDirBtnLbl();
	}

	void setRecBtnLbl() {
		// Recording disables PLAY, and setPlyBtnLbl disables REC while playing, so the two never
		// run together.
		if (isRecording) {
			recbtn.setText("STOP");
			playbtn.setEnabled(false);
		} else {
			recbtn.setText("REC");
			playbtn.setEnabled(true);
		}
	}

	void setPlyBtnLbl() {
		if (isPlaying) {
			playbtn.setText("STOP");
			recbtn.setEnabled(false);
		} else {
			playbtn.setText("PLAY");
			recbtn.setEnabled(true);
		}
	}

	void setDelDirBtnLbl() {
		if (!(isRecording || isPlaying)) {
			delbtn.setEnabled(true);
			dirbtn.setEnabled(true);
		} else {
			delbtn.setEnabled(false);
			dirbtn.setEnabled(false);
		}

	}

	public void valueChanged(ListSelectionEvent e) {
		// Clearing the selection gives null, which is stored as an empty string so the length
		// checks in fdel and aplay still work.
		selFile = (String) (((JList<String>) e.getSource()).getSelectedValue());
		if (selFile == null)
			selFile = "";
	}
}
