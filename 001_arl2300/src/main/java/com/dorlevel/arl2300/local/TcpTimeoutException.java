/*
 * Constructing one shows the message in an error window through arl, then ends the program.
 */
package com.dorlevel.arl2300.local;

import com.dorlevel.arl2300.aor.ARL2300;

class TcpTimeoutException extends Throwable{
  TcpTimeoutException(ARL2300 arl,String str){
    arl.openErrWindow(str,"Error");
    System.exit(0);
  }
}
