/*
 * Holds constant strings for a receiver name and a version number.
 */
package com.dorlevel.arl2300.aor;

public final class Version {

    public static final String RECEIVER = "AR8600Ether";
    public static final String VERSION = "1.1.1";
}
