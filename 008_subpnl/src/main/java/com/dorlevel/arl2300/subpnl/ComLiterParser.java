/*
 * Static converters between receiver command codes and the text shown in the panels, for
 * frequency, mode, attenuator, antenna and selective pass. The mode converters index into
 * Defines.modelist. The reverse lookup reads the parallel array Defines.modecoms at the same
 * index.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.Defines;

	   /** 本体からくるコマンド文字列を表示文字列に変換するクラス */
public class ComLiterParser {
	    /** モードコード表 (Defines.modecoms) */
	    static public final String[] coms = Defines.modecoms;

	    /** 周波数を文字列に変換する
	     * 		@param freqs 文字列
	     */
	    static public String parseFREQ(String freqs) {
		float freqf = 0.0f;
		try {
			// Unparsable text becomes "0.0" instead of an exception; valid text is returned in
			// Float's form, e.g. "080.5" gives "80.5".
			freqf = Float.parseFloat(freqs);
		}
		catch (NumberFormatException e) {
			return "0.0";
		}

		return String.valueOf(freqf);
		}
	 
	    /** コード -> モード表示
	     * 		@param modes コード文字列
	     */
	    static public String com2literMODE(String modes) {
		int modei = Integer.parseInt(modes);
		String ret = "";
		// Each code range maps onto its own slice of modelist. For example, 21 gives index 1, 40
		// gives 14, 45 gives 18, 53 gives 22 and 0 gives 27. Other codes give "", and non-numeric
		// text throws NumberFormatException.
		if (modei >= 21 && modei <= 33) {
			ret = Defines.modelist[modei - 20];
		} else if (modei >= 40 && modei <= 43) {
			ret = Defines.modelist[modei - 26];
		} else if (modei >= 45 && modei <= 48) {
			ret = Defines.modelist[modei - 27];
		} else if (modei == 53 || modei == 54) {
			ret = Defines.modelist[modei - 31];
		} else if (modei >= 0 && modei <= 6) {
			ret = Defines.modelist[modei + 27];
		} else {
			ret = "";
		}
		return ret;
	}

	    static public String com2literMODEwithAUTO(String autos, String modes) {
		String ret = "";
		// An auto flag of "1" shows "AUTO" whatever the mode code is.
		if (autos.equals("1")) {
			ret = "AUTO";
		} else {
			ret = com2literMODE(modes);
		}
		return ret;
	    }

	    static public String liter2comMode(String str) {
		String lstr = str.trim();
	    	// "1" is returned when the trimmed text matches no modelist entry. The first match
	    	// wins.
	    	String com = "1";
		for (int i = 0; i < Defines.modelist.length; i++) {
			if (lstr.equals(Defines.modelist[i])) {
				com = Defines.modecoms[i];
				break;
			}
		}
	    	return com;
	}

	    /**			Attenuator
	    *	com2literATT 	の変換
		* 				0:"AMP ON", 1:"0dB", 2:"-10dB", 3:"-20dB", 4:"AUTO"
		*/
		static public String liter2comATT(String str) {
			String lstr = str.trim();
			String liter;
			// A leading '0' means "0dB" → "1". Otherwise the first three characters are compared,
			// and anything unrecognised gives "4" (AUTO). Text that doesn't start with '0' and is
			// shorter than three characters throws StringIndexOutOfBoundsException.
			if ( lstr.charAt(0) == '0') {
				liter = "1";
			} else if ( lstr.substring(0, 3).equals("AMP") ) {
				liter = "0";
			} else if ( lstr.substring(0, 3).equals("-10") ) {
				liter = "2";
			} else if ( lstr.substring(0, 3).equals("-20") ) {
				liter = "3";
			} else {
				liter = "4";
			}
			return liter;
		}
		
		static public String com2literATT(String atts) {
			String attrs;
			// Two-character code: a leading '1' means AUTO, otherwise the second digit picks the
			// step, e.g. "02" gives "-10dB". Other digits give "".
			if (atts.charAt(0) == '1') {
				attrs = "AUTO";
			} else {
				int i = atts.charAt(1) - '0';
				switch (i) {
					case 0:
						attrs = "AMP ON";
						break;
					case 1:
						attrs = "0dB";
						break;
					case 2:
						attrs = "-10dB";
						break;
					case 3:
						attrs = "-20dB";
						break;
					default:
						attrs = "";
				}
			}
			return attrs;
		}
		
		/**			ANT
		*	com2literANT
		*	liter2comANT の変換
		*/
		
		static public String liter2comANT(String str) {
			String lstr = str.trim();
			String liter;
			// "PRG" maps to "0", and any other text passes through its first character, taken from
			// the untrimmed string.
			if ( lstr.equals("PRG") ) {
				liter = "0";
			} else {
				liter = str.substring(0, 1);
			}
			return liter;
		}

		static public String com2literANT(String ants) {
			String disp;
			// A first character of '0' means PRG; otherwise the second character is the antenna
			// shown, e.g. "12" gives "2".
			if (ants.charAt(0) == '0')
				disp = "PRG";
			else
				disp = ants.charAt(1) + "";
			return disp;
		}

		/**			Selective Pass
		*	com2literSelPas の変換
		*/
		static public String liter2comSelPas(String str) {
			// Only the exact text "ON" gives "1".
			if (str.equals("ON"))
				return "1";
			return "0";
		}

		static public String com2literSelPas(String str) {
			// Only a leading '0' reads as OFF; any other first character reads as ON.
			if (str.charAt(0) == '0')
				return "OFF";
			return "ON";
		}
		    
	
}
