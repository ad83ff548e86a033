/*
 * Shows the receiver's SD card in a window where the user can list, record, play and delete files.
 * Reply lines arrive through recvmsg: "SD PST" lines set the card state, "SD DIR" lines fill
 * pFileSet, and "SD INF" lines store the card info text. Button actions send "SD REC", "SD PLY"
 * and "SD DEL" commands through arl.writeCom. makeTable(true) only lists files once a ready status
 * has arrived; it sends "SD DIR" and then blocks, polling isDiring until recvmsg sees the end of
 * the listing. isRecording and isPlaying decide which buttons are enabled and whether the window
 * may close.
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
     * Card states held in sdStat. makeTable lists files only in CardReady, and shows an error
     * dialog for NoCard and CardBusy.
     */
    private static final int NoCard     = -2;
    private static final int CardBusy   = -1;
    private static final int CardReady  =  0;
    private static final int CardRec    =  1;
    private static final int CardPlay   =  2;
    private static final int CardRecSql =  3;

    private static final int FrameXSize =  300;
    private static final int FrameYSize =  300;

    private ARL2300 arl;

    SDPnl pnl;

    private LButton rec = new LButton("REC") {
        public void clicked(ActionEvent ev) { arec(); }
    };
    private LButton play = new LButton("PLAY") {
        public void clicked(ActionEvent ev) { aplay(); }
    };
    private LButton del = new LButton("DEL") {
        public void clicked(ActionEvent ev) { fdel(); }
    };

    private SDFileList sdlst;
    private DefaultListModel<String> listModel = new DefaultListModel<String>();
    private JScrollPane sdsp;
    private JPanel rppnl;
    private JLabel status;
    private Vector<String> pFileSet;

    /**
     * recFile is the name made by arec. selFile is the text of the selected list entry, or "" when
     * nothing is selected.
     */
    private String recFile;
    private String selFile;

    private int sdStat;

    private Point frmPos;

    boolean isRecording;
    boolean isPlaying;
    /**
     * Volatile because the polling loop in makeTable reads it while recvmsg clears it.
     */
    volatile boolean isDiring;

    /**
     * Keeps "SD INF" from being sent again on every ready status. Every other status clears it, so
     * the next ready status queries again.
     */
    private boolean gotSDinfo;
    private String sdInfo = new String("");

    SDcardFrm self = this;

    public SDcardFrm(SDPnl lpnl, ARL2300 larl){
        super("SD Card");

	setResizable(false);
	setLayout(new BorderLayout());

        addWindowListener(new WindowListener() {
            public void windowActivated(WindowEvent e) { self.validate(); }
            public void windowClosed(WindowEvent e)   { }
            public void windowClosing(WindowEvent e)  {
                // Closing is ignored while recording or playing. Otherwise the list is emptied,
                // the window hidden and the owning panel unchecked.
                if(!isRecording && !isPlaying) {
                    makeTable(false);
                    pnl.uncheck();
                }
            }
            public void windowDeactivated(WindowEvent e) { self.validate(); }
            public void windowDeiconified(WindowEvent e) { self.validate(); }
            public void windowIconified(WindowEvent e)  { }
            public void windowOpened(WindowEvent e)     { }
        });


        arl = larl;
        pnl = lpnl;

        rppnl = new JPanel();
        rec.setEnabled(false);
        play.setEnabled(false);
        del.setEnabled(false);

        rppnl.add(rec);
        rppnl.add(play);
        rppnl.add(del);
        status = new JLabel(" ");

        pFileSet = new Vector<String>();

        sdlst = new SDFileList(listModel);
        sdsp = new JScrollPane(sdlst);

	add(rppnl,BorderLayout.NORTH);
	add(sdsp, BorderLayout.CENTER);
	add(status, BorderLayout.SOUTH);

        setSize(FrameXSize,FrameYSize);
        // Lets windowClosing alone decide whether the window hides.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Starts busy, so makeTable refuses to open until an "SD PST 0" line sets the card ready.
        sdStat = CardBusy;
        recFile = new String();
        selFile = new String();
        isRecording = false;
        isPlaying = false;
        isDiring  = false;
        gotSDinfo = false;
    }

    public void recvmsg(String str) {
        if(str.indexOf("SD PST ")==0) {
            // The character after "SD PST " picks the state: '0' ready, '1' recording, '2'
            // playing, '3' recording with squelch, 'C' and any unknown character busy, 'N' no
            // card.
            char ch = str.charAt(7);
            switch(ch) {
              case '0':
                sdStat = CardReady;
                getSDinfoAtStatus();
                // Shows sdInfo as stored by the most recent "SD INF" line handled in recvmsg.
                status.setText(sdInfo);

                isRecording = false;
                isPlaying = false;

                pnl.chkShowHide(true);

                break;
              case '1':
                sdStat = CardRec;
                status.setText("Recording " + recFile);

                isRecording = true;
                isPlaying = false;
                gotSDinfo = false;

                pnl.chkShowHide(false);

                break;
              case '2':
                sdStat = CardPlay;
                // A list entry reads "name - time", so its first 12 characters are the file name;
                // an eight-plus-three name such as "ABCDEFGH.WAV" is exactly 12 characters.
                status.setText("Playing " + selFile.substring(0,Math.min(12,selFile.length())));

                isRecording = false;
                isPlaying = true;
                gotSDinfo = false;

                pnl.chkShowHide(false);

                break;
              case '3':
                sdStat = CardRecSql;
                status.setText("Recording with SQUELCH " + recFile);

                isRecording = true;
                isPlaying = false;
                gotSDinfo = false;

                pnl.chkShowHide(false);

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
            // Button labels and enables are refreshed after every status line, whatever the state.
            setRecBtnLbl();
            setPlyBtnLbl();
            setDelBtnLbl();
	} else if(str.indexOf("SD DIR") == 0) {
            // A "File(s)" summary or a "CardBusy" line ends the listing. Clearing isDiring lets
            // the wait loop in makeTable exit.
            if(str.indexOf("File(s)")>0) {
                isDiring = false;
                arl.setSDDIRing(isDiring);
            } else if(str.indexOf("CardBusy")>0) {
                isDiring = false;
                arl.setSDDIRing(isDiring);
            } else {
                // Fixed columns: the name is at 7..18 and the time field at 21..30. An entry is
                // kept only if characters 15..18 begin with ".WAV", which for "ABCDEFGH.WAV"
                // places the extension exactly there.
                String file = str.substring(7,19).trim();
                String tstr = str.substring(21,31).trim();
                if(str.substring(15,19).indexOf(".WAV") == 0) {
                    pFileSet.add(file + " - " + tstr);
                }
	    }
	} else if(str.indexOf("SD INF") == 0) {
            // Keeps everything after "SD INF " for the status line.
            sdInfo = str.substring(7);
        }
    }

    public void beEnable(boolean stat) {
        self.setVisible(stat);
    }

    private void getSDinfoAtStatus() {
	// Sends at most one "SD INF" per ready period, until a non-ready status clears the flag.
	if(gotSDinfo) return;

        Defines.remainSCom = arl.writeCom("SD INF");
        gotSDinfo = true;
    }

    /**
     * true opens the window with a fresh listing; false empties the list and hides it.
     */
    void makeTable(boolean stat) {
        if (stat) {
          switch(sdStat) {
            // The four active states fall through to the listing code; a directory read happens
            // only when the card is ready.
            case CardReady:
                break;
            case CardRec:
                break;
            case CardPlay:
                break;
            case CardRecSql:
                break;
            case NoCard:
                arl.openErrWindow("SD Card is not recognized. Please check the card.", "SD Card Information");
                pnl.uncheck();
                return;
            case CardBusy:
                arl.openErrWindow("SD Card is not ready yet. Please wait.", "SD Card Information");
                pnl.uncheck();
                return;
            default:
                return;
          }

          if (sdStat == CardReady) {
            pFileSet.clear();
            Defines.remainSCom = arl.writeCom("SD DIR");
            isDiring = true;
            arl.setSDDIRing(isDiring);
            // The loop sleeps 500 ms before each check. The error fires when cnt is already 11,
            // which is after about 12 sleeps, roughly 6 seconds without an end line. It blocks the
            // calling thread the whole time.
            int cnt = 0;
            while(true) {
                try { Thread.sleep(500); } catch(InterruptedException ex){ }
                if(!isDiring) break;
                if(cnt>10) {
                    arl.openErrWindow("SD Card read error.", "SD Card Error");
                    isDiring = false;
                    arl.setSDDIRing(isDiring);
                    return;
                } else {
                    arl.writeStat("SD reading...");
                    cnt++;
                }
            }
	  }

          // Opens next to the main window, at its east and north coordinates.
          frmPos = new Point(arl.getWindowEast(), arl.getWindowNorth());
	  setLocation(frmPos);

          setVisible(true);

          if (!pFileSet.isEmpty()) {
              for(int i=0;i<pFileSet.size();i++) {
                  listModel.addElement(pFileSet.get(i));
              }
          }

          // Scrolls through every entry in turn, so the view ends on the last file.
          for (int i=0;i<listModel.getSize();i++) {
              sdlst.ensureIndexIsVisible(i);
          }

          // The listener is added on each open and removed on each close, so it is never
          // registered twice.
          sdlst.addListSelectionListener(this);

          setRecBtnLbl();
          setPlyBtnLbl();
          setDelBtnLbl();
        } else {
	  // Clearing the selection while still listening fires valueChanged with a null value, which
	  // resets selFile to "".
	  sdlst.clearSelection();
	  sdlst.removeListSelectionListener(this);
	  listModel.removeAllElements();
	  pFileSet.clear();
	  frmPos = getLocation();
          setVisible(false);
        }
    }

    void fdel() {
        // Deleting needs a selected file and an idle card.
        if(selFile.length() < 1) return;
        if(isRecording) return;
        if(isPlaying) return;

        int retval = JOptionPane.showConfirmDialog(this,
          "Delete file " + selFile.substring(0,12) + "?",
          "Really?",
          JOptionPane.YES_NO_OPTION);

        switch(retval) {
        case JOptionPane.YES_OPTION:
            Defines.remainSCom = arl.writeCom("SD DEL " + selFile.substring(0,12));
            // Removes only the list entry whose text equals selFile; the card itself changes
            // through the "SD DEL" command.
            listModel.removeElement(selFile);
            break;
        }
    }

    void arec() {
        // The button text decides whether this starts or stops. The new name is MMDDHHMM.WAV from
        // local time, each field zero-padded to two digits, so month 3 becomes "03".
        if(rec.getText().equals("REC")) {
            isRecording = true;
            Calendar cal = Calendar.getInstance();
            int mm = cal.get(Calendar.MONTH)+1;
            int dd = cal.get(Calendar.DATE);
            int hh = cal.get(Calendar.HOUR_OF_DAY);
            int nn = cal.get(Calendar.MINUTE);
            recFile = String.format("%02d%02d%02d%02d.WAV",mm,dd,hh,nn);

            Defines.remainSCom = arl.writeCom("SD REC " + recFile);
	} else {
            isRecording = false;
            Defines.remainSCom = arl.writeCom("SD REC /");

            // A stopped recording is added as a bare name, without the " - time" suffix that
            // entries from "SD DIR" carry.
            listModel.addElement(recFile);
            sdlst.ensureIndexIsVisible(listModel.size()-1);
        }
        setRecBtnLbl();
        setDelBtnLbl();
    }

    void aplay() {
        // Playback starts only with a selection; stop sends "SD PLY /".
        if(play.getText().equals("PLAY")) {
            if(selFile.length() < 1) return;
            isPlaying = true;
            Defines.remainSCom = arl.writeCom("SD PLY " + selFile.substring(0,12));
        } else {
            isPlaying = false;
            Defines.remainSCom = arl.writeCom("SD PLY /");
        }
        setPlyBtnLbl();
        setDelBtnLbl();
    }

    /**
     * Recording disables PLAY. In recvmsg, setPlyBtnLbl runs after this one, so while playing it
     * disables REC again after this method has enabled PLAY.
     */
    void setRecBtnLbl() {
        if(isRecording) {
            rec.setText("STOP");
	    play.setEnabled(false);
        } else {
            rec.setText("REC");
	    play.setEnabled(true);
        }
    }

    void setPlyBtnLbl() {
        if(isPlaying) {
            play.setText("STOP");
	    rec.setEnabled(false);
        } else {
            play.setText("PLAY");
	    rec.setEnabled(true);
        }
    }

    /**
     * DEL is enabled only when neither recording nor playing.
     */
    void setDelBtnLbl() {
        if(isRecording || isPlaying) {
            del.setEnabled(false);
        } else {
            del.setEnabled(true);
        }
      }

    public void valueChanged(ListSelectionEvent e) {
        // Takes the selected entry's text.
        selFile = (String)((JList)e.getSource()).getSelectedValue();
        // an empty string marks "nothing selected"
        if(selFile == null) selFile = "";
    }

}
