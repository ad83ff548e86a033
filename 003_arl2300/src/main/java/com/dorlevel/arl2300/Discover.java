/*
 * Sends one UDP datagram holding a fixed command to a set address and port, then waits for a
 * single reply and resends after each timeout. Callers run createSocket, createPacket, sendReceive
 * and tearDown in that order, because each step uses fields filled in by the one before. The reply
 * comes back as text, or as a "500" message when no answer arrives.
 */
package com.dorlevel.arl2300;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class Discover {
  private final int TIMEOUT = 2500;
  private final int MAXTRIES = 3;
  private final int RECVPACKSIZE = 1024;
  private String serverAddress;
  private int servPort;
  private byte[] comm;
  private InetAddress servAddr;
  private DatagramSocket sock;
  private DatagramPacket sendPack;
  private DatagramPacket recvPack;

  public Discover(String[] commandArgs) {
    // Any argument count other than three ends the whole process with exit code 1, and a
    // non-numeric port throws NumberFormatException.
    if (commandArgs.length != 3) {
      System.err.println("Parameters: <addr> <port> <command>");
      System.exit(1);
    } else {
      comm = commandArgs[2].getBytes();
      servPort = Integer.parseInt(commandArgs[1]);
      serverAddress = commandArgs[0];
    }
  }

  public void createSocket() {
    try {
      // If the name cannot be resolved, the error is only printed and servAddr keeps its earlier
      // value, which is null on first use.
      servAddr = InetAddress.getByName(serverAddress);
    } catch (UnknownHostException exc) {
      exc.printStackTrace();
    }

    try {
      sock = new DatagramSocket();
      // Each receive waits at most TIMEOUT, 2500 ms, before throwing SocketTimeoutException.
      sock.setSoTimeout(TIMEOUT);
    } catch (SocketException exc) {
      exc.printStackTrace();
    }
  }

  public void createPacket() {
    sendPack = new DatagramPacket(comm, comm.length, servAddr, servPort);
    // The receive buffer holds 1024 bytes, and longer datagrams are cut to that size.
    recvPack = new DatagramPacket(new byte[RECVPACKSIZE], RECVPACKSIZE);
  }

  public String sendReceive() {
    int tries = 0;
    boolean receivedPacket = false;

    // Each pass resends the query. With MAXTRIES at 3, the loop gives up after the third timeout,
    // about 7.5 s in all, and prints the remaining-tries notice only after the first and second
    // timeouts.
    do {
      sendPacket();
      try {
        sock.receive(recvPack);
        receivedPacket = true;
      } catch (SocketTimeoutException exc) {
        tries++;
        if (tries < MAXTRIES)
          System.err.println("501-Time out, " + (MAXTRIES - tries)
              + " more tries...");
      } catch (IOException exc) {
        exc.printStackTrace();
      }
    } while ((!receivedPacket) && (tries < MAXTRIES));
    String res;
    if (receivedPacket) {
      // Only the received length is decoded, using the platform default charset.
      res = new String(recvPack.getData(), 0, recvPack.getLength());
    } else {
      res = "500 No response -- giving up.";
    }
    return res;
  }

  public void tearDown() {
    sock.close();
  }

  private void sendPacket() {
    try {
      sock.send(sendPack);
    } catch (IOException | IllegalArgumentException exc) { // no address: the name did not resolve
      exc.printStackTrace();
    }
  }

  public static void main(String[] args) {
    Discover dis = new Discover(args);
    dis.createSocket();
    dis.createPacket();
    System.err.println(dis.sendReceive());
    dis.tearDown();
  }
}
