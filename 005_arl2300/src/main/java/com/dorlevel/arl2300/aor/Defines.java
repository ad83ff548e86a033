package com.dorlevel.arl2300.aor;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Shared static state and constants used by the panels in this package. The fields are plain
 * statics with no synchronization.
 */
public class Defines {
	public static String hostsFileName="conf.txt";
	public static int remainSCom=0; // remaining S Command in scom_q
	public static final int SCOMLIM=10; // limit of the command queue
	public static char escchar='@'; // delimiter char
	public static boolean isNewARL=false;

	public static int servSize=800; // received data buffer size
	
	public enum RECV {NONE, VFO, SRCH, MEMR, MEMS, SELS};

	public static int connStat=0;
	// bit0;m_r socket: 0=disconnected, 1=connected
	// bit1;s socket: 0=connected, 1=disconnected
	public static RECV recv=RECV.NONE;
	public static HashMap<String, Boolean> recvType=new HashMap<>();
	public static char lastVFO='A'; //latest VFO(A-E) selected
	/**
	 * SpectDispPnl1 picks its FD polling interval from remainSCom: below 8 uses NORM_INT, 8 to 13
	 * uses CONFUS_L_INT, 14 to 20 uses CONFUS_M_INT, and 21 or more uses CONFUS_H_INT.
	 */
	public static final int NORM_INT=515; // SpectDisp update interval (mSec)
	public static final int CONFUS_L_INT=1255; // SpectDisp update interval (mSec)
	public static final int CONFUS_M_INT=2055; // SpectDisp update interval (mSec)
	public static final int CONFUS_H_INT=15000; // SpectDisp update interval (mSec)

	/**
	 * Both limits are in Hz and bound the frequency picked with the mouse on the spectrum.
	 * 3150000000 does not fit in an int, hence long.
	 */
	public static long MAXFREQ=3150000000L;
	public static long MINFREQ=40000L;
	public static boolean isUSABlock=false;

	public static boolean isDispSpectrum=false; // is SPECTRUM DISPLAY ON

	public static final int win_x_size=680; //x size of main window
	public static final int win_y_size=410; //y size of main window

	// Pattern for each receive mode
	public static final Pattern vfoPat = Pattern.compile("^V([A-E]) RF([0-6]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}\\+?) AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) "); // for VFO
	/**
	 * Frequency fields are four integer digits and six fraction digits, e.g. "0145.500000". The
	 * leading digit is limited to 0-6.
	 */
	public static final Pattern memChPat = Pattern.compile("^MX([0-3]\\d)(\\d\\d) GA([01]) MP([01]) [MR]F([0-6]\\d{3}\\.\\d{6}) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) [TM][MT](.*)"); // for MRCh/MSCh
	public static final Pattern rxMemRPat = Pattern.compile("^MR MX([0-3]\\d)(\\d\\d) GA([01]) MP([01]) RF([0-6]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}\\+?) AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) TM(.*)"); // for MR
	public static final Pattern rxMemSPat = Pattern.compile("^MS MX([0-3]\\d)(\\d\\d) GA([01]) MP([01]) RF([0-6]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}\\+?) AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) TM(.*)"); // for MS
	public static final Pattern rxMwPat = Pattern.compile("^MW([0-3]\\d) MC(\\d{2}) TT(.*)"); // for MW
	/**
	 * The optional IF/SH group lets bank lines match with or without those two fields. It shifts
	 * the later group numbers by one.
	 */
	public static final Pattern srBkPat = Pattern.compile("^SR([0-3]\\d) SL([0-5]\\d{3}\\.\\d{6}) SU([0-6]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}) AU(\\d) MD(\\d\\d) (IF\\d\\d SH\\d\\d\\d\\.\\d\\d\\d )?AT(\\d\\d) AN(\\d\\d) TT(.*)"); //for SRCh/Bank
	public static final Pattern rxSrPat = Pattern.compile("^SR([0-3]\\d) RF([0-6]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}\\+?) AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) TM(.*)"); // for SR

	/**
	 * The order here is VFO, SR, MR, MS, the same as RECV from VFO to MEMS.
	 */
	public static final Pattern[] rxPat=new Pattern[]{
		vfoPat, //V(A..E)
		rxSrPat, //SR
		rxMemRPat, //MR
		rxMemSPat //MS
	};

	public static final Pattern tbndPat = Pattern.compile("^VW([@ABCD])([01]).*");

	// Lists of each parameters
	public static final String[] steplist={"0.05", "0.1", "0.5", "1.0", "2.0", "5.0", "6.25", "8.333", "9.0", "10.0", "12.5", "20.0", "25.0", "30.0", "50.0", "100.0", "500.0"};
	/**
	 * Same steps as steplist at the same index, in the fixed 3.3 form of the ST field, e.g. "6.25"
	 * is "006.250".
	 */
	public static final String[] steplistV={"000.050", "000.100", "000.500", "001.000", "002.000", "005.000", "006.250", "008.333", "009.000", "010.000", "012.500", "020.000", "025.000", "030.000", "050.000", "100.000", "500.000"};
	public static final String[] modelist={"AUTO", "WFM1(100k)", "WFM2(200k)", "FM-ST(200k)", "NFM(15k)", "SFM(6k)", "WAM(15k)", "AM(6k)", "NAM(3k)", "SAM(6k)", "USB(3k)", "LSB(3k)", "CW1(500)", "CW2(200)",
			"DALL", "DCR", "dPMR", "DMR", "P25Ph1", "DSTAR", "YAESU", "EJ-47U", "T-DM", "T-TC", "EJ46U", "EJ48U", "EJ52", "FM", "FM-ST", "AM", "SAM", "USB", "LSB", "CW"};
	public static final String[] modecoms={"1", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33",
			"40", "41", "42", "43", "45", "46", "47", "48", "53", "54", "50", "51", "52", "00", "02", "03", "04", "05", "06"};
	public static final String[] attlist={"AMP ON", "0dB", "-10dB", "-20dB", "AUTO"};
	public static final String[] antlist={"ANT-PRG", "1", "2", "3", "4"};
	public static final String[] spanList={"10.0", "9.0", "8.0", "7.0", "6.4", "6.0", "5.0", "4.5", "4.0", "3.5",
		"3.2", "3.0", "2.5", "2.0", "1.6", "1.5", "1.0", "0.8", "0.4"};

	public static final Pattern lmPat = Pattern.compile("LM([01][0-9][0-9].[0-9])([P\\x20VAEDQR123567;<>\\[\\]])"); //for LM

}
