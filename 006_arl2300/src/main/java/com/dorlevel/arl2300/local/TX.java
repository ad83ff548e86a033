/*
 * Thread that runs the send loop of the given TRx.
 */
package com.dorlevel.arl2300.local;

public class TX extends Thread {
	TRx trx;
	public TX(TRx trx_l){
		trx = trx_l;
		
	}
	public void run(){
		trx.sendcom();
	}

}
