/*
 * Contract for controls that take receiver reply lines and can be enabled or disabled.
 */
package com.dorlevel.arl2300.local;

public interface RcvMsg {
	public void recvmsg(String msg);
	public void beEnable(boolean stat);
}
