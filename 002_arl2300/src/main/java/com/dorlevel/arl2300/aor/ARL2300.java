/*
 * Builds and runs the main Swing window of the client. The constructor registers a window listener
 * and defers building to the Swing event thread. initConstruction then creates the TRx link, which
 * shares the rcvpnl vector with this frame. It creates every panel, either from five command-line
 * connection arguments or from defaults. It lays the panels out in top, center and bottom areas,
 * starts with them disabled, and restores the window bounds from user Preferences. Most other
 * public methods forward to TRx, the status bar, the span/audio panel or the AF gain/squelch
 * panel.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.TRx;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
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

public class ARL2300 extends JFrame {
	private static final int MainWindowWidth = 800;
	private static final int MainWindowHeight = 600;
	private Preferences prefs;
	private Vector<RcvMsg>rcvpnl;
	private AuthPnl authpnl;
	private FreqPnl freqpnl;
	private TitlePnl titlepnl;
	private InfoPnl infopnl;
	private VfoBtnPnl vfobtnpnl;
	private ModeAttPnl modeattpnl;
	private AfgSqlPnl afgsqlpnl;
	private SpectDispPnl spectdisppnl;
	private SpanAudioComPnl spanaudiopnl;
	private StatusPnl statbar;
	private JPanel centerPnl;
	private TRx trx;
	private String hosts = "";
	private String usr = "";
	private String pas = "";
	private String tcps = "";
	private String udps = "";
	public AddressPnl addresspnl;
	JPanel[] pnls;
	ARL2300 self = this;

	public static void main(String[] args) {
		new ARL2300(args);
	}

	/**
	 * The listener is attached at once, but pnls and addresspnl, which its handlers use, are only
	 * assigned later in initConstruction on the event thread.
	 */
	ARL2300(String[] args) {
		super("ARL2300-Client_2.0");
		self.addWindowListener(new WindowListener (){
			public void windowActivated(WindowEvent e) { self.validate(); panelValidate(); }
			public void windowClosed(WindowEvent e) {}
			// Closing the window goes through the address panel's quit handler.
			public void windowClosing(WindowEvent e) { addresspnl.quitClickedX(); }
			public void windowDeactivated(WindowEvent e) { self.validate(); panelValidate(); }
			public void windowDeiconified(WindowEvent e) { self.validate(); panelValidate(); }
			public void windowIconified(WindowEvent e) {}
			public void windowOpened(WindowEvent e) {}
		});
		SwingUtilities.invokeLater(new Runnable() {public void run() {initConstruction(args); }});
	}
	void initConstruction(final String[] args) {
		setResizable(true);
		Container cnt = getContentPane();
		cnt.setLayout(new BorderLayout(1,1));
		JPanel topPnl = new JPanel();
		centerPnl = new JPanel();
		centerPnl.setLayout(new GridLayout(1,1));
		JPanel btmPnl = new JPanel();
		JPanel vfoPnl = new JPanel();

		rcvpnl = new Vector<RcvMsg>();
		trx = new TRx(this,rcvpnl);
		// With fewer than five arguments, for example four, the default panels are built.
		// Otherwise args[0] to args[4] give host, user, password, TCP and UDP, and any further
		// arguments are ignored.
		if (args.length < 5) makeInstance(false);
		else {
			hosts = args[0]; usr = args[1]; pas = args[2]; tcps = args[3]; udps = args[4];
			makeInstance(true);
		}
		// makeInstance must run first, because these builders add its fields. topPnlMake also
		// passes spanaudiopnl to addresspnl, so that panel must already exist.
		topPnlMake(topPnl);
		mainPnlMake(vfoPnl);
		btmPnlMake(btmPnl);
		centerPnl.add(vfoPnl);
		cnt.add(topPnl, BorderLayout.NORTH);
		cnt.add(centerPnl, BorderLayout.CENTER);
		cnt.add(btmPnl, BorderLayout.SOUTH);
		// panelValidate walks this array, so it is built only once all its panels exist.
		pnls = new JPanel[] {addresspnl, authpnl, freqpnl,titlepnl,infopnl,vfobtnpnl, modeattpnl, afgsqlpnl, spectdisppnl, spanaudiopnl,centerPnl};
		// Every panel registered in rcvpnl by the three builders starts disabled.
		panelEnabled(false);
		// On first run the defaults place the window at 0,0 with a size of 800x600.
		prefs = Preferences.userRoot().node("/ARL2300");
		int posx = prefs.getInt("posx",0);
		int posy = prefs.getInt("posy",0);
		int sizew = prefs.getInt("sizew",MainWindowWidth);
		int sizeh = prefs.getInt("sizeh",MainWindowHeight);
		ARL2300.this.setSize(new Dimension(sizew,sizeh));
		ARL2300.this.setLocation(posx, posy);
		ARL2300.this.setVisible(true);
	}
	/**
	 * Adds p to centerPnl under the name s only if Defines.recvType marks s as not yet added. A
	 * repeat add just logs a message.
	 */
	public void insertCard(JPanel p, String s) {
		if (Defines.recvType.get(s)) System.err.println("already added "+s);
		else {
			centerPnl.add(p,s);
			Defines.recvType.put(s, true);
		}
	}
	/**
	 * When Defines.isConnected is false, returns 0 without calling trx.
	 */
	public int writeCom(String com) {
		if (Defines.isConnected) {
			return trx.writeCom(com);
		} else return 0;
	}
	public void setSDDIRing(boolean ring) {
		trx.setSDDIRing(ring);
	}
	/**
	 * Calls beEnable on each registered panel, in the order the builders added them.
	 */
	public void panelEnabled(boolean yesno) {
		Iterator<RcvMsg>itr = rcvpnl.iterator();
		while(itr.hasNext()) {
			RcvMsg o = itr.next();
			o.beEnable(yesno);
		}
	}
	public void panelValidate() {
		for (int i = 0; i < pnls.length; i++) {
			pnls[i].validate();
		}
	}
	public void writeStat(String s) {
		statbar.writeStat(s);
	}
	public void writeAddStat(String s) {
		statbar.writeAddStat(s);
	}
	public void writeRecStat(String s) {
		statbar.writeRecStat(s);
	}
	public void prevSpanSet() {
		spanaudiopnl.prevSpanSet();
	}
	public void nextSpanSet() {
		spanaudiopnl.nextSpanSet();
	}
	public void polling() {
		afgsqlpnl.polling();
	}
	public void stopPolling() {
		afgsqlpnl.stopPolling();
	}
	/**
	 * Writes under the same keys that initConstruction reads, so the next start reopens with these
	 * bounds.
	 */
	public void savePositionSize() {
		int sizew = ARL2300.this.getWidth();
		int sizeh = ARL2300.this.getHeight();
		int posx = ARL2300.this.getX();
		int posy = ARL2300.this.getY();
		prefs.putInt("sizew", sizew);
		prefs.putInt("sizeh",sizeh);
		prefs.putInt("posx",posx);
		prefs.putInt("posy",posy);
	}
	/**
	 * Right edge in screen coordinates; for example, x=100 and width=800 give 900.
	 */
	public int getWindowEast() {
		return ARL2300.this.getX() + ARL2300.this.getWidth();
	}
	public int getWindowNorth() {
		return ARL2300.this.getY();
	}
	public void openErrWindow(String msg, String title) {
		JOptionPane.showMessageDialog(ARL2300.this, msg,title,JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * Only when params is true do the address and auth panels receive the host and credential
	 * strings taken from args.
	 */
	private void makeInstance(boolean params) {
    	if (params) {
    		addresspnl = new AddressPnl(this, trx, hosts);
    		authpnl = new AuthPnl(usr,pas,tcps,udps);
    	} else {
    		addresspnl = new AddressPnl(this, trx);
    		authpnl = new AuthPnl();
    	}
		freqpnl = new FreqPnl(this); 
		titlepnl = new TitlePnl(this);
		infopnl = new InfoPnl(this);
		vfobtnpnl = new VfoBtnPnl(this);
		modeattpnl = new ModeAttPnl(this);
		afgsqlpnl = new AfgSqlPnl(this);
		spectdisppnl = new SpectDispPnl(this);
		spanaudiopnl = new SpanAudioComPnl(this);
		statbar = new StatusPnl(this);
	}
	/**
	 * Each panel stacked here is also added to rcvpnl, so panelEnabled reaches it.
	 */
	private void topPnlMake(JPanel p) {
		p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
		p.add(addresspnl);//(接続・切断、host name)
		p.add(authpnl);//(login ID, password、プロンプト、TCP User、)
		p.add(modeattpnl);
		p.add(freqpnl);
		p.add(titlepnl);
		p.add(infopnl);
		p.add(afgsqlpnl);
		rcvpnl.add(addresspnl);
		rcvpnl.add(authpnl);
		rcvpnl.add(modeattpnl);
		rcvpnl.add(freqpnl);
		rcvpnl.add(titlepnl);
		rcvpnl.add(infopnl);
		rcvpnl.add(afgsqlpnl);
		addresspnl.getAuthStatsInstance(authpnl, spanaudiopnl);
		// Calls setAuthInfo only when no host was given on the command line.
		if (hosts.isEmpty()) addresspnl.setAuthInfo();
		addresspnl.setAudioDispQuality();	}
	/**
	 * The VFO buttons sit above the spectrum display, and both are registered in rcvpnl.
	 */
	private void mainPnlMake(JPanel p) {
		rcvpnl.add(vfobtnpnl);
		rcvpnl.add(spectdisppnl);
		p.setLayout(new BorderLayout(1,1));
		p.add(vfobtnpnl,BorderLayout.NORTH);
		p.add(spectdisppnl,BorderLayout.CENTER);
	}
	/**
	 * The span/audio panel and the status bar are stacked vertically and registered in rcvpnl.
	 */
	private void btmPnlMake(JPanel p) {
		rcvpnl.add(spanaudiopnl);
		rcvpnl.add(statbar);
		p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
		p.add(spanaudiopnl);
		p.add(statbar);
	}
}
