/*
 * Constants naming the release and the target receiver model.
 */
package com.dorlevel.arl2300.aor;

public final class Version {
    final public static String VERSION="1.0.94";


    final public static String RECEIVER="AR8600Ether";
}
