/*
 * Runs a serial link to the receiver. connect opens the port and starts a reader thread, and
 * writeCom queues commands that sendcom writes one at a time. Each newline-terminated block that
 * is received is split into lines and passed to every registered RcvMsg listener. The running
 * flags are shared between the caller and the loops, and txrxThreadStop or disconnect clears them
 * to end both loops. sendcom blocks the thread that calls it until tx_running is cleared.
 */
package com.dorlevel.arl2300.local;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.util.Iterator;
import java.util.Vector;

public class TRx
{
  private boolean isDebugOut = false;

  SerialPort sport;

  private boolean tx_running = false;
  private boolean rx_running = false;
  private boolean isSDDIRing = false;

  // コマンド送信待ちキュー
  private Vector<String> vw;
  /**
   * The listener list comes from the caller and is shared; recvcom walks it on each delivery
   * thread.
   */
  private Vector<RcvMsg> vp;
  boolean sdone = false;

  String rcvs = new String();
  Iterator<RcvMsg> it;

  /** 受信スレッド*/
  Thread read_th;

  /**
   * コンストラクタ
   */
  public TRx(Vector<RcvMsg> vpl)
  {
    vw = new Vector<String>();
    vp = vpl;
  }

  /**
   * シリアルポートの接続
   * @param portName COMポートの名前 e.g. COM1 , /dev/ttyS0
   * @param BPS 通信のBPS
   * @return 接続成功 0 / 接続失敗 -1
   */
  public int connect(String portName, int BPS)
  {
    boolean err = false;
    int retval = 0;

    try
    {
      // An unknown port name throws SerialPortInvalidPortException, which sets err so the
      // parameter step below is skipped.
      sport = SerialPort.getCommPort(portName);
    }
    catch(SerialPortInvalidPortException exc)
    {
      err = true;
      exc.printStackTrace();
    }
    
    // ポート取得に失敗した場合はパラメータ設定を行わない
    if( !err && !sport.setComPortParameters(BPS, 8, 1, 0) ) err = true;

    if( err == false )
    {
      // The flags are set before the thread starts so that the do-while in serialEvent keeps
      // looping after its first pass.
      rx_running = true;
      tx_running = true;
      sport.openPort();

      read_th = new Thread(){
        public void run()
        {
          serialEvent();
        }
      };
      read_th.start();
    }
    else
    {
      retval = -1;
    }

    return retval;
  }

  public void txrxThreadStop()
  {
    tx_running = false;
    rx_running = false;
  }
  
  /**
   * シリアル接続切断
   */
  public void disconnect()
  {
    if(tx_running)
      tx_running = false;

    if(rx_running)
      rx_running = false;

    try
    {
      // Waits for the reader loop to see rx_running false, at most one read or 20 ms sleep later,
      // before the port is closed.
      read_th.join();
    }
    catch(InterruptedException e)
    {
      e.printStackTrace();
    }
    finally
    {
      sport.closePort();
    }
  }

  /**
   * 送信ベクターにデータが存在するか
   * @return true データあり / false データなし
   */
  public boolean isDataExist()
  {
    return !vw.isEmpty();
  }

  /**
   * SDカードの実行もしくは終了
   * @param stat
   */
  public void setSDDIRing(boolean stat)
  {
    isSDDIRing = stat;
  }

  /**
   * 送信キューにコマンドを追加する
   * @return 送信キューのコマンド数
   */
  public int writeCom(String cmd)
  {
    // While the SD card flag is set, commands are dropped instead of queued, and the returned size
    // still reports the current queue.
    if(!isSDDIRing)
    {
      synchronized(vw)
      {
        vw.add(cmd);
      }
    }

    return vw.size();
  }


  /**
   * 送信キューのコマンドを送信
   */
  public void sendcom()
  {
    while(tx_running)
    {
      if(vw.isEmpty())
      {
        try
        {
          Thread.sleep(100);
        }
        catch(InterruptedException e) {}
      }
      else
      {
        // Commands leave in FIFO order, and each gets a trailing carriage return, so "RX" is
        // written as three bytes.
        String cmd = vw.remove(0);

        
        sport.writeBytes((cmd+"\r").getBytes(), (cmd.length() + 1));
        if(isDebugOut)
          System.err.println("send=>"+cmd);
        try
        {
          // Waits 50 ms between commands.
          Thread.sleep(50); //50[mS]
        }
        catch(InterruptedException e) {}
      }
    }
  }

  /**
   * シリアルポートからの受信
   */
  public void serialEvent()
  {
    StringBuffer sb = new StringBuffer(512);
    int rcvlen = 0;
    byte[] rdb;

    do{
      // Reads whatever bytes have arrived; when nothing is waiting, it sleeps 20 ms before polling
      // again.
      if((rcvlen = sport.bytesAvailable()) > 0)
      {
        rdb = new byte[rcvlen];
        sport.readBytes(rdb,rcvlen); 
        sb.append(new String(rdb));
        
        // A block is dispatched only when the last byte read is a newline, so partial reads build
        // up in sb and one block can hold several lines.
        if(rdb[rcvlen-1]=='\n')
        {
          final String s = new String(sb);

          // Each block gets its own thread so listeners never hold up reading, which also means
          // two blocks can reach listeners in either order.
          Thread th = new Thread()
          {
            public void run()
            {
              recvcom(s);
            }
          };

          th.start();
          sb.delete(0,sb.length());
        }
        
        
      }
      else 
      {
        try {Thread.sleep(20);} catch(InterruptedException e){}
      }
    }while(rx_running);
  }

  void recvcom(String rstr)
  {
    String[] stok;
    int snum;

     stok = rstr.split("\n");
     snum = stok.length;

     for(int i=0;i<snum;i++)
     {
       // A line starting with "FD " is joined with the line that follows, and ++i skips that line.
       // For example, "FD \nABC\n" is delivered once as "FD ABC".
       if(stok[i].indexOf("FD ")==0)
       {
         String fdstr = "FD "+stok[++i];
         it = vp.iterator();
         while(it.hasNext())
           it.next().recvmsg(fdstr);
       }
       else
       {
         it = vp.iterator();
         while(it.hasNext())
           it.next().recvmsg(stok[i]);
       }
     }
  }
}
