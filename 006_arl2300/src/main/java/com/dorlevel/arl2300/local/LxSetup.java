/*
 * Contract for controls bound to a receiver command, where setup binds and starts them and sitdown
 * unbinds them.
 */
package com.dorlevel.arl2300.local;

public interface LxSetup {
	public void setup(String lcom);
	public void setup(String lcom,int start,int end);
	public void sitdown();
}
