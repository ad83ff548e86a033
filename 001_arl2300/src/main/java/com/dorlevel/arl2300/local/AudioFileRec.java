/*
 * Writes queued audio buffers to a file stream on a worker thread, and keeps fixed-size byte
 * snapshots of the clock and of matching receiver replies. fileRecQue adds a buffer and its
 * length, then wakes fileRec, which writes from the same pb/wl queues while thRunning is set. Call
 * setParams with addData false and call setStream before starts, because fileRec uses pb, wl and
 * fos.
 */
package com.dorlevel.arl2300.local;

import com.dorlevel.arl2300.aor.Defines;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Queue;
import java.util.regex.Matcher;

public class AudioFileRec implements RcvMsg
{
  private FileOutputStream fos;
  private Queue<byte[]> pb,upb;
  private Queue<Integer> wl,uwl;
  private boolean thRunning;
  private Thread frTh;
  
  private byte dummy=(byte)0b11001100; // 0xCC
  private byte nulData=0; // null data
  private byte[] headerData=new byte[16];
  private byte[] clkData=new byte[16];
  private byte[] lmData=new byte[16];
  private byte[] spectData=new byte[160];
  private byte[] spectSpan=new byte[16];
  private byte[] rxData=new byte[160];
  private int arrNum=0;
  private boolean isAddData;

  public AudioFileRec(){
    // Refreshes clkData every 500 ms on a daemon thread, so it never keeps the JVM alive. Only the
    // first 16 characters of "yyyy/MM/dd HH:mm:ss" fit, which ends at the minutes.
    Thread th=new Thread(){
      public void run(){
        while(true){
          try{
            byte[] dat=(new DClock()).getVal().getBytes();
            for(int i=0;i<clkData.length;i++){
              clkData[i]=dat[i];
              if(i>=dat.length)clkData[i]=dummy;
            }
            Thread.sleep(500);
          }catch(InterruptedException e){
          
          }
        }
      }
    };
    th.setDaemon(true);
    th.start();
  }

  public void setParams(Queue<byte[]> lbp,Queue<Integer> lwl,boolean addData){
    isAddData=addData;
    if(isAddData){
    	upb=lbp;
    	uwl=lwl;
    }else{
    	pb=lbp;
    	wl=lwl;
    }
    for(int i=0;i<headerData.length;i++)headerData[i]=(byte)0b11111111;
  }

  void setStream(FileOutputStream lfos){
    fos=lfos;
  }

  public void starts(){
    thRunning=true;
    frTh=new Thread(){
      public void run(){
        fileRec();
      }
    };
    frTh.start();
  }

  void recStop(){
    thRunning=false;
    // The interrupt wakes fileRec from wait so that it sees thRunning false, and join returns once
    // fileRec has left its loop.
    frTh.interrupt();
    try{
      frTh.join();
    }catch(InterruptedException exc){
      exc.printStackTrace();
    }
    frTh=null;
  }

  synchronized void fileRecQue(byte[] playbuf,int wlen){
    pb.offer(playbuf);
    wl.offer(wlen);
    notifyAll();
  }

  synchronized void fileRec(){
    while(thRunning){
      if(wl.isEmpty()){
        try{
          // wait releases this monitor so fileRecQue can enter; continue then rechecks both the
          // flag and the queue.
          wait();
        }catch(InterruptedException e){
        
        }
        continue;
      }
      try{
        fos.write(pb.poll(),0,wl.poll());
      }catch(IOException exc){
        exc.printStackTrace();
      }
    }
  }

  public void recvmsg(String msg){
    byte[] dat=null;
    boolean isFind=false;

    for(int i=0;i<Defines.rxPat.length;i++){
      Matcher mat=Defines.rxPat[i].matcher(msg);
      if(mat.lookingAt()){
        dat=msg.getBytes();
        isFind=true;
        break;
      }
    }
    // The first pattern that matches the start of msg wins; its bytes fill rxData, padded with the
    // dummy byte up to 160 bytes.
    if(isFind){
      for(int i=0;i<rxData.length;i++){
        if(i>=dat.length)
          rxData[i]=dummy;
        else
          rxData[i]=dat[i];
      }
      return;
    }
  }

  public void beEnable(boolean stat){}
}
