/*
 * Gives timestamps as text: getVal() formats the current local time as yyyy/MM/dd HH:mm:ss, adding
 * 1 to Calendar's 0-based month.
 */
package com.dorlevel.arl2300.local;

import java.util.Calendar;

public class DClock{
  private String val;
  
  public String getVal(){
    Calendar now=Calendar.getInstance();
    val=String.format("%04d/%02d/%02d %02d:%02d:%02d",
      now.get(Calendar.YEAR),(now.get(Calendar.MONTH)+1),now.get(Calendar.DAY_OF_MONTH),
      now.get(Calendar.HOUR_OF_DAY),now.get(Calendar.MINUTE),now.get(Calendar.SECOND));
    return val;
  }
  
  public String getVal(String lstr){
    // Expects digits laid out as yyyyMMddHHmmss; shorter input is returned unchanged.
    if(lstr.length()<14)return lstr;
    return lstr.substring(0,4)+'/'+lstr.substring(4,6)+'/'+lstr.substring(6,8)+' '+
      lstr.substring(8,10)+':'+lstr.substring(10,12)+':'+lstr.substring(12,14);
  }
}
