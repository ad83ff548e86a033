/*
 * Label with a dial image that turns mouse-wheel motion into frequency steps. Negative rotation,
 * away from the user, calls freqUp, positive rotation calls freqDown, and zero does nothing;
 * subclasses supply both steps.
 */
package com.dorlevel.arl2300.local;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public abstract class Dial extends JLabel implements MouseWheelListener{
  Dial self;

  public Dial(){
    URL url=getClass().getClassLoader().getResource("com/dorlevel/arl2300/img/dial.gif");
    setIcon(new ImageIcon(url));
    addMouseWheelListener(this);
    self=this;
  }
  
  public void mouseWheelMoved(MouseWheelEvent evt){
    int cnt=evt.getWheelRotation();
    
    if(cnt<0)
      self.freqUp();
    else if(cnt>0)
      self.freqDown();
  }
  
  abstract public void freqUp();
  abstract public void freqDown();
}
