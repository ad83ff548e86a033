/*
 * Line-based TCP link to the receiver: writeCom queues commands, sendcom writes them one at a time
 * and waits for an answer, and recvcom reads lines and passes each to every registered RcvMsg.
 * sendcom and recvcom each loop until their running flag is cleared. Both synchronize on this
 * object, so their wait calls release the lock, and they hand off through sentFlag and notifyAll.
 * connect must succeed before either loop runs, and disconnect stops both loops and closes the
 * socket.
 */
package com.dorlevel.arl2300.local;

import com.dorlevel.arl2300.aor.ARL2300;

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

public class TRx  {
    private boolean isDebugOut = false;

    /**
     * TCP_TIMEOUT is how long sendcom waits for a reply to an ordinary command, and SOCK_TIMEOUT
     * bounds both connecting and each socket read.
     */
    private static final int TCP_TIMEOUT = 3*1000;
    private static final int SOCK_TIMEOUT = 10*1000;
    
    private boolean tx_running = false;
    private boolean rx_running = false;
    /**
     * sendcom reads this after each wait, and a true value counts as a timeout. recvcom clears it
     * on ordinary lines and sets it on lines starting with "FD ".
     */
    private boolean sentFlag = false;
    private boolean isSDDIRing = false;
    /**
     * Commands starting with this character get a short fixed pause instead of a wait for a reply.
     */
    private char escchar = '@';
    
    private ARL2300 arl;
    private Socket socket;
    private Vector<String> vw;
    private Vector<RcvMsg> vp;
    private BufferedReader br;
    private BufferedWriter bw;

    public TRx(ARL2300 larl, Vector<RcvMsg> vpl) {
        arl = larl;
        vw = new Vector<String>();        
        vp = vpl;
    }
    
    /**
     * Returns 0 on success, -1 for an unknown host, -4 for a connect timeout, -2 for other I/O
     * errors, -5 for a security refusal and -3 if the streams cannot be opened.
     * SocketTimeoutException must be caught before IOException because it is a subclass of it.
     */
    public int connect(String server, int port) {
        sentFlag = true;
        try {
            InetAddress adr = InetAddress.getByName(server);
            SocketAddress sockadr = new InetSocketAddress(adr, port);
            socket = new Socket();
            socket.connect(sockadr, SOCK_TIMEOUT);
            socket.setSoTimeout(SOCK_TIMEOUT);
            System.err.println("server="+adr.getHostAddress()); 
        } catch (UnknownHostException exc) {
            return -1;
        } catch (SocketTimeoutException exc) {
            return -4;
        } catch (IOException exc) {
            return -2;
        } catch (SecurityException exc) {
            return -5;
        } 
            
        try {
            br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        } catch (IOException ex) {
            try {
                socket.close();
                return -3;
            } catch (IOException exx) {
            }
        }

        // Only the flags are set here; the send and receive loops are started by the caller.
        rx_running = true;
        tx_running = true;
        return 0;
    }
    public void txrxThreadStop() {
        tx_running = false;
        rx_running = false;
    }
    public void disconnect() {
        if(tx_running) {
            tx_running = false;
        }
        if(rx_running) {
            rx_running = false;
        }
        // The streams and socket are nulled in finally even if closing fails, so no stale objects
        // remain afterwards.
        try {
            bw.close();
            br.close();
            socket.close();
        } catch (IOException ex) {
            return;
        } finally {
            bw = null;
            br = null;
            socket = null;
        }
    }

    public boolean isDataExist() {
        return !vw.isEmpty();
    }
    public void setEscchar(char ch) {
        escchar = ch;
    }
    public void setSDDIRing(boolean stat) {
        isSDDIRing = stat;
    }

    /**
     * While the SDDI ring flag is set the command is dropped, but the queue size is still returned
     * either way.
     */
    public int writeCom(String command) {
        if(!isSDDIRing)
            synchronized(vw) {
                vw.add(command);
            }
        return vw.size();
    }

    public synchronized void sendcom() {
        String command;
        int toutCnt = 0;
        while(tx_running) {
            if(vw.isEmpty()) {
                try {
                    wait(100);
                } catch(InterruptedException e) {
                }
                continue;
            }
            // drop queued polling commands when the queue backs up
            if(vw.size() > 20) {
                for(int i=0; i<vw.size(); i++) {
                    if(vw.elementAt(i).equals("FD")) 
                        vw.remove(i);
                    if(i < vw.size() && vw.elementAt(i).equals("SD PST")) 
                        vw.remove(i);
                }
            }
            command = vw.remove(0);
            try{
                bw.write(command + "\r\n");
                bw.flush();
                if(isDebugOut) System.err.println("send=>" + command);
            } catch( IOException ex ){
            }
            try{
                // Escape-prefixed commands expect no reply, so after 250 ms the flag is cleared
                // and waiting threads are notified. Other commands wait up to TCP_TIMEOUT or until
                // recvcom notifies.
                if(command.charAt(0) != escchar) {
                    wait(TCP_TIMEOUT);
                }else {
                    wait(250);
                    sentFlag = false;
                    notifyAll();
                }
            } catch(InterruptedException ex) {
            }
            if (sentFlag) {
                toutCnt++;
                System.err.print("TCP TIMEOUT(w) : ");
                System.err.println(new Date().toString());
                sentFlag = false;
                notifyAll();
                // After more than 50 timeouts in a row, a TcpTimeoutException is built with arl
                // and thrown, then caught here so the loop keeps sending. Any answered command
                // resets the count.
                if(toutCnt > 50)
                    try {
                        throw new TcpTimeoutException(arl);
                    }catch (TcpTimeoutException exc) {
                    }
                continue;
            }
            toutCnt = 0;
        }
    }
    
    public synchronized void recvcom() {
        String line;
        int toutCnt = 0;
        boolean prevFDrecv = false;
        while(rx_running) {
            try{
                if(br.ready()) {
                    line = br.readLine();
                    // A line starting with "FD " is not dispatched; instead it marks that the next
                    // line gets "FD" prefixed, so after "FD 1" the line "23" is delivered as
                    // "FD23".
                    if( line.indexOf("FD ") == 0) {
                        sentFlag = true;
                        prevFDrecv = true;
                        notifyAll();
                        continue;
                    } else {
                        if(prevFDrecv) {
                            line = "FD".concat(line);
                            sentFlag = false;
                            prevFDrecv = false;
                            notifyAll();
                        }else {
                            sentFlag = false;
                            prevFDrecv = false;
                            notifyAll();
                        }
                    }
                    Iterator<RcvMsg> e = vp.iterator();
                    while(e.hasNext()) {
                        e.next().recvmsg(line);
                    }
                    if(isDebugOut) System.err.println("recv<=" + line);
                    toutCnt = 0;
                } else {
                    try {
                        wait(63);
                    } catch( InterruptedException ex ) {
                    }
                    toutCnt++;
                    // More than 238 idle polls, about 15 seconds of 63 ms waits, count as a read
                    // timeout and raise and catch a TcpTimeoutException. The counter resets only
                    // when a line arrives, so this repeats on every later idle poll.
                    if(toutCnt > 238) {
                        System.err.print("TCP TIMEOUT(r) : ");
                        System.err.println(new Date().toString());
                        try {
                            throw new TcpTimeoutException(arl);
                        }catch (TcpTimeoutException exc){
                        }
                    }
                }
            } catch(IOException ex) { // the connection is broken
                // A broken connection builds and catches a TcpTimeoutException in the same way as
                // a read timeout.
                try {
                    throw new TcpTimeoutException(arl);
                }catch (TcpTimeoutException exc){
                }
            }
        }
    }
}
