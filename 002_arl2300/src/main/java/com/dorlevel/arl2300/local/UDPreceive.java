/*
 * A thread whose run hands all its work to UDPclient.dataReceive.
 */
package com.dorlevel.arl2300.local;

class UDPreceive extends Thread {

	public void run(){
		UDPclient.dataReceive();
	}

}
