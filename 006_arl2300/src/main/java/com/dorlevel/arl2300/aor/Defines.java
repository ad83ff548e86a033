package com.dorlevel.arl2300.aor;

import java.util.HashMap;
import java.util.regex.Pattern;

public class Defines
{
	/**
	 * Holds the last value returned by writeCom; wheel steps are sent only while it is below
	 * SCOMLIM.
	 */
	public static int remainSCom = 0;
	public static final int SCOMLIM = 10; // limit of Buffered Recv Data Command
	public static char escchar = '@';
	public static int nextPktLen = 1400;
	// receive-status lines: VFO, VFO search/scan, search
	public static final Pattern[] rxPat = { Pattern.compile("^V[ABF] RF\\d{10}"), Pattern.compile("^V[SV] V[AB] RF\\d{10}"), Pattern.compile("^SR\\d\\d RF\\d{10}") };
	public static boolean isNewARL = false;
	public static int servSize = 800; // default is 800
	public static boolean isConnected = false;
	
	/**
	 * Which receive card the latest status line selected; FreqPnl sets recv.
	 */
	public enum RECV { VFO, SRCH, MEMR, MEMS, SELS, NONE };
	public static RECV recv = RECV.NONE;
	
	// Receve message type flag table
	public static HashMap <String, Boolean>	recvType = new HashMap<String, Boolean> ();
	
	// flag for ignore RX command reply
	public static boolean ignoreRX = false;
	
	public static char lastVFO = 'A'; // for Last VFO simulation
	public static boolean isScopeMode = false; // for Scope Mode
}
