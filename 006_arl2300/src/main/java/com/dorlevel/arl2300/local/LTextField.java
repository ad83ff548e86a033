/*
 * Base for text fields, 8 columns wide by default, that listen to their own keys and call the
 * abstract keypress method when Enter is pressed; other keys and key releases are ignored.
 */
package com.dorlevel.arl2300.local;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public abstract class LTextField extends JTextField implements KeyListener {

	public LTextField(){
		this("",8);
	}
	
	public LTextField(String s){
		this(s,8);
	}
	
	public LTextField(int size){
		this("",size);
	}
	
	public LTextField(String s,int size){
		super(s,size);
		addKeyListener(this);
	}
	
	public void keyPressed(KeyEvent e){
		switch(e.getKeyCode()){
		case KeyEvent.VK_ENTER:
			keypress();
			break;
		}
	}
	
	public void keyReleased(KeyEvent e){
		
	}
	
	public void keyTyped(KeyEvent e){
		
	}
	
	public abstract void keypress();
	
}
