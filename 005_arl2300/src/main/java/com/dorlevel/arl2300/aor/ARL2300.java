/*
 * Builds and runs the main receiver-control window. The constructor registers window handlers and
 * defers building the UI to the Swing event thread. initConstruction then creates the TRx link,
 * builds every panel, stacks them vertically, disables them until a connection exists and restores
 * the saved window position. The panels and the TRx link share the rcvpnl vector, which TRx
 * receives before topPnlMake fills it. The remaining methods forward to the panels or the TRx
 * link, and they store window and dialog positions in user Preferences under the "/ARL2300" node.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.TRx;
import com.dorlevel.arl2300.subpnl.DigiFunc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;


public class ARL2300 extends JFrame implements DigiFunc {
	private Preferences prefs;
	/**
	 * Holds every panel that gets receiver replies and enable/disable calls: nine entries,
	 * including the status bar.
	 */
	private Vector<RcvMsg> rcvpnl;
	private RcvFreqPnl freqpnl;
	private TitlePnl titlepnl;
	private InfoPnl infopnl;
	private VfoBtnPnl vfobtnpnl;
	private ModeAttPnl modeattpnl;
	private AfgSqlPnl afgsqlpnl;
	private SpanAudioComPnl spanaudiopnl;
	private StatusPnl statbar;
	private TRx trx;

	public AddressPnl addresspnl;

	/**
	 * Holds the eight panels revalidated on window events; the status bar is not among them.
	 */
	JPanel[] pnls;
	ARL2300 self = this;
	
	public static void main(String[] args) {
		new ARL2300();
	}

	ARL2300() {
		super("AR2300/AR5001D/AR5700D/AR6000-Control_4.2.9L");
		
		prefs = Preferences.userRoot().node("/ARL2300");
		
		// Activating, deactivating or restoring the window revalidates the frame and its panels;
		// closing it goes through quitClickedX, which disconnects, saves the position and exits
		// the process.
		self.addWindowListener(new WindowListener() {

						public void windowActivated(WindowEvent e) {
							self.validate();
							panelValidate();
						}

						public void windowClosed(WindowEvent e) {
						}

						public void windowClosing(WindowEvent e) {
							addresspnl.quitClickedX();
						}

						public void windowDeactivated(WindowEvent e) {
							self.validate();
							panelValidate();
						}

						public void windowDeiconified(WindowEvent e) {
							self.validate();
							panelValidate();
						}

						public void windowIconified(WindowEvent e) {
						}

						public void windowOpened(WindowEvent e) {
						}

					});
		
		// Builds the UI on the event thread, so main returns as soon as the frame object exists.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				initConstruction();
			}
		});
	}
	
	void initConstruction() {
		setResizable(true);
		
		Container cnt = getContentPane();
		cnt.setLayout(new BorderLayout(1, 1));
		JPanel topPnl = new JPanel();
		rcvpnl = new Vector<RcvMsg>();
		// The link must exist before makeInstance, because the AddressPnl constructor receives
		// trx.
		trx = new TRx(rcvpnl);

		makeInstance();
		topPnlMake(topPnl);

		cnt.add(topPnl, BorderLayout.CENTER);

		// Built after makeInstance, so that it holds the created panels and not nulls.
		pnls = new JPanel[] { addresspnl, freqpnl, titlepnl, infopnl, vfobtnpnl,
				modeattpnl, afgsqlpnl, spanaudiopnl };

		// Starts with the receiver controls disabled; AddressPnl.beEnable inverts the flag, so
		// only its connect button stays usable.
		panelEnabled(false);

		// Only the position is read back, defaulting to (0,0); the size always comes from Defines,
		// even though savePositionSize also stores sizew and sizeh.
		int posx = prefs.getInt("posx", 0);
		int posy = prefs.getInt("posy", 0);

		setSize(new Dimension(Defines.win_x_size, Defines.win_y_size));

		setLocation(posx, posy);
		setVisible(true);
	}

	/**
	 * Commands reach the receiver only while bit 0x01 of connStat is set; otherwise nothing is
	 * sent and 0 is returned, and callers store that 0 in Defines.remainSCom.
	 */
	public int writeCom(String str) {
		if( (Defines.connStat&0x01)==0x01) {
			return trx.writeCom(str);
			}
		else {
			return 0;
			}
		}

	public void setSDDIRing(boolean stat) {
		trx.setSDDIRing(stat);
	}

	/**
	 * Sends the same flag to each registered panel, and each panel decides how it reacts.
	 */
	public void panelEnabled(boolean stat) {
		for(Iterator<RcvMsg> it=rcvpnl.iterator(); it.hasNext();) it.next().beEnable(stat);
		}

	public void panelValidate() {
		for(int i=0;i<pnls.length;i++){
			pnls[i].validate();
			}
		}

	public void writeStat(String str) {
		statbar.writeStat(str);
	}

	public void writeAddStat(String str) {
		statbar.writeAddStat(str);
	}

	public void writeRecStat(String str) {
		statbar.writeRecStat(str);
	}

	public void prevSpanSet(){
		spanaudiopnl.prevSpanSet();
	}

	public void nextSpanSet(){
		spanaudiopnl.nextSpanSet();
	}

	public void polling() {
		afgsqlpnl.polling();
	}

	public void stopPolling() {
		afgsqlpnl.stopPolling();
	}

	/**
	 * Called by AddressPnl.quitClickedX just before the process exits.
	 */
	public void savePositionSize() {
		int sizew = getWidth();
		int sizeh = getHeight();

		int posx = getX();
		int posy = getY();

		prefs.putInt("sizew", sizew);
		prefs.putInt("sizeh", sizeh);
		prefs.putInt("posx", posx);
		prefs.putInt("posy", posy);

	}

	/**
	 * Returns the x coordinate of the frame's right edge.
	 */
	public int getWindowEast() {
		return getX() + getWidth();
	}
	
	public int getWindowNorth() {
		return getY();
	}

	public void openErrWindow(String str, String title) {
		JOptionPane.showMessageDialog(this, str, title,
				JOptionPane.ERROR_MESSAGE);


	}
	
	public void putInt(String key, int val) {
		prefs.putInt(key,val);
	}
	
	public int getInt(String key) {
		return prefs.getInt(key,0);
	}
	
	public void putDim(String key, int xval, int yval) {
		prefs.putInt(key + "_x", xval);
		prefs.putInt(key + "_y", yval);
		}
	
	/**
	 * Falls back to an offset from the current frame position, so a frame at (100,50) with nothing
	 * stored under key gives {110, 380}.
	 */
	public int[] getDim(String key) {
		int[] val = new int[2];
		val[0] = prefs.getInt(key + "_x", getX()+10);
		val[1] = prefs.getInt(key + "_y", getY()+330);
		return val;
		}
	
	private void makeInstance() {
		addresspnl = new AddressPnl(this,trx);
		freqpnl = new RcvFreqPnl(this);
		titlepnl = new TitlePnl(this);
		infopnl = new InfoPnl(this);
		vfobtnpnl = new VfoBtnPnl(this);
		modeattpnl = new ModeAttPnl(this);
		afgsqlpnl = new AfgSqlPnl(this);
		spanaudiopnl = new SpanAudioComPnl(this);
		statbar = new StatusPnl(this);
		}
	
	/**
	 * The order of the adds sets the top-to-bottom order of the panels, and the status bar is
	 * last.
	 */
	private void topPnlMake(JPanel pnl) {
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));

		pnl.add(addresspnl);
		pnl.add(modeattpnl);
		pnl.add(freqpnl);
		pnl.add(titlepnl);
		pnl.add(infopnl);
		pnl.add(afgsqlpnl);
		pnl.add(vfobtnpnl);
		pnl.add(spanaudiopnl);
		pnl.add(statbar);
		rcvpnl.add(addresspnl);
		rcvpnl.add(modeattpnl);
		rcvpnl.add(freqpnl);
		rcvpnl.add(titlepnl);
		rcvpnl.add(infopnl);
		rcvpnl.add(afgsqlpnl);
		rcvpnl.add(vfobtnpnl);
		rcvpnl.add(spanaudiopnl);
		rcvpnl.add(statbar);
		// Gives AddressPnl the spectrum panel, which its recvmsg uses when an AR2300 version reply
		// removes the "0.4" span item.
		addresspnl.getAuthStatsInstance(spanaudiopnl);
		}

	/**
	 * Only the AR5700D branch of AddressPnl.recvmsg passes true here.
	 */
	public void digiFuncEnable(boolean stat) {
		statbar.digiFuncEnable(stat);
		modeattpnl.digiFuncEnable(stat);
		}
	}
