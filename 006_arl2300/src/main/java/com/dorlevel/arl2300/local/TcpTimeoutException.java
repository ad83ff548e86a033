package com.dorlevel.arl2300.local;

import com.dorlevel.arl2300.aor.ARL2300;

/**
 * Creating one shows an error window and exits, so the throw and catch never complete.
 */
class TcpTimeoutException extends Throwable {
	// shows the error and terminates the program
	TcpTimeoutException(ARL2300 arl){
		arl.openErrWindow("Timeout has occurred, HALT.","Error");
		System.exit(0);
	}
}
