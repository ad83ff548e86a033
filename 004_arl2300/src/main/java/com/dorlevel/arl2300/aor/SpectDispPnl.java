/*
 * Draws a receiver's spectrum scope trace and turns clicks on it into tuning commands. recvmsg
 * fills a 1024-entry sample array from 32-sample "DS" replies, and it takes the centre frequency
 * and span from "AM" replies, which trigger a repaint. paint reduces the samples for the current
 * span to 101 points on a 100-by-14 grid. Clicks wait 400 ms so a single click can be told from a
 * double click, and clickProcess maps the x position back to a frequency sent through
 * arl.writeCom, reading the scope mode and VFO from shared Defines fields.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class SpectDispPnl extends Canvas implements MouseListener,RcvMsg,RcvCom{
  final int ofst=20;
  /**
   * Number of vertical levels: a sample v is drawn at y=(14-v)*10, so decoded samples 0..13 run
   * from the bottom grid line at 140 up to the top line at 10.
   */
  final int dRange=14;

  final int pNum=100;

  final int xmag=4;
  /**
   * Pixels per level, and also the number of grid columns per trace, so vertical lines fall every
   * 40 pixels.
   */
  final int ymag=10;

  final int wwidth=450;
  final int wheight=140;

  final int fheight=230;

  private ARL2300 arl;
  private int[] sdata=new int[1024];
  private float fspan;
  /**
   * Holds the character code of the SW digit, which paint compares with '1'..'7'.
   */
  private int fspanIdx;
  private float centerf;
  private Point pos=null;

  /**
   * A double click clears this so the pending single-click task does nothing.
   */
  boolean detectClick;

  Image w_img;
  Graphics w_graphic;

  public SpectDispPnl(ARL2300 larl){
    arl=larl;
    for(int i=0;i<sdata.length;i++)
      sdata[i]=0;
    addMouseListener(this);
    setSize(wwidth+60,200);
    intcom.add(this);
  }

  /**
   * Goes straight to paint without clearing first; paint draws everything into an offscreen image.
   */
  public void update(Graphics g){
    paint(g);
  }

  public void paint(Graphics g){
    w_img=createImage(wwidth+60,200);
    w_graphic=w_img.getGraphics();

    w_graphic.setColor(Color.BLACK);
    w_graphic.fillRect(0,0,wwidth,fheight);

    //Grid pattern

    w_graphic.setColor(Color.GREEN);
    for(int i=0;i<=pNum/ymag;i++){
      w_graphic.drawLine(i*xmag*ymag+ofst,wheight,i*xmag*ymag+ofst,ymag);
    }

    w_graphic.setColor(Color.CYAN);
    w_graphic.drawLine(xmag*pNum/2+ofst,wheight,xmag*pNum/2+ofst,ymag);


    w_graphic.setColor(Color.GREEN);
    for(int i=0;i<dRange;i++){
      w_graphic.drawLine(ofst,ymag*(i+1),xmag*pNum+ofst,ymag*(i+1));
    }

    w_graphic.setColor(Color.WHITE);
    w_graphic.setFont(new Font("SanSerif",Font.PLAIN,10));
    float startfreq=centerf-fspan/2;
    float stepfreq=fspan/(pNum/ymag);
    // Only i=0, 5 and 10 get labels. Example: centerf 100 and fspan 10 give 95.000, 100.000 and
    // 105.000 at x=20, 220 and 420, each shifted left by 10.
    for(int i=0;i<=pNum/ymag;i+=ymag/2){
      String centf=String.format("%4.3f",startfreq+stepfreq*i);
      w_graphic.drawString(centf,i*xmag*ymag+ofst-ymag,wheight+15);
    }

  //Spectrum display
    w_graphic.setColor(Color.YELLOW);

    int[] tdata=new int[pNum+1];
    // Wide spans keep the maximum of each group of 10, 5 or 2 samples, and the 500 and 100 kHz
    // cases draw each sample twice. Any other fspanIdx, including the initial 0, draws no trace.
    switch(fspanIdx){
      case '1':  //10000kHz
        // Point i is the maximum of sdata[12+10i..21+10i], which covers sdata[12..1011], and the
        // closing point is sdata[1012].
        for(int i=0;i<pNum;i++){
          int datL=sdata[i*10+12];
          for(int j=1;j<10;j++){
            int datH=sdata[i*10+12+j];
            if(datL<datH)
              datL=datH;
          }
          tdata[i]=datL;
        }
        tdata[pNum]=sdata[1012];
        graphPlot(w_graphic,tdata,0,pNum);
        break;
      case '2':  //5000kHz
        for(int i=0;i<pNum;i++){
          int datL=sdata[i*5+262];
          for(int j=1;j<5;j++){
            int datH=sdata[i*5+262+j];
            if(datL<datH)
              datL=datH;
          }
          tdata[i]=datL;
        }
        tdata[pNum]=sdata[762];
        graphPlot(w_graphic,tdata,0,pNum);
        break;
      case '3':  //2000kHz
        for(int i=0;i<pNum;i++){
          int datL=sdata[i*2+412];
          int datH=sdata[i*2+412+1];
          if(datL<datH)
            tdata[i]=datH;
          else
            tdata[i]=datL;
        }
        tdata[pNum]=sdata[612];
        graphPlot(w_graphic,tdata,0,pNum);
        break;
      case '4':  //1000kHz
        graphPlot(w_graphic,sdata,462,562);
        break;
      case '5':  //500kHz
        for(int i=0;i<pNum/2;i++){
          tdata[i*2]=sdata[i+487];
          tdata[i*2+1]=sdata[i+487];
        }
        tdata[pNum]=sdata[537];
        graphPlot(w_graphic,tdata,0,pNum);
        break;
      case '6':  //200kHz
        graphPlot(w_graphic,sdata,14,114);
        break;
      case '7':  //100kHz
        for(int i=0;i<pNum/2;i++){
          tdata[i*2]=sdata[i+39];
          tdata[i*2+1]=sdata[i+39];
        }
        tdata[pNum]=sdata[89];
        graphPlot(w_graphic,tdata,0,pNum);
        break;
    }

    g.drawImage(w_img,0,0,this);
  }

  /**
   * Draws end-start segments from plt[i] to plt[i+1], so it also reads plt[end]. x always starts
   * at 20 whatever start is.
   */
  private void graphPlot(Graphics g,int plt[],int start,int end){
    for(int i=start,j=0;i<end;i++,j++){
      g.drawLine(j*xmag+ofst,(dRange-plt[i])*ymag,
                             (j+1)*xmag+ofst,(dRange-plt[i+1])*ymag);
    }
  }

  public void mouseClicked(MouseEvent evt){
    final int cnt=evt.getClickCount();
    detectClick=true;
    Timer timer=new Timer();
    // single click is handled after a delay unless a double click follows
    TimerTask task=new TimerTask(){
      public void run(){
        timer.cancel();
        if(detectClick){
          clickProcess(evt,false);
          System.err.print("s");
        }
      }
    };
    timer.schedule(task, 400);
    // On the second click of a double click, the new timer is cancelled and detectClick is
    // cleared, so the task left by the first click also skips its work.
    if(cnt>1){
      timer.cancel();
      detectClick=false;
      clickProcess(evt,true);
      System.err.print("d");
    }
    return;
  }

  /**
   * x is clamped to 0..400 pixels past the margin, and each pixel is fspan/400. The result is
   * scaled by 1000 and clamped to 100..3000000. Example: centerf 100, fspan 10 and a click at
   * x=220 give 100000, which a single click sends as CF100.0 followed by DS.
   */
  void clickProcess(MouseEvent evt,boolean dblClick){
    if(!Defines.isScopeMode)return;
    pos=evt.getPoint();
    int xval=(int)pos.getX()-ofst;
    double startf=centerf-fspan/2.0;
    double stepf=fspan/400.0;
    if(xval<0)xval=0;
    else if(xval>pNum*xmag) xval=pNum*xmag;
    int thisf=(int)((startf+xval*stepf)*1000);

    if(thisf<100)thisf=100;
    else if(thisf>3000000)thisf=3000000;
    if(dblClick){
      Defines.remainSCom=arl.writeCom("V"+Defines.lastVFO+thisf/1000.0f);
      intcom.sendcom("ScopeUncheck");
    }else{
      Defines.remainSCom=arl.writeCom("CF"+thisf/1000.0f);
      Defines.remainSCom=arl.writeCom("DS");
    }

    try{Thread.sleep(100);}
    catch(InterruptedException e){}
    return;
  }

  public void mouseEntered(MouseEvent evt){}
  public void mouseExited(MouseEvent evt){}
  public void mousePressed(MouseEvent evt){}
  public void mouseReleased(MouseEvent evt){}

  void setCenterFreq(String cfreq){
    try{
      centerf=Float.parseFloat(cfreq)/1000.0f;
      System.err.println("centerf="+centerf);
    }catch(NumberFormatException e){
      return;
    }
  }

  void setFreqSpan(String span){
    try{
      fspan=Float.parseFloat(span);
    }catch(NumberFormatException e){
      return;
    }
  }

  public void rcvcom(String param){
  }

  /**
   * Removing before adding keeps the listener registered only once.
   */
  public void beEnable(boolean stat){
    if(stat){
      removeMouseListener(this);
      addMouseListener(this);
    }else
      removeMouseListener(this);
  }

  public void recvmsg(String msg){
    int idx=0;
    if(msg.trim().indexOf("DS")==0){  //Spectrum Scope        
      int i=7;
      // A DS reply holds the index in positions 2..5 and two 16-character sample groups in
      // positions 7..22 and 24..39.
      if(msg.length()<40)return;
      try{               
        idx=Integer.parseInt(msg.substring(2,6));
      }catch(NumberFormatException e){
        return;
      }
      // Each reply fills sdata[idx] down to sdata[idx-31], so an index below 31 would run past the
      // start of the array.
      if(idx<31||idx>=sdata.length)return;
      // '2'..'9' decode to 0..7, 'A'..'F' to 8..13, and anything else to 0. Position 7 lands in
      // sdata[idx] and position 22 in sdata[idx-15].
      for(;i<23;i++){
        if(msg.charAt(i)>='2'&&msg.charAt(i)<='9')
          sdata[idx-i+7]=msg.charAt(i)-0x30-2;
        else if(msg.charAt(i)>='A'&&msg.charAt(i)<='F')
          sdata[idx-i+7]=msg.charAt(i)-0x40+9-2;
        else
          sdata[idx-i+7]=0;
      }
      // Skips position 23: position 24 goes to sdata[idx-16] and position 39 to sdata[idx-31].
      for(i=24;i<40;i++){
        if(msg.charAt(i)>='2'&&msg.charAt(i)<='9')
          sdata[idx-i+8]=msg.charAt(i)-0x30-2;
        else if(msg.charAt(i)>='A'&&msg.charAt(i)<='F')
          sdata[idx-i+8]=msg.charAt(i)-0x40+9-2;
        else
          sdata[idx-i+8]=0; 
      }
      // The block ending at sdata[0] asks again for AM and DS while scope mode is on.
      if(idx==31&&Defines.isScopeMode){
        arl.writeCom("AM");
        arl.writeCom("DS");
      }
      return;
    }
    if(msg.trim().indexOf("AM")==0){

      StringTokenizer tokenizer=new StringTokenizer(msg);
      while(tokenizer.hasMoreTokens()){
        String token=tokenizer.nextToken();
        if(token.indexOf("PH")==0){
        }else if(token.indexOf("CF")==0){
          if(token.length()<9)continue;
          try{
            centerf=Float.parseFloat(token.substring(2,9))/1000.0f;
          }catch(NumberFormatException e){}
        }else if(token.indexOf("SW")==0){
          if(token.length()<3)continue;
          // An unknown digit sets a span of 10, but paint then draws no trace for it.
          fspanIdx=token.charAt(2);
          switch(token.charAt(2)){
            case '1':
              fspan=10;break;
            case '2':
              fspan=5;break;
            case '3':
              fspan=2;break;
            case '4':
              fspan=1;break;
            case '5':
              fspan=0.5f;break;
            case '6':
              fspan=0.2f;break;
            case '7':
              fspan=0.1f;break;
            default:
              fspan=10;break;
          }
        }
      }
      repaint();
      arl.writeCom("AT");
      return;
    }
  }
}
