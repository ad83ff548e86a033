/*
 * Constant version and receiver model strings, exposed as static fields.
 */
package com.dorlevel.arl2300.aor;

public final class Version {
	public static final String VERSION="3.2.0";
	public static final String RECEIVER="2300";
}
