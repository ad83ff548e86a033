/*
 * A thread whose run hands all its work to UDPclient.sendCommand.
 */
package com.dorlevel.arl2300.local;

class UDPsend extends Thread {

	public void run(){
		UDPclient.sendCommand();
	}

}
