/*
 * Builds and owns the receiver client's main window, which routes each panel's requests to one
 * shared transceiver object. The constructor creates every panel first and then lays them out: a
 * stacked top area, a card-switched centre for VFO, search and memory views, and a bottom area
 * with audio controls and the status bar. Each panel is also added to one RcvMsg list that the
 * transceiver receives, so the panels can be enabled together or reached as a group. Window
 * position and size are read from user preferences at startup, and savePositionSize writes them
 * back under the same keys.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.TRx;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ARL2300 extends JFrame
{
	private static final int MainWindowWidth = 800;
	private static final int MainWindowHeight = 550;
	private Preferences prefs;
	private CardLayout card;

	/**
	 * Shared with TRx, which gets this list before any panel is added to it, so the list is filled
	 * in place afterwards.
	 */
	private Vector<RcvMsg> rcvpnl;
	private AuthPnl authpnl;

	private FreqPnl freqpnl;
	private InfoPnl infopnl;

	private VfoBtnPnl vfobtnpnl;
	private ModeAttPnl modeattpnl;
	private AfgSqlPnl afgsqlpnl;
	private SpanAudioComPnl spanaudiopnl;
	private StatusPnl statbar;

	private JPanel centerPnl;
	private SrchPnl srchPnl;
	private MemrPnl memrPnl;
	private MemsPnl memsPnl;

	private TRx trx;
	private String hosts = "";
	private String usr = "";
	private String pas = "";
	private String tcps = "";
	private String udps = "";

	public AddressPnl addresspnl;

	public static void main(String[] args)
	{
		new ARL2300(args);
	}

	ARL2300(String[] args)
	{
		super("AR8600Ether-Client_1.0.94");
		setResizable(true);

		Container cnt = getContentPane();
		cnt.setLayout(new BorderLayout(1, 1));

		JPanel topPnl = new JPanel();
		centerPnl = new JPanel();
		card = new CardLayout();
		centerPnl.setLayout(card);
		// Marks every receive-type key as not yet added, so insertCard can look up these ids.
		cardInit();
		JPanel btmPnl = new JPanel();
		JPanel vfoPnl = new JPanel();

		rcvpnl = new Vector<RcvMsg>();
		trx = new TRx(this, rcvpnl);

		// With fewer than five arguments every field starts blank. With five or more, they are
		// read in order as host, user, password, TCP port and UDP port, and any extra arguments
		// are ignored.
		if (args.length < 5)
		{
			makeInstance(false);
		}
		else
		{
			hosts = args[0];
			usr = args[1];
			pas = args[2];
			tcps = args[3];
			udps = args[4];
			makeInstance(true);
		}
		// Must follow makeInstance, because these builders add the panels that makeInstance
		// created.
		topPnlMake(topPnl);
		mainPnlMake(vfoPnl);
		btmPnlMake(btmPnl);

		srchPnl = new SrchPnl(this);
		memrPnl = new MemrPnl(this);
		memsPnl = new MemsPnl(this);
		rcvpnl.add(srchPnl);
		rcvpnl.add(memrPnl);
		rcvpnl.add(memsPnl);

		centerPnl.add(vfoPnl, "VFO");
		centerPnl.add(srchPnl, "SRCH");
		centerPnl.add(memrPnl, "MEMR");
		centerPnl.add(memsPnl, "MEMS");

		cnt.add(topPnl, BorderLayout.NORTH);
		cnt.add(centerPnl, BorderLayout.CENTER);
		cnt.add(btmPnl, BorderLayout.SOUTH);

		// Starts with every registered panel disabled.
		panelEnabled(false);

		prefs = Preferences.userRoot().node("/AR8600E");
		int posx = prefs.getInt("posx", 0);
		int posy = prefs.getInt("posy", 0);
		int sizew = prefs.getInt("sizew", MainWindowWidth);
		// The saved size and position default to 800x550 at the top-left corner when no
		// preferences are stored yet.
		int sizeh = prefs.getInt("sizeh", MainWindowHeight);

		setSize(new Dimension(sizew, sizeh));
		setLocation(posx, posy);
		setVisible(true);
	}

	public void insertCard(JPanel lpnl, String id)
	{
		// The id must be a key set by cardInit or added later by this method. An unknown id gives
		// null, and unboxing null for the comparison throws a NullPointerException.
		if (Defines.recvType.get(id) == true)
		{
			System.err.println("already added " + id);
		}
		else
		{
			centerPnl.add(lpnl, id);
			Defines.recvType.put(id, true);
		}
	}

	public void changeCard(String id)
	{
		card.show(centerPnl, id);
	}

	private static void cardInit()
	{
		Defines.recvType.put("vfo", false);
		Defines.recvType.put("srch", false);
		Defines.recvType.put("memr", false);
		Defines.recvType.put("mems", false);
		Defines.recvType.put("sels", false);
	}

	/**
	 * Sends only while Defines.isConnected is true, returning TRx's result. Otherwise nothing is
	 * sent and 0 is returned.
	 */
	public int writeCom(String str)
	{
		if (Defines.isConnected)
		{
			return trx.writeCom(str);
		}
		return 0;
	}

	public void setSDDIRing(boolean stat)
	{
		trx.setSDDIRing(stat);
	}

	/**
	 * Walks every panel registered in rcvpnl, so a panel that was never added to the list keeps
	 * its own enabled state.
	 */
	public void panelEnabled(boolean stat)
	{
		for (Iterator<RcvMsg> it = rcvpnl.iterator(); it.hasNext();)
		{
			it.next().beEnable(stat);
		}
	}

	public void writeStat(String str)
	{
		statbar.writeStat(str);
	}

	public void writeAddStat(String str)
	{
		statbar.writeAddStat(str);
	}

	public void writeRecStat(String str)
	{
		statbar.writeRecStat(str);
	}

	public void polling()
	{
		afgsqlpnl.polling();
	}

	public void stopPolling()
	{
		afgsqlpnl.stopPolling();
	}

	/**
	 * Stores the current bounds under the keys the constructor reads, so the next launch reopens
	 * the window in the same place.
	 */
	public void savePositionSize()
	{
		int sizew = this.getWidth();
		int sizeh = this.getHeight();
		int posx = this.getX();
		int posy = this.getY();
		prefs.putInt("sizew", sizew);
		prefs.putInt("sizeh", sizeh);
		prefs.putInt("posx", posx);
		prefs.putInt("posy", posy);
	}

	/**
	 * Gives the x coordinate of the right edge. For example, a window at x=100 that is 800 wide
	 * gives 900.
	 */
	public int getWindowEast()
	{
		return this.getX() + this.getWidth();
	}

	public int getWindowNorth()
	{
		return this.getY();
	}

	public void openErrWindow(String str, String title)
	{
		JOptionPane.showMessageDialog(this, str, title, JOptionPane.ERROR_MESSAGE);
	}

	private void makeInstance(boolean arg)
	{
		if (arg)
		{
			addresspnl = new AddressPnl(this, trx, hosts);
			authpnl = new AuthPnl(usr, pas, tcps, udps);
		}
		else
		{
			addresspnl = new AddressPnl(this, trx);
			authpnl = new AuthPnl();
		}
		freqpnl = new FreqPnl(this);
		infopnl = new InfoPnl(this);

		vfobtnpnl = new VfoBtnPnl(this);
		modeattpnl = new ModeAttPnl(this);
		afgsqlpnl = new AfgSqlPnl(this);
		spanaudiopnl = new SpanAudioComPnl(this);
		statbar = new StatusPnl(this);

		srchPnl = new SrchPnl(this);
		memsPnl = new MemsPnl(this);
		memrPnl = new MemrPnl(this);
	}

	private void topPnlMake(JPanel pnl)
	{
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
		pnl.add(addresspnl);
		pnl.add(authpnl);
		pnl.add(modeattpnl);
		pnl.add(freqpnl);
		pnl.add(infopnl);
		pnl.add(afgsqlpnl);
		rcvpnl.add(addresspnl);
		rcvpnl.add(authpnl);
		rcvpnl.add(modeattpnl);
		rcvpnl.add(freqpnl);
		rcvpnl.add(infopnl);
		rcvpnl.add(afgsqlpnl);

		// Hands the auth and audio panels to the address panel before it loads auth info and audio
		// quality, so both must already exist.
		addresspnl.getAuthStatsInstance(authpnl, spanaudiopnl);
		addresspnl.setAuthInfo();
		addresspnl.setAudioDispQuality();
	}

	private void mainPnlMake(JPanel pnl)
	{
		rcvpnl.add(vfobtnpnl);
		pnl.setLayout(new BorderLayout(1, 1));
		pnl.add(vfobtnpnl, BorderLayout.NORTH);
	}

	private void btmPnlMake(JPanel pnl)
	{
		rcvpnl.add(spanaudiopnl);
		rcvpnl.add(statbar);

		pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
		pnl.add(spanaudiopnl);
		pnl.add(statbar);
	}

	/**
	 * Only the close request is handled here, and it goes to the address panel's quit logic.
	 * Events are not passed on to the superclass, so JFrame's own event processing does not run
	 * for any event.
	 */
	@Override
	protected void processEvent(AWTEvent ev)
	{
		// WINDOW_CLOSING イベントがきたら、そのイベントを使用する
		if (ev.getID() == WindowEvent.WINDOW_CLOSING)
		{
			addresspnl.quitClickedX();
		}
	}

}
