/*
 * Converts between the receiver's numeric command codes and the labels shown in the panels, for
 * frequency, mode, attenuator, antenna and an on/off setting. The com2liter methods turn a code
 * taken from a reply into a label, and the liter2com methods turn a label into the code to send.
 */
package com.dorlevel.arl2300.subpnl;

public class ComLiterParser {

    static public String parseFREQ(String freqs){
        float freqf = 0.0f;
        try{
            freqf = Float.parseFloat(freqs);
        }catch(NumberFormatException e){
            return "0.0";
        }
        return String.valueOf(freqf);
    }

    /**
     * These are parallel arrays: coms[i] is the code sent for label mode[i], so the two must stay
     * aligned index for index.
     */
    final static String[] mode = {"AUTO", "WFM1(100k)","WFM2(200k)","NFM(15k)","SFM(6k)","WAM(15k)","AM(6k)","NAM(3k)","SAM(6k)","USB(3k)","LSB(3k)","CW1(500)","CW2(200)", "FM"  ,"AM"  ,"SAM"  ,"USB"  ,"LSB"  ,"CW"};
    final static String[] coms =  {"1"   , "21"     ,"22"     ,"24"   ,"25"   ,"26"    ,"27"  ,"28"  ,"29"   ,"30"   ,"31"   ,"32"   ,"33"    , "00"  ,"02",  "03" ,   "04" ,  "05" ,   "06",  };
    /**
     * Maps a code to a label by index offset: 21 and 22 and 24 to 33 land in entries 1 to 12 (24
     * gives NFM(15k)), 0 gives FM, and 2 to 6 give entries 14 to 18. Any other number, 1 included,
     * gives AUTO.
     */
    static public String com2literMODE(String modes){
        int modei = Integer.parseInt(modes);
        if(modei == 21 || modei == 22){
            return mode[modei - 20];
        }else if(modei >= 24 && modei <= 33) {
            return mode[modei - 21];
        }else if(modei == 0){
            return mode[modei + 13];   // FM
        }else if(modei >=2 && modei <= 6){
            return mode[modei + 12];
        }else{
            return "AUTO";
        }
    }
    /**
     * An autos value of "1" returns AUTO before modes is parsed; otherwise this matches
     * com2literMODE.
     */
    static public String com2literMODEwithAUTO(String autos,String modes){
        if(autos.equals("1")){
            return "AUTO";
        }
        int modei = Integer.parseInt(modes);
        if(modei == 21 || modei == 22){
            return mode[modei - 20];
        }else if(modei >= 24 && modei <= 33) {
            return mode[modei - 21];
        }else if(modei == 0){
            return mode[modei + 13];   // FM
        }else if(modei >=2 && modei <= 6){
            return mode[modei + 12];
        }else{
            return "AUTO";
        }
    }
    /**
     * An unknown label falls back to "1", the code paired with AUTO.
     */
    static public String liter2comMode(String str){
        String lstr = str.trim();
        String com1 = "1";
        for(int i=0;i < mode.length;i++){
            if(lstr.equals(mode[i])){
                com1 = coms[i];
                break;
            }
        }
        return com1;
    }

    /**
     * Matches on the prefix of the trimmed label: '0' gives "1", AMP gives "0", -10 gives "2", -20
     * gives "3", and anything else gives "4". Labels not starting with '0' need at least three
     * characters.
     */
    static public String liter2comATT(String str){
        String lstr = str.trim();
        String liter;
        if(lstr.charAt(0)=='0'){
            liter="1"; // 0dB
        }else if(lstr.substring(0,3).equals("AMP")){
            liter="0"; // AMP ON
        }else if(lstr.substring(0,3).equals("-10")){
            liter="2"; // -10dB
        }else if(lstr.substring(0,3).equals("-20")){
            liter="3"; // -20dB
        }else {
            liter="4";
        }
        return liter;
    }

    /**
     * A leading '1' means AUTO; otherwise the second digit picks the level, so "02" gives -10dB,
     * and digits other than 0 to 3 give an empty label.
     */
    static public String com2literATT(String atts){
        String attrs;
        if(atts.charAt(0) == '1'){
           attrs = "AUTO";
        }else{
            int i = atts.charAt(1)-'0';
            switch(i){
                case 0:
                    attrs="AMP ON";
                    break;
                case 1:
                    attrs="0dB";
                    break;
                case 2:
                    attrs="-10dB";
                    break;
                case 3:
                    attrs="-20dB";
                    break;
                default:
                    attrs="";
            }
        }
        return attrs;
    }

    static public String liter2comANT(String str){
        String lstr = str.trim();
        String liter;
        if(lstr.equals("PRG")) {
            liter="0";
        }else{
            liter=str.substring(0,1);
        }
        return liter;
    }

    /**
     * A leading '0' shows PRG; otherwise the second character is shown, so "12" gives "2".
     */
    static public String com2literANT(String ants){
        String disp;
        if(ants.charAt(0)=='0'){
            disp="PRG";
        }else{
            disp=""+ants.charAt(1);
        }
        return disp;
    }

    static public String liter2comSelPas(String str){
        if(str.equals("ON")){
            return "1";
        }else{
            return "0";
        }
    }

    /**
     * Only the first character matters: '0' shows OFF, and anything else shows ON.
     */
    static public String com2literSelPas(String str){
        if(str.charAt(0)=='0'){
            return "OFF";
        }else{
            return "ON";
        }
    }
}
