/*
 * TCP link to the receiver with a command queue and two loops. writeCom queues command lines, and
 * sendcom, run by a TX thread, writes them one at a time. recvcom, run by an RX thread, reads
 * reply lines and hands each one to every RcvMsg listener. sentFlag couples the loops: it is set
 * at connect and when a line starting with "FD " arrives, and cleared with notifyAll when any
 * other line arrives. sendcom holds the queue while sentFlag is set. connect must succeed before
 * either thread starts, and txrxThreadStop or disconnect ends both loops.
 */
package com.dorlevel.arl2300.local;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class TRx {
	private boolean isDebugOut = false;
	private final static int  TCP_TIMEOUT = 3000;
	private final static int SOCK_TIMEOUT = 10000;
	private boolean tx_running = false, rx_running = false;
	private boolean sentFlag = false;
	/**
	 * While set, writeCom drops new commands instead of queuing them.
	 */
	private boolean isSDDIRing = false;
	private ARL2300 arl;
	private Socket socket;
	private BufferedReader br;
	private BufferedWriter bw;
	private Vector<String> vw;
	private Vector<RcvMsg> vp;

	public TRx(ARL2300 larl,Vector<RcvMsg> vpl) {
		arl = larl;
		vw = new Vector<String>();
		vp = vpl;
	}
	
	public int connect(String server, int port){
		// Starting with sentFlag set makes sendcom hold every command until recvcom has read a
		// first line.
		sentFlag = true;
		// Returns 0 when connected, -1 for an unknown host, -4 for a connect timeout, -2 for
		// another I/O error, -5 for a security refusal and -3 when the streams cannot be opened.
		// SocketTimeoutException is caught before IOException because it is a subclass of it.
		try{
			InetAddress		adr;
			
			 adr = InetAddress.getByName(server);
			 SocketAddress sockadr = new InetSocketAddress(adr,port);
			 socket = new Socket();
			 socket.connect(sockadr,SOCK_TIMEOUT);
			 // Each later readLine also gives up after 10 s and throws, which recvcom treats as a
			 // broken link.
			 socket.setSoTimeout(SOCK_TIMEOUT);
		}catch (UnknownHostException exc){
			return -1;
		
		}catch (SocketTimeoutException exc){
			return -4;
		}catch (IOException exc){
			return -2;
		}catch(SecurityException exc){
			return -5;
		}
		 
		
		try{
		br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		}catch(IOException ex){
			try {
				socket.close();
				return -3;
			} catch (IOException e) {
			}
		}

		// Both loops test these flags on every pass, so they must be set before the TX and RX
		// threads start.
		rx_running = true;
		tx_running = true;
		
		return 0;
	}
	
	/**
	 * Only clears the loop flags, so the socket stays open.
	 */
	public void txrxThreadStop(){
		tx_running = false;
		rx_running = false;
	}

	public void disconnect(){
		if(tx_running == true)
			tx_running = false;
		if(rx_running == true)
			rx_running = false;
		try {
			bw.close();
			br.close();
			socket.close();
		} catch (IOException e) {
		} finally {
			// References are dropped whatever the close outcome, so connect must run again before
			// the loops restart.
			bw = null;
			br = null;
			socket = null;
		}
	}
	
	public  boolean isDataExist(){
		return !vw.isEmpty();
	}

	public void setSDDIRing(boolean stat){
		isSDDIRing = stat;
	}
	
	/**
	 * Returns the queue length after adding, which callers store in Defines.remainSCom. While
	 * isSDDIRing is set, the command is dropped and the current length is returned.
	 */
	public int  writeCom(String command){
		if (isSDDIRing != true){
			synchronized(vw){
			    vw.add(command);
			}
		}
		return vw.size();
	}

	
  /**
   * Both loops synchronize on this object, so each wait here releases the monitor and lets recvcom
   * read lines and clear sentFlag.
   */
  public synchronized void sendcom(){
	  int toutCnt=0;

	  while(tx_running == true){
		  if(vw.isEmpty()){
			  try {
				 wait(100);
			  } catch (InterruptedException e) {
			  }
			  continue;
			}
		  
		  // wait until the previous command has been answered
		  if(sentFlag==true){
			  try {
				  wait(100);
			  } catch (InterruptedException e) {
			  }
			  continue;
		  }
		  
		  
		  // Example: with 31 queued, the ten oldest are dropped, leaving 21, before the next send.
		  if(vw.size() > 30){
			  for(int i=0; i<10; i++){
				  vw.removeElementAt(0);
			  }
    		  System.err.print("Abandon some commands :");
    		  System.err.println(new Date().toString());
			  continue;
		  }
		  
		  String cmd = vw.remove(0);
		  
		  try {
			bw.write(cmd + "\r\n");
			bw.flush();
			if(isDebugOut == true) System.err.println("send=>" + cmd);
		} catch (IOException e) {
		}
		  
		  try {
			 // A normal command waits up to TCP_TIMEOUT, 3 s, or until recvcom calls notifyAll. A
			 // command starting with Defines.escchar waits 250 ms, then clears sentFlag and
			 // notifies without waiting for a reply.
			 if(cmd.charAt(0) != Defines.escchar)
				 wait(TCP_TIMEOUT);
			 else{
				 wait(250);
				 sentFlag = false;
				 notifyAll();

			 }
		  } catch (InterruptedException e) {
		  }
		  // sentFlag is still set here only if recvcom raised it on an "FD " line and no later
		  // line has cleared it. More than 50 such passes in a row create TcpTimeoutException,
		  // whose constructor shows an error window and calls System.exit.
		  if(sentFlag == true){
			  toutCnt++;
			  System.err.print("TCP TIMEOUT(w) : ");
    		  System.err.println(new Date().toString());
			  sentFlag = false;
			  notifyAll();
			  if(toutCnt > 50)
				  try {
					throw new TcpTimeoutException(arl);
				} catch (TcpTimeoutException e) {
				}
			  
			  
		  }else{
			  toutCnt = 0;
		  }

	  }
  	}
  
   /**
    * Reads only when br.ready() reports buffered input. Otherwise it waits 63 ms, which also lets
    * sendcom take the monitor.
    */
   public synchronized void recvcom(){
		String line;
		
		boolean prevFDrecv = false;
		int toutCnt = 0;
		
		while(rx_running == true){
			  try {
				  if(br.ready()){
					line =  br.readLine();
					// a line starting with "FD " is joined to the following line
					if(line.indexOf("FD ") == 0){
						// The "FD " line itself is not dispatched. Example: "FD xyz" followed by
						// "123" is dispatched as "FD123", and the text after "FD " is dropped.
						sentFlag = true;
						prevFDrecv = true;
						notifyAll();
						continue;
					}
						
					// Any other line ends the wait, because sentFlag is cleared and notifyAll
					// wakes sendcom.
					if(prevFDrecv == true){
						line = "FD" + line;
						sentFlag = false;
						prevFDrecv = false;
						notifyAll();
					}else{
						sentFlag = false;
						prevFDrecv = false;
						notifyAll();
					}
					  
					// dispatch to all listeners
					Iterator<RcvMsg> it = vp.iterator();
					while(it.hasNext()){
						(it.next()).recvmsg(line);
					}
				
					if(isDebugOut == true){
						System.err.println("recv<=" + line);
					}

					// The idle count restarts only when a line has been read.
					toutCnt = 0;
				  }else{
					  try {
						  wait(63); // no data available
					  } catch (InterruptedException e) {
					  }
					  toutCnt++;
					  // More than 150 empty polls of about 63 ms each, roughly 9.5 s without data,
					  // end the program through TcpTimeoutException.
					  if(toutCnt > 150){
						  System.err.print("TCP TIMEOUT(r) : ");
			    		  System.err.println(new Date().toString());
			    		try {
			    			throw new TcpTimeoutException(arl);
						} catch (TcpTimeoutException e) {
						}
					  }
					  continue;
				  }
			} catch (IOException e) {	// the connection is broken
				// Any read error, including the 10 s read timeout, also ends the program.
				try {
					throw new TcpTimeoutException(arl);
				} catch (TcpTimeoutException exc) {
				}
			}
			
		}
	
	}
  

}
