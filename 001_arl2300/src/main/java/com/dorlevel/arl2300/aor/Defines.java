/*
 * Holds application-wide shared state and constants for the panels: the serial send counter,
 * connection-state bit flags and the last VFO letter. It also defines the regular expressions that
 * recognise receiver replies, plus the display lists for steps, modes, attenuator, antenna and
 * span. Every member is static, so all panels read and write the same values, with no locking
 * here.
 */
package com.dorlevel.arl2300.aor;

import java.util.HashMap;
import java.util.regex.Pattern;

public class Defines {
	public static String hostsFileName = "conf.txt";
	public static int remainSCom = 0;			// シリアル送信制限カウンタ
	public static final int SCOMLIM = 10;		// シリアル送信制限回数
	public static char escchar = '@';			// エスケープ文字
	public static boolean isNewARL = false;
	public static int servSize = 800;
	/**
	 * Panels test single bits: InfoPnl skips step updates while the bit with value 2 is set, and
	 * ModeAttPnl and RcvFreqPnl hold back updates while the bit with value 4 is set.
	 */
	public static int connStat = 0;				// 接続状態のビットフラグ
	public enum RECV { NONE, VFO, SRCH, MEMR, MEMS, SELS };			/* 受信が何を見ているか
											   None, VFO, Search, MemR, MemS, SelS */
	public static HashMap<String, Boolean> recvType = new HashMap<String, Boolean>();		/* 受信タイプ */
	/**
	 * RcvFreqPnl updates it from group 1 of each VFO reply.
	 */
	public static char lastVFO = 'A';
	
	public static final int NORM_INT = 515;
	public static final int CONFUS_L_INT = 1255;
	public static final int CONFUS_M_INT = 2055;
	public static final int CONFUS_H_INT = 15000;
	
	public static long MAXFREQ = 3150000000L;
	public static long MINFREQ = 40000L;

	public static boolean isUSABlock = false;

	/**
	 * Groups: 1 is the VFO letter A–E, 2 the 11-character frequency field, 3 the step (optional
	 * trailing +), then 4 AU, 5 MD, 6 AT, 7 AN. The trailing space means the reply must continue
	 * after AN.
	 */
	public static final Pattern vfoPat = Pattern.compile("^V([A-E]) RF([0-6]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}\\+?) "+
			"AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) ");
	
	// メモリチャンネル MXbbcc GA MP RF/MF MD AT AN TM/MT
	public static final Pattern memChPat = Pattern.compile("^MX([0-3]\\d)(\\d\\d) GA([01]) MP([01]) [MR]F([0-6"+
			"]\\d{3}\\.\\d{6}) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) [TM][MT](.*)");
	
	/* メモリーチャンネルのレスポンス */
	// MR MX00xx GA<0|1> MP<0|1> RF<周波数> ST<ステップ> AU MD<モード> AT AN TM<タグ>
	public static final Pattern rxMemRPat = Pattern.compile("^MR MX([0-3]\\d)(\\d\\d) GA([01]) MP([01]) RF([0-6"+
			"]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}\\+?) AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) TM(.*)");
	public static final Pattern rxMemSPat = Pattern.compile("^MS MX([0-3]\\d)(\\d\\d) GA([01]) MP([01]) RF([0-6]" +
	                "\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}\\+?) AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) TM(.*)");
	
	/* レスポンス MWxx */
	// バンクのタグ読み出し
	public static final Pattern rxMwPat = Pattern.compile("^MW([0-3]\\d) MC(\\d{2}) TT(.*)");
	
	/* サーチバンク */
	public static final Pattern srBkPat = Pattern.compile("^SR([0-3]\\d) SL([0-5]\\d{3}\\.\\d{6}) SU([0-6]" +
	               "\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}) AU(\\d) MD(\\d\\d) (IF\\d\\d SH\\d\\d\\d\\.\\d\\d\\d )?" +
	               "AT(\\d\\d) AN(\\d\\d) TT(.*)");
	
	/* サーチ受信中のレスポンス */
	public static final Pattern rxSrPat = Pattern.compile("^SR([0-3]\\d) RF([0-6]\\d{3}\\.\\d{6}) ST(\\d{3}" +
	               "\\.\\d{3}\\+?) AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) TM(.*)");
	/**
	 * Order is relied on by index: InfoPnl treats index 0 as VFO. RcvFreqPnl maps 0–3 to VFO,
	 * search, MR and MS replies, reading the frequency from group 2 for the first two and group 5
	 * for the others.
	 */
	public static final Pattern rxPat[] = { vfoPat, rxSrPat, rxMemRPat, rxMemSPat };
	
	public static final Pattern tbndPat = Pattern.compile("^VW([@ABCD])([01]).*");
	
    /**
     * Entries are compared with Double.toString of a received step, so each is written in that
     * form, e.g. "12.5" rather than "12.50".
     */
    public static final String steplist[] = { "0.05", "0.1", "0.5", "1.0", "2.0", "5.0", "6.25", "8.333",
    		"9.0", "10.0", "12.5", "20.0", "25.0", "30.0", "50.0", "100.0", "500.0" };
    
    /**
     * Same 17 steps in the same order, padded to the three-digits-dot-three-digits form of the ST
     * field.
     */
    public static final String steplistV[] = { "000.050", "000.100", "000.500", "001.000", "002.000",
    		"005.000", "006.250", "008.333", "009.000", "010.000", "012.500", "020.000",
    		"025.000", "030.000", "050.000", "100.000", "500.000" };
    
    public static final String modelist[] = { "AUTO", "WFM1(100k)", "WFM2(200k)", "NFM(15k)", "SFM(6k)",
    		"WAM(15k)", "AM(6k)", "NAM(3k)", "SAM(6k)", "USB(3k)", "LSB(3k)", "CW1(500)", "CW2(200)",
    		"FM", "AM", "SAM", "USB", "LSB", "CW", };
    
    public static final String attlist[] = { "AMP ON", "0dB", "-10dB", "-20dB", "AUTO" };
    public static final String antlist[] = { "ANT-PRG", "1", "2", "3", "4" };
    public static final String spanList[] = { "10.0", "9.0", "8.0", "7.0", "6.4", "6.0", "5.0", "4.5", "4.0",
    		"3.5", "3.2", "3.0", "2.5", "2.0", "1.6", "1.5", "1.0", "0.8", "0.4" };

}
