/*
 * List of RcvCom listeners; sendcom passes one command string to each of them in list order.
 */
package com.dorlevel.arl2300.local;

import java.util.Vector;

public class RCvector extends Vector<RcvCom> {
	
	public void sendcom(String com){
		for(RcvCom rc: this){
			rc.rcvcom(com);
		}
	}
}
