/*
 * Receiver of command strings, with intcom as one shared list for broadcasting to them.
 */
package com.dorlevel.arl2300.local;

public interface RcvCom {
	public void rcvcom(String com);
	public static RCvector intcom = new RCvector();
}
