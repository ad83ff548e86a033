/*
 * Holds the receiver model string and the application version string as constants.
 */
package com.dorlevel.arl2300.aor;

public final class Version
{
  public static final String RECEIVER = "2300";  
  public static final String VERSION = "4.2.9L_lite";
}
