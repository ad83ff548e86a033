/*
 * Horizontal slider from 0 to a maximum that steps by one for each wheel event. Unlike LSlider it
 * registers no listener itself, so mouseWheelMoved runs only after a caller adds it as a wheel
 * listener.
 */
package com.dorlevel.arl2300.local;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JSlider;

public class LmSlider extends JSlider implements MouseWheelListener{
	public LmSlider(int maxval){
		super(JSlider.HORIZONTAL,0,maxval,0);
		if(maxval>50){
			setMajorTickSpacing(50);
			setMinorTickSpacing(10);
		}else{
			setMajorTickSpacing(1);
		}
		setPaintTicks(true);
		setPaintLabels(true);
	}
	
	public void mouseWheelMoved(MouseWheelEvent env){

		int cnt = env.getWheelRotation();
		if(cnt < 0){
			super.setValue(this.getValue()-1);
		}else if(cnt > 0){
			super.setValue(this.getValue()+1);
		}
		
	}
	

}
