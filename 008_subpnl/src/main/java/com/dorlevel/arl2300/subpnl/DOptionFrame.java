/*
 * A Swing window for viewing and setting the receiver's digital-mode options (NXDN/DCR, DMR, P25,
 * TETRA) by sending short text commands through arl.writeCom. Replies come back through recvmsg,
 * which matches each one against rxRegex and updates the matching label or choice. statInquiry
 * sends the eight query commands on a background thread, disabling the controls while it sends;
 * the choice listeners stay detached until the TS reply arrives. DI messages are turned into
 * readable lines, timestamped, prepended to a size-capped text area, and can be saved to a file by
 * hand or automatically. beEnable sets or clears bit 0x10 of Defines.connStat and shows or hides
 * the window.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.LCheckBox;
import com.dorlevel.arl2300.local.LTextField;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * As a RcvMsg, the frame gets receiver replies through recvmsg and is opened and closed through
 * beEnable.
 */
public class DOptionFrame 
    extends JFrame 
    implements		RcvMsg
{
	/**
	 * Receiver connection: every command from this window goes out through it, and its position
	 * places the window in beEnable.
	 */
	ARL2300	arl;
	JFrame	self;
	
	// Regex Pattern
	private final Pattern[] rxRegex =
		{
			Pattern.compile("^DR([0-3]\\d{4})"),					//  0: DR
			Pattern.compile("^DZ([01])"),							//  1: DZ
			Pattern.compile("^DU([0-5])\\x20(\\d{3})"), 			//  2: DU
			Pattern.compile("^NC([01])\\x20([0-6]\\d)"),			//  3: NC
			Pattern.compile("^CC([01])\\x20([01]\\d)"),				//  4: CC
			Pattern.compile("^OT([0-3])"),							//  5: OT
			Pattern.compile("^PC([01])\\x20([0-9A-F]{3})"),			//  6: PC
			Pattern.compile("^TS([0-4])"),							//  7: TS
			Pattern.compile("^DI([124789AB])([?=])(.*)")			//  8: DI
		};

	/**
	 * Query commands that statInquiry sends, in this order; each matches one of the first eight
	 * rxRegex entries. TS comes last because recvmsg re-attaches the choice listeners when the TS
	 * reply arrives. The array's length is also the progress bar maximum.
	 */
	final String[] commands = { "DR", "DZ", "DU", "NC", "CC", "OT", "PC", "TS" };

	
	// DI submessage regular expressions
    private final	Pattern	dcrMesRegex = Pattern.compile("^([0-9A-Z]{5}),(\\d{3}),(\\d{3}),(\\d)");
    /**
     * D-STAR payload: three fixed 8-character fields, a colon, then an alphanumeric call sign;
     * parseDInfo trims each field, so "ABC     ,..." yields "ABC".
     */
    private final	Pattern	dstarMesRegex = Pattern.compile("^(.{8}),(.{8}),(.{8}):([0-9A-Z]+)");	

    
    // Refresh button
	private LButton	refreshBtn = new LButton("", "com/dorlevel/arl2300/img/refresh.png") {
		// Re-reads every setting from the receiver.
		public void clicked(ActionEvent e) {
			statInquiry();
		}
	};
	

	// Exit button
	private LButton		exitBtn = new LButton("Exit", "com/dorlevel/arl2300/img/exit.png") {
		// Only hides the window and clears its connStat bit, the same as closing it.
		public void clicked(ActionEvent ev) {
			beEnable(false);
		}
	};
	
	
	// Format error or other error message
	private JLabel formatErrorLbl = new JLabel("");

	
	// RAN
	private NXDNRANChoice	ran = new NXDNRANChoice(this);
	
	
	// USER CODE
	LTextField	uc = new LTextField(3) {
		// Submits the field exactly as the Set button does; userCodeSet ignores an empty field.
		public void keypress() {
			userCodeSet(uc.getText().trim());
		}
	};
	JLabel	uclbl = new JLabel("---");
	private LButton	ucSetBtn = new LButton("Set", "com/dorlevel/arl2300/img/enter.png") {
		public void clicked(ActionEvent ev) {
			userCodeSet(uc.getText().trim());
		}
	};
	
	
	// ENCRIPTION CODE
	LTextField	ec = new LTextField(5) {
		public void keypress() {
			encriptCodeSet(ec.getText().trim());
		}
	};
	JLabel	eclbl = new JLabel("-----");
	LButton	ecSetBtn = new LButton("Set", "com/dorlevel/arl2300/img/enter.png") {
		public void clicked(ActionEvent ev) {
			encriptCodeSet(ec.getText().trim());
		}
	};
	
	
	// auto decrypt or no
	boolean	isAutoDecrypt = false;
	/**
	 * Sends DZ1 or DZ0 and, while auto decrypt is on, disables the manual scramble field and its
	 * Set button. compEnabled keeps that rule by ANDing with isAutoDecrypt.
	 */
	private	LCheckBox autoDecrypt = new LCheckBox("Auto") {
		public void checked() {
			writeCom("DZ1");
			isAutoDecrypt = true;
			ec.setEnabled(!isAutoDecrypt);
			ecSetBtn.setEnabled(!isAutoDecrypt);
		}
		public void unchecked() {
			writeCom("DZ0");
			isAutoDecrypt = false;
			ec.setEnabled(!isAutoDecrypt);
			ecSetBtn.setEnabled(!isAutoDecrypt);
		}
	};
	
	
	// COLOR CODE
	private DMRCOLORChoice	color = new DMRCOLORChoice(this);
	
	
	// SLOT
	private DMRSLOTChoice	dmrslot = new DMRSLOTChoice(this);
	
	
	// NAC
	LTextField	nac = new LTextField(3) {
		public void keypress() {
			nacCodeSet(nac.getText().trim());
		}
	};

	JLabel	naclbl = new JLabel("---");
	
	private LButton	nacSetBtn = new LButton("Set", "com/dorlevel/arl2300/img/enter.png") {
		public void clicked(ActionEvent ev) {
			nacCodeSet(nac.getText().trim());
		}
	};
	
	
	// TETRA SLOT
	private TETRASLOTChoice	tetraslot = new TETRASLOTChoice(this);

	
	// TextPane
	static final int	logMaxSiz = 800000;	// テキストエリアに保持する最大文字数
	/**
	 * Once the log text passes autoLogSiz and auto log is on, dispDInfo flushes it to a file.
	 * logMaxSiz is a hard cap: text beyond it is trimmed from the oldest end.
	 */
	static final int	autoLogSiz = 40000;	// 自動ログ出力を行うサイズ
	/**
	 * Newest DI lines sit at offset 0, so the oldest text is at the end of the document.
	 */
	Document	infoDoc = new PlainDocument();
	JTextArea	infoTxt = new JTextArea(infoDoc);
	JScrollPane	infoScr = new JScrollPane(infoTxt);
	
	
	// Log output button
	String		logcontents = "";
	/**
	 * Saves the current log text to a file and empties the text area.
	 */
	LButton	logBtn = new LButton("Log output", "com/dorlevel/arl2300/img/list.png") {
		public void clicked(ActionEvent ev) {
			writeOutLog();
		}
	};
	
	
	// Auto Log output check box
	boolean	isAutoLog = false;
	LCheckBox	autoLog = new LCheckBox("Auto Log output") {
		public void checked() {
			isAutoLog = true;
		}
		public void unchecked() {
			isAutoLog = false;
		}
	};
	
	
	// Progress bar
	JProgressBar	prgBar = new JProgressBar(0, commands.length);

	
	// component listener
	ArrayList<Component>	compl;
	/**
	 * ec and ecSetBtn sit in their own list because compEnabled re-enables them only while auto
	 * decrypt is off.
	 */
	ArrayList<Component>	compl2;
	
	
	/**
	 * Builds the option panels and progress bar in the left column and the DI log in the right
	 * column. It sends no commands; the first query comes from beEnable(true).
	 */
	public DOptionFrame(ARL2300 larl)
	{
		super("Digital options - ARL2300");
		
		arl = larl;
		
		self = this;

		this.setResizable(false);
		// Closing the window runs beEnable(false) instead, so the frame is only hidden and can be
		// reopened.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setLayout(new GridLayout(1, 2, 0, 0));
		addWindowListener(new WindowListener() {

			@Override
			public void windowActivated(WindowEvent arg0) {
			}

			@Override
			public void windowClosed(WindowEvent arg0) {
			}

			@Override
			public void windowClosing(WindowEvent arg0) {
				beEnable(false);
			}

			@Override
			public void windowDeactivated(WindowEvent arg0) {
			}

			@Override
			public void windowDeiconified(WindowEvent arg0) {
			}

			@Override
			public void windowIconified(WindowEvent arg0) {
			}

			@Override
			public void windowOpened(WindowEvent arg0) {
			}
			
		});


		JPanel	dpnl = new JPanel();
		dpnl.setLayout(new BorderLayout());

		JPanel	epnl = new JPanel();
		epnl.setLayout(new BoxLayout(epnl, BoxLayout.Y_AXIS));
		makeNXDNpnl(epnl);
		makeDMRpnl(epnl);
		makeP25pnl(epnl);
		makeTETRApnl(epnl);
		makeEXITpnl(epnl);
		
		dpnl.add(epnl, BorderLayout.CENTER);
		dpnl.add(makeSLIDERpnl(), BorderLayout.SOUTH);
		
		add(dpnl);
		

		JPanel	fpnl = new JPanel();
		fpnl.setLayout(new BorderLayout());

		fpnl.add(infoScr, BorderLayout.CENTER);
		JPanel	logBtnPnl = new JPanel();
		logBtnPnl.add(logBtn);
		logBtnPnl.add(autoLog);
		fpnl.add(logBtnPnl, BorderLayout.SOUTH);
		
		add(fpnl);
		
		pack();
		
		infoTxt.setEditable(false);
		
		// Enable/disable component use during query command (DR, etc.)
		Component[] comp = { refreshBtn, exitBtn, ran, uc, uclbl, ucSetBtn, eclbl, autoDecrypt, color, dmrslot, nac, naclbl, nacSetBtn, tetraslot, logBtn, autoLog };
		Component[] comp2 = { ec, ecSetBtn };
		// Copies the components into the lists that compEnabled toggles while a query is running.
		compl = new ArrayList<>(comp.length);
		for (Component c: comp)
			compl.add(c);
		compl2 = new ArrayList<>(comp2.length);
		for (Component c: comp2)
			compl2.add(c);
	}
	

	/**
	 * Lays out a 3x6 grid of left-aligned cells, some left empty so that columns line up. The
	 * cells are added row by row, which is the order GridLayout fills them. The other make*pnl
	 * methods follow the same pattern.
	 */
	private void makeNXDNpnl(JPanel lpnl)
	{
		final	int rsiz = 3, csiz = 6;
	
		JPanel	tpnl = new JPanel();
		tpnl.setLayout(new GridLayout(rsiz, csiz, 1, 1));
		tpnl.setBorder(new TitledBorder("NXDN/DCR"));
	
		JPanel[][]	upnl = new JPanel[rsiz][csiz];
	
		for (int i = 0; i < rsiz; i++)
			for (int j = 0; j < csiz; j++)
			{
				upnl[i][j] = new JPanel();
				upnl[i][j].setLayout(new FlowLayout(FlowLayout.LEFT));
			}
	
		// RAN
		upnl[0][0].add(new JLabel("RAN"));
		upnl[0][1].add(ran);
	
		// USER CODE
		upnl[1][0].add(new JLabel("USER CODE"));
		upnl[1][1].add(uclbl);
		upnl[1][2].add(new JLabel("<="));
		upnl[1][2].add(uc);
		upnl[1][3].add(new JLabel("[0-511]"));
		upnl[1][4].add(ucSetBtn);
	
		// ENCRIPTION CODE
		upnl[2][0].add(new JLabel("SCRAMBLE"));
		upnl[2][1].add(eclbl);
		upnl[2][2].add(new JLabel("<="));
		upnl[2][2].add(ec);
		upnl[2][3].add(new JLabel("[0-32767]"));
		upnl[2][4].add(ecSetBtn);
		upnl[2][5].add(autoDecrypt);
	
		for (int i = 0; i < rsiz; i++)
			for (int j = 0; j < csiz; j++)
			tpnl.add(upnl[i][j]);
		
		lpnl.add(tpnl);
	}
	
	
	/**
	 * Two-row DMR grid holding the color code and slot choices.
	 */
	private void makeDMRpnl(JPanel lpnl)
	{
		final	int	rsiz = 2, csiz = 5;
	
		JPanel	tpnl = new JPanel();
		tpnl.setLayout(new GridLayout(rsiz, csiz, 1, 1));
		tpnl.setBorder(new TitledBorder("DMR"));
	
		JPanel[][]	upnl = new JPanel[rsiz][csiz];
	
		for (int i = 0; i < rsiz; i++)
			for (int j = 0; j < csiz; j++)
			{
				upnl[i][j] = new JPanel();
				upnl[i][j].setLayout(new FlowLayout(FlowLayout.LEFT));
			}
	
		// DMR COLOR
		upnl[0][0].add(new JLabel("COLOR CODE"));
		upnl[0][1].add(color);
	
		// DMR SLOT
		upnl[1][0].add(new JLabel("SLOT"));
		upnl[1][1].add(dmrslot);
	
		for (int i = 0; i < rsiz; i++)
			for (int j = 0; j < csiz; j++)
			tpnl.add(upnl[i][j]);
		
		lpnl.add(tpnl);
	}

	
	/**
	 * Single-row P25 grid: current NAC label, hex entry field, range hint and Set button.
	 */
	private void makeP25pnl(JPanel lpnl)
	{
		final	int rsiz = 1, csiz = 6;
	
		JPanel	tpnl = new JPanel();
		tpnl.setLayout(new GridLayout(rsiz, csiz, 1, 1));
		tpnl.setBorder(new TitledBorder("P25"));
	
		JPanel[][]	upnl = new JPanel[rsiz][csiz];
	
		for (int i = 0; i < rsiz; i++)
			for (int j = 0; j < csiz; j++)
			{
				upnl[i][j] = new JPanel();
				upnl[i][j].setLayout(new FlowLayout(FlowLayout.LEFT));
			}
	
		// P25 NAC
		upnl[0][0].add(new JLabel("P25 NAC"));
		upnl[0][1].add(naclbl);
		upnl[0][2].add(new JLabel("<="));
		upnl[0][2].add(nac);
		upnl[0][3].add(new JLabel("[000 - FFF]"));
		upnl[0][4].add(nacSetBtn);
	
		for (int i = 0; i < rsiz; i++)
			for (int j = 0; j < csiz; j++)
				tpnl.add(upnl[i][j]);
		
		lpnl.add(tpnl);
	}

	
	/**
	 * Single-row TETRA grid holding only the slot choice.
	 */
	private void makeTETRApnl(JPanel lpnl)
	{
		final	int rsiz = 1, csiz = 5;
	
		JPanel	tpnl = new JPanel();
		tpnl.setLayout(new GridLayout(rsiz, csiz, 1, 1));
		tpnl.setBorder(new TitledBorder("TETRA"));
	
		JPanel[][]	upnl = new JPanel[rsiz][csiz];
	
		for (int i = 0; i < rsiz; i++)
			for (int j = 0; j < csiz; j++)
			{
				upnl[i][j] = new JPanel();
				upnl[i][j].setLayout(new FlowLayout(FlowLayout.LEFT));
			}
	
		// TETRA SLOT
		upnl[0][0].add(new JLabel("SLOT"));
		upnl[0][1].add(tetraslot);
	
		for (int i = 0; i < rsiz; i++)
			for (int j = 0; j < csiz; j++)
				tpnl.add(upnl[i][j]);
		
		lpnl.add(tpnl);
	}
	
	
	/**
	 * Three-column row: an empty left cell, Refresh and Exit in the middle, and the value or
	 * format error label on the right.
	 */
	private void makeEXITpnl(JPanel lpnl)
	{
		JPanel	tpnl = new JPanel();
		tpnl.setLayout(new GridLayout(1, 3, 1, 1));
		
		JPanel[]	upnl = new JPanel[3];
		for (int i = 0; i < 3; i++)
			upnl[i] = new JPanel();
		
		upnl[0].setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		upnl[1].setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		upnl[1].add(refreshBtn);
		upnl[1].add(exitBtn);
		
		upnl[2].setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
		upnl[2].add(formatErrorLbl);
		
		for (int i = 0; i < 3; i++)
			tpnl.add(upnl[i]);
		
		lpnl.add(tpnl);
	}
	

	/**
	 * Holds only the progress bar, which statInquiry shows while its query commands are being
	 * sent.
	 */
	private JPanel makeSLIDERpnl()
	{
		JPanel	tpnl = new JPanel();
		tpnl.setLayout(new BorderLayout());
		
		tpnl.add(prgBar);
		
		return (tpnl);
	}
	
	
	/**
	 * Each choice component is its own ItemListener. While the listeners are detached, selection
	 * changes that recvmsg makes from replies do not reach the choices' own handlers.
	 */
	void ctrlListener(boolean stat)
	{
		if (stat)
		{
			ran.addItemListener(ran);
			color.addItemListener(color);
			dmrslot.addItemListener(dmrslot);
			tetraslot.addItemListener(tetraslot);
		}
		else
		{
			ran.removeItemListener(ran);
			color.removeItemListener(color);
			dmrslot.removeItemListener(dmrslot);
			tetraslot.removeItemListener(tetraslot);			
		}
	}
	
	
	// 接続完了時やREFRESH SWクリック時に呼び出される
	void statInquiry()
	{
		// Runs off the caller's thread so the 500 ms pauses do not block it. It sleeps before each
		// of the eight commands, which takes about four seconds, and moves the bar from 0 to 8. It
		// re-enables the components but leaves the listeners detached until the TS reply arrives.
		Thread th = new Thread() {
			public void run() {
				int	i = 0;
				
				compEnabled(false);
				ctrlListener(false);
				prgBar.setValue(i);
				prgBar.setVisible(true);
				for (String s: commands)
				{
					try {
						// An interrupt only shortens this pause; the loop still sends every
						// command.
						Thread.sleep(500);
					} catch (InterruptedException e1) {
					}
					
					writeCom(s);
					prgBar.setValue(++i);
				}
				prgBar.setVisible(false);
				compEnabled(true);
			}
		};
		th.start();
	}
	
	
	// 受信レスポンス待ち中のコンポーネントの使用不可制御
	void compEnabled(boolean stat)
	{
		for (Component c: compl)
		{
			c.setEnabled(stat);
		}
		for (Component c: compl2)
		{
			c.setEnabled(stat && !isAutoDecrypt);
		}
	}
	
	void writeCom(String cmd)
	{
		// Stores the value returned by the connection in the shared Defines.remainSCom.
		Defines.remainSCom = arl.writeCom(cmd);		// says current remained number of send command blocks
	}
	
	
	// ARL2300からのDI受信メッセージの処理
	void dispDInfo(String msg)
	{
        Calendar	c = Calendar.getInstance();
        String	cals = String.format("[%02d-%02d-%02d %02d:%02d:%02d] ", c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
        														  c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        String	res = parseDInfo(msg);
				
		try {
			int	len = infoDoc.getLength();
			// The check runs before the new line is inserted, so an auto-saved file ends just
			// before this entry and the entry starts the emptied log.
			if (len > autoLogSiz && isAutoLog)
			{
				writeOutLog();		// ログ自動保存
			}
			// Each insert goes at offset 0, so inserting in reverse order leaves the line reading
			// timestamp, text, newline at the top.
			infoDoc.insertString(0, "\n", null);
			infoDoc.insertString(0, res, null);
			infoDoc.insertString(0, cals, null);

			len = infoDoc.getLength();
			// Scans back from offset logMaxSiz to a newline and deletes from there to the end, so
			// only whole old lines are dropped. Example: length 800050 with a newline at 799990
			// leaves 799990 characters.
			if (len > logMaxSiz)
			{
				int	pos = logMaxSiz;
				for (;;)
				{
					String	s = infoDoc.getText(pos, 1);
					if (s.equals("\n"))
					{
						infoDoc.remove(pos, len - pos);
						break;
					}
					pos--;
				}
			}
		} catch (BadLocationException exc) {
			exc.printStackTrace();
		}
	}
	
	
	// infoDocの内容をファイルに書き出す
	void writeOutLog()
	{
        Calendar	c = Calendar.getInstance();
        String	cals = String.format("%02d%02d%02d%02d%02d%02d",  c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
        															c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		final	String	fileName = "DI" + cals + ".log";
		
		int	len = infoDoc.getLength();
		
		// ドキュメントの内容が無ければ終わり
		if (len == 0)
			return;
		
		// ドキュメント文字列を取得して削除
		try {
			logcontents = infoDoc.getText(0, len);
			infoDoc.remove(0, len);
		} catch (BadLocationException exc) {
			exc.printStackTrace();
		}
		
		// 別スレッドでファイルに書き出す
		final	String	contents = logcontents;
		Thread	th = new Thread() {
			public void run() {
				try {
					final	PrintWriter	pw = new PrintWriter(fileName);
					pw.write(contents);
					pw.close();
				} catch (FileNotFoundException exc) {
					exc.printStackTrace();
				}
			}
		};
		th.start();
	}
	
	
	// parse recieved DI messate
	String parseDInfo(String msg)
	{
		String	res;
		Matcher	rxMat = rxRegex[8].matcher(msg);

		if (rxMat.lookingAt())
		{
			int	code = 0;
			try {
				code = Integer.parseInt(rxMat.group(1), 16);
			} catch (NumberFormatException e) {
				code = 0;
			}
			
			String	stat, mes;
			if (rxMat.group(2).equals("="))
				stat = "[o]";
			else
				stat = "[x]";
			
			// The DI pattern has three groups, so the payload is group 3, possibly empty.
			if (rxMat.groupCount() > 2)
				mes = rxMat.group(3);
			else
				mes = "";
			
			switch (code)
			{
				case	1:		// ALINCO
					res = "ALINCO";
				break;
				case	2:		// DCR(NXDN)
				{	
					res = "DCR/NXDN";

					// Reformats a payload of five-character RAN, two three-digit fields and a
					// flag; a final flag of 1 adds <ENC>. A payload that does not match is shown
					// as its first five characters at most.
					Matcher	rmat = dcrMesRegex.matcher(mes);
					if (rmat.lookingAt())
					{
						if (rmat.group(4).equals("1"))
							mes = "ran=" + rmat.group(1) +",usercode=" + rmat.group(2) + "<ENC>"; 
						else
							mes = "ran=" + rmat.group(1) + ",usercode=" + rmat.group(2); 
					}
					else
						mes = "ran=" + mes.substring(0, Math.min(5, mes.length()));
				}
				break;
				case	4:		// D-STAR
				{	
					res = "DSTAR";

					Matcher	rmat = dstarMesRegex.matcher(mes);
					// A D-STAR payload that does not match is dropped, leaving only the label and
					// status.
					if (rmat.lookingAt())
					{
						mes = "dest=" + rmat.group(1).trim() + ",rep=" + rmat.group(2).trim() + "<<" + rmat.group(3).trim()+ ",my=" + rmat.group(4).trim(); 
					}
					else
						mes = "";
				}
				break;
				case	7:		// DMR
					res = "DMR";
				break;
				case	8:		// EPIRB
					res = "EPIRB";
				break;
				case	9:		// DSC
					res = "DSC";
				break;
				case	10:		// P25ナック
					res = "P25NAC";
				break;
				case	11: 	// TETRAスロット
					res = "TETRA SLOT";
				break;
				default:
					res = "UNKNOWN";
				break;
			}
			
			res += stat + mes;
		}
		else
			res = "";
			
		return (res);
	}
	
	
	// UserCODE設定処理
	void userCodeSet(String input)
	{
		// ユーザーコード設定
		// DUn SSS
		if (input.length() > 0)
		{
			try {
				int	code = Integer.parseInt(input);
				if (code >= 0 && code <= 511)
				{
					formatErrorLblSetting(0);
					
					String	s = String.format("%03d", code);
					if (code == 0)
						writeCom("DU0 000");
					else
						writeCom("DU1 " + s);
					writeCom("DU");
				}
				else
				{
					formatErrorLblSetting(1);
				}
			} catch (NumberFormatException e) {
				formatErrorLblSetting(2);
			}
			uc.setText("");
		}
	}
	
	
	// 暗号化コード設定処理
	// ENCRIPTION CODE
	// DR NNNNN (0-32767)
	void encriptCodeSet(String input)
	{
		if (input.length() > 0)
		{
			try {
				int	code = Integer.parseInt(input);
				if (code >= 0 && code <= 32767)
				{
					formatErrorLblSetting(0);
					
					String	s = String.format("%05d", code);
					writeCom("DR" + s);
				}
				else
				{
					formatErrorLblSetting(1);
				}
				writeCom("DR");
			} catch (NumberFormatException e) {
				formatErrorLblSetting(2);
			}
			ec.setText("");
		}
	}
	
	
	// NAC code setting
	// 0-FFF
	void nacCodeSet(String input)
	{
		if (input.length() > 0)
		{
			try {
				int	code = Integer.parseInt(input, 16);
				if (code >= 0 && code <= 0xfff)
				{
					formatErrorLblSetting(0);
					
					if (code == 0)
						writeCom("PC0 000");
					else
					{
						String	s = String.format("%03X", code);
						writeCom("PC1 " + s);
					}
					writeCom("PC");
				}
				else
					formatErrorLblSetting(1);
			} catch (NumberFormatException e) {
				formatErrorLblSetting(2);
			}
			nac.setText("");
		}
	}
	

	// エラー or other メッセージのセット
	// 0: clear
	// 1: value error
	// 2: format error
	void formatErrorLblSetting(int state)
	{
		switch (state)
		{
			case	0:
				formatErrorLbl.setText("");
				formatErrorLbl.setForeground(Color.BLACK);
			break;
			
			case	1:
				formatErrorLbl.setText("VALUE ERROR.");
				formatErrorLbl.setForeground(Color.RED);
			break;
			
			case	2:
				formatErrorLbl.setText("FORMAT ERROR.");
				formatErrorLbl.setForeground(Color.RED);
			break;
		}
	}
	

	// 受信メッセージに応じて表示を更新
	@Override
	public void recvmsg(String msg)
	{
		int i = 0;
		
		for (i = 0; i < rxRegex.length; i++)
		{
			Matcher	rxMat = rxRegex[i].matcher(msg);
			
			if (rxMat.lookingAt())
			{
				int	u = 0, v = 0;
				
				switch (i)
				{
					case 0:
						eclbl.setText(rxMat.group(1));
					break;
					
					case 1:
						isAutoDecrypt = rxMat.group(1).equals("1");
						autoDecrypt.setSelected(isAutoDecrypt);
					break;
					
					case 2:
						uclbl.setText(rxMat.group(2));
					break;
			
					// NC reply: an off flag selects RAN index 0; otherwise the two-digit value is
					// the index, so "NC1 12" selects 12.
					case 3:
						try {
							u = Integer.parseInt(rxMat.group(1));
							v = Integer.parseInt(rxMat.group(2));
						} catch (NumberFormatException e) {
							u = v = 0;
						}
						
						if (u == 0)
							ran.select(0);
						else
							ran.select(v);
					break;
						
					case 4:
						try {
							u = Integer.parseInt(rxMat.group(1));
							v = Integer.parseInt(rxMat.group(2));
						} catch (NumberFormatException e) {
							u = v = 0;
						}
						
						if (u == 0)
							color.select(0);
						else
							color.select(v);
					break;
					
					case 5:
						try {
							u = Integer.parseInt(rxMat.group(1));
						} catch (NumberFormatException e) {
							u = 0;
						}
						dmrslot.select(u);
					break;
					
					// The label shows the receiver's hex text as received, or 000 when the off
					// flag is 0; the hex parse only guards the format.
					case 6:
						try {
							u = Integer.parseInt(rxMat.group(1));
							v = Integer.parseInt(rxMat.group(2), 16);
						} catch (NumberFormatException e) {
							u = v = 0;
						}
						if (u == 0)
							naclbl.setText("000");
						else
							naclbl.setText(rxMat.group(2));
					break;
					
					// The listeners detached by statInquiry are re-attached only here, so they
					// stay detached if no TS reply arrives.
					case 7:
						try {
							u = Integer.parseInt(rxMat.group(1));
						} catch (NumberFormatException e) {
							u = 0;
						}
						// TSは問い合わせの最後なので、ここでリスナーを再び有効化する
						tetraslot.select(u);
						ctrlListener(true);
					break;
					
					case 8:		// DI
						dispDInfo(msg);
					break;
				}
			}
		}
	}

	
	// 啓開時、閉鎖時の操作
	// 露出時にリフレッシュしてslot情報を取得開始
	@Override
	public void beEnable(boolean stat)
	{
		// Sets bit 0x10 of Defines.connStat while the window is shown and clears it on hide.
		// Opening starts a full query, then places the window 30 px right of and 600 px below the
		// main window.
		if (stat)	// 有効化
		{	
			Defines.connStat |= 0x10;
			
			// 診断開始
			statInquiry();

			setLocation(arl.getX() + 30, arl.getY() + 600);
			self.setVisible(true);
		}
		else
		{
			Defines.connStat &= ~0x10;
			
			// 非表示化
			self.setVisible(false);
		}
	}

}
