/*
 * Horizontal slider from 0 to a maximum that reports value changes to the abstract slided method,
 * throttled while dragging, and moves one unit for each mouse-wheel event.
 */
package com.dorlevel.arl2300.local;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Date;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class LSlider extends JSlider implements ChangeListener, MouseWheelListener{
	private Date date;
	private long msec, psec;
	
	public LSlider(int maxval){
		super(JSlider.HORIZONTAL,0,maxval,0);
		// Ranges above 100 get ticks every 50 and 10, and smaller ones get a tick per unit.
		if(maxval>100){
			setMajorTickSpacing(50);
			setMinorTickSpacing(10);
		}else{
			setMajorTickSpacing(1);
		}
		setPaintTicks(true);
		setPaintLabels(true);
		addChangeListener(this);
		addMouseWheelListener(this);
		msec=0;
		psec=msec;
	}
	
	public abstract void slided(int value);
	
	public void stateChanged(ChangeEvent e){
		date = new Date();
		msec = date.getTime();
		// report at most once every 250 ms
		if(msec-psec > 250 || !getValueIsAdjusting()){	// and the value it stops at
			slided(getValue());
			psec=msec;
		}
	}
	
	public void mouseWheelMoved(MouseWheelEvent env){

		int cnt = env.getWheelRotation();
		// A negative rotation lowers the value by one and a positive one raises it. JSlider keeps
		// the value within its range.
		if(cnt < 0){
			super.setValue(this.getValue()-1);
		}else if(cnt > 0){
			super.setValue(this.getValue()+1);
		}
		
	}
	

}
