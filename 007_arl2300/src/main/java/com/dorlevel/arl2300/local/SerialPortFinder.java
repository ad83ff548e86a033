/*
 * Takes a snapshot of the serial ports reported by jSerialComm at construction and returns their
 * system paths by index. The list is not refreshed later, so ports added afterwards need a new
 * instance.
 */
package com.dorlevel.arl2300.local;

import com.fazecast.jSerialComm.SerialPort;

public class SerialPortFinder
{
  private SerialPort[] portList;
  
  /**
   * シリアルポートファインダーを実装
   */
  public SerialPortFinder()
  {
    portList = SerialPort.getCommPorts();
  }
  
  public String get(int i)
  {
    // i must lie between 0 and size()-1, otherwise an ArrayIndexOutOfBoundsException is thrown.
    return portList[i].getSystemPortPath(); 
  }
  
  public int size()
  {
    return portList.length;
  }
  
  /**
   * 動作チェック用
   * 
   * @param args 未使用
   */
  public static void main(String[] args)
  {
    SerialPortFinder spf = new SerialPortFinder();
    
    for(int i=0;i<spf.size();i++)
      System.err.println("port = "+spf.get(i)); 
  }
  
  
}
