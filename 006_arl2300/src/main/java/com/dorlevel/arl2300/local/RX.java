/*
 * Thread that runs the receive loop of the given TRx.
 */
package com.dorlevel.arl2300.local;

public class RX extends Thread {
	TRx trx;
	public RX(TRx trx_l){
		trx = trx_l;
		
	}
	public void run(){
		trx.recvcom();
	}

}
