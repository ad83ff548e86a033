/*
 * Shared static state and constants for the receiver client. It holds connection and
 * reply-tracking flags that the panels read and overwrite, regular expressions that recognise the
 * receiver's reply lines, and the display lists for the step, mode, attenuator and antenna
 * choices. Every field is static, so all panels see one copy, and a value one panel sets, such as
 * recv or lastVFO, is what the next reader gets.
 */
package com.dorlevel.arl2300.aor;

import java.util.HashMap;
import java.util.regex.Pattern;

public class Defines {

  public static String hostsFileName ="conf.txt";

  public static enum RECV { NONE, VFO, SRCH, MEMR, MEMS, SELS }

  /**
   * Holds the value returned by the latest writeCom call. FreqPnl sends its step commands only
   * while this is below SCOMLIM.
   */
  public static int remainSCom = 0;
  public static final int SCOMLIM = 10;
  public static char escchar = '@';
  public static boolean isNewARL = false;
  public static int servSize = 800;
  public static boolean isConnected = false;
  public static RECV recv = RECV.NONE;
  public static HashMap<String, Boolean> recvType = new HashMap <String, Boolean>();
  public static char lastVFO = 'A';

  public static final int NORM_INT = 515;
  public static final int CONFUS_L_INT = 1255;
  public static final int CONFUS_M_INT = 2055;
  public static final int CONFUS_H_INT = 15000;

  public static final Pattern vfoPat = Pattern.compile
    ("^V([A-E]) RF([0-3]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}\\+?) AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) ");

  public static final Pattern memChPat = Pattern.compile
    ("^MX([0-3]\\d)(\\d\\d) GA([01]) MP([01]) [MR]F([0-3]\\d{3}\\.\\d{6}) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) [TM][MT](.*)");
  public static final Pattern rxMemRPat = Pattern.compile
    ("^MR MX([0-3]\\d)(\\d\\d) GA([01]) MP([01]) RF([0-3]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}\\+?) AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) TM(.*)");
  public static final Pattern rxMemSPat = Pattern.compile
    ("^MS MX([0-3]\\d)(\\d\\d) GA([01]) MP([01]) RF([0-3]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}\\+?) AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) TM(.*)");
  public static final Pattern rxMwPat = Pattern.compile
    ("^MW([0-3]\\d) MC(\\d{2}) TT(.*)");

  /**
   * The optional IF/SH part is capture group 7, so AT, AN and the TT text are always groups 8, 9
   * and 10, whether or not that part is present.
   */
  public static final Pattern srBkPat = Pattern.compile
    ("^SR([0-3]\\d) SL([0-3]\\d{3}\\.\\d{6}) SU([0-3]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}) AU(\\d) MD(\\d\\d) (IF\\d\\d SH\\d\\d\\d\\.\\d\\d\\d )?AT(\\d\\d) AN(\\d\\d) TT(.*)");

  public static final Pattern rxSrPat = Pattern.compile
    ("^SR([0-3]\\d) RF([0-3]\\d{3}\\.\\d{6}) ST(\\d{3}\\.\\d{3}\\+?) AU(\\d) MD(\\d\\d) AT(\\d\\d) AN(\\d\\d) TM(.*)");

  /**
   * Order matters here, because FreqPnl and InfoPnl dispatch on the index: 0 is VFO, 1 is search,
   * 2 is memory read and 3 is memory scan.
   */
  public static final Pattern[] rxPat = {vfoPat, rxSrPat, rxMemRPat, rxMemSPat};

  /**
   * Kept ascending and in Double.toString form, because InfoPnl.stepFreqSelect first matches by
   * string and then takes the first larger entry.
   */
  public static String[] steplist =
    { "0.05", "0.1", "0.5", "1.0", "2.0", "5.0", "6.25", "8.33",
      "9.0", "10.0", "12.5", "20.0", "25.0", "30.0", "50.0", "100.0", "500.0" };

  public static final String[] modelist =
    { "AUTO", "WFM1(100k)", "WFM2(200k)", "NFM(15k)", "SFM(6k)", 
      "WAM(15k)", "AM(6k)", "NAM(3k)", "SAM(6k)", "USB(3k)", "LSB(3k)", 
      "CW1(500)", "CW2(200)", "FM", "AM", "SAM", "USB", "LSB", "CW" };

  public static final String[] attlist =
    { "AMP ON", "0dB", "-10dB", "-20dB", "AUTO" };

  public static final String[] antlist = 
    { "PRG", "1", "2", "3(AR5001D)", "4(AR5001D)" };


}
