/*
 * Runs UDPclient.aplay() on a separate thread once started.
 */
package com.dorlevel.arl2300.local;

class Audioplay extends Thread {

	public void run(){
		UDPclient.aplay();
	}

}
