/*
 * Builds and runs the main Swing window of a receiver client. The constructor creates the panels
 * and lays them out in a top strip, a CardLayout centre and a bottom strip. It registers every
 * panel that implements RcvMsg in one shared vector, which is also handed to TRx, so that
 * panelEnabled can switch them all at once. Startup arguments can prefill the address and auth
 * panels. Window size and position are read from Preferences at start, and savePositionSize writes
 * them back. The remaining public methods forward calls to TRx, the status bar or the AFG/SQL
 * panel.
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

public class ARL2300 extends JFrame {

	private static final int MainWindowWidth = 800;
	private static final int MainWindowHeight = 550;
	private Preferences prefs;
	private CardLayout card;
	/**
	 * panelEnabled toggles every panel added here. The same vector is given to TRx when it is
	 * constructed, so it must exist before trx is created.
	 */
	private Vector<RcvMsg> rcvpnl;

	// パネルの定義　コンストラクタで必ずインスタンス生成すること！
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
	/**
	 * These stay empty unless five or more startup arguments are given. An empty hosts makes
	 * topPnlMake load the stored auth info.
	 */
	private String hosts = "";
	private String usr = "";
	private String pas = "";
	private String tcps = "";
	private String udps = "";

	public AddressPnl addresspnl;

	public static void main(String[] argv) {
		new ARL2300(argv);
	}

	ARL2300(String argv[]) {

		super("AR8600Ether-Client_1.1.1");
		setResizable(true);

		Container cnt = getContentPane();
		cnt.setLayout(new BorderLayout(1, 1));

		JPanel topPnl = new JPanel();
		centerPnl = new JPanel();

		// cardをcenterPnlに差し込む
		card = new CardLayout();
		centerPnl.setLayout(card);

		// Marks the five lowercase card keys in Defines.recvType as not yet inserted.
		cardInit();

		JPanel btmPnl = new JPanel();
		JPanel vfoPnl = new JPanel();

		// 再利用するパネルのベクター
		rcvpnl = new Vector<RcvMsg>();

		// TRx receives the vector while it is still empty. The Make methods and the lines below
		// fill it afterwards.
		trx = new TRx(this, rcvpnl);

		// インスタンス作成は上記の引数で受け取った起動パラメータの多寡によって判断
		if (argv.length < 5) {
			makeInstance(false);
		} else {
			hosts = argv[0];
			usr = argv[1];
			pas = argv[2];
			tcps = argv[3];
			udps = argv[4];
			makeInstance(true);
		}

		// makeInstance must run first, because these methods add the panels it created and call
		// into addresspnl.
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

		// 接続前は無効化
		panelEnabled(false);

		// 位置サイズ情報
		prefs = Preferences.userRoot().node("/AR8600E");
		// On a first run the window opens at the screen origin at 800x550, the same values as the
		// size constants. savePositionSize stores the keys read here.
		int posx = prefs.getInt("posx", 0); // ウインドウ位置x
		int posy = prefs.getInt("posy", 0); // ウインドウ位置y
		int sizew = prefs.getInt("sizew", 800); // ウインドウ幅
		int sizeh = prefs.getInt("sizeh", 550); // ウインドウ高さ
		this.setSize(new Dimension(sizew, sizeh)); // Windowサイズ
		this.setLocation(posx, posy); // Window位置
		this.setVisible(true); // Windowを表示
	}

	/**
	 * A title is added as a card only if Defines.recvType marks it as not yet inserted. A repeated
	 * title is reported on stderr and ignored. The four cards added in the constructor bypass this
	 * tracking.
	 */
	public void insertCard(JPanel panel, String ttl) {
		if (Defines.recvType.get(ttl)) {
			System.err.println("already added " + ttl);
		} else {
			centerPnl.add(panel, ttl);
			Defines.recvType.put(ttl, true);
		}
	}

	public void changeCard(String ttl) {
		card.show(centerPnl, ttl);
	}

	private static void cardInit() {
		Defines.recvType.put("vfo", false);
		Defines.recvType.put("srch", false);
		Defines.recvType.put("memr", false);
		Defines.recvType.put("mems", false);
		Defines.recvType.put("sels", false);
	}

	/**
	 * When Defines.isConnected is false, nothing is sent and 0 is returned. Otherwise the result
	 * of TRx is returned.
	 */
	public int writeCom(String cmd) {
		if(Defines.isConnected) return trx.writeCom(cmd);
		else return 0;
	}

	public void setSDDIRing(boolean on) {
		trx.setSDDIRing(on);
	}

	public void panelEnabled(boolean bool) {

		for (Iterator<RcvMsg> it = rcvpnl.iterator(); it.hasNext();) {
			it.next().beEnable(bool);
		}
		return;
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

	public void polling() {
		afgsqlpnl.polling();
	}

	public void stopPolling() {
		afgsqlpnl.stopPolling();
	}

	public void savePositionSize() {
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
	 * Returns the x coordinate of the right edge; for example, x 100 and width 800 give 900.
	 */
	public int getWindowEast() {
		return this.getX() + this.getWidth();
	}

	public int getWindowNorth() {
		return this.getY();
	}

	public void openErrWindow(String msg, String ttl) {

		JOptionPane.showMessageDialog(this, msg, ttl, JOptionPane.ERROR_MESSAGE);
	}

	private void makeInstance(boolean withArgv) {

		if (withArgv) {
			addresspnl = new AddressPnl(this, trx, hosts);
			authpnl = new AuthPnl(usr, pas, tcps, udps);
		} else {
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

	private void topPnlMake(JPanel topPnl) {

		topPnl.setLayout(new BoxLayout(topPnl, BoxLayout.Y_AXIS));
		topPnl.add(addresspnl);
		topPnl.add(authpnl);
		topPnl.add(modeattpnl);
		topPnl.add(freqpnl);
		topPnl.add(infopnl);
		topPnl.add(afgsqlpnl);

		rcvpnl.add(addresspnl);
		rcvpnl.add(authpnl);
		rcvpnl.add(modeattpnl);
		rcvpnl.add(freqpnl);
		rcvpnl.add(infopnl);
		rcvpnl.add(afgsqlpnl);

		// Hands the auth and span/audio panels to addresspnl before the calls that follow use
		// them.
		addresspnl.getAuthStatsInstance(authpnl, spanaudiopnl);
		// Stored auth info is loaded only when no host came from the command line, so argument
		// values stay in place.
		if (hosts.isEmpty()) addresspnl.setAuthInfo();
		addresspnl.setAudioDispQuality();

		return;
	}

	private void mainPnlMake(JPanel mainPnl) {

		rcvpnl.add(vfobtnpnl);

		mainPnl.setLayout(new BorderLayout(1, 1));
		mainPnl.add(vfobtnpnl, BorderLayout.NORTH);
	}

	private void btmPnlMake(JPanel btmPnl) {

		rcvpnl.add(spanaudiopnl);
		rcvpnl.add(statbar);

		btmPnl.setLayout(new BoxLayout(btmPnl, BoxLayout.Y_AXIS));
		btmPnl.add(spanaudiopnl);
		btmPnl.add(statbar);

		return;
	}

	@Override
	protected void processEvent(AWTEvent event) {
		// Only window closing is acted on, and the quit handling goes to addresspnl.
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			addresspnl.quitClickedX();
		}
	}
}
