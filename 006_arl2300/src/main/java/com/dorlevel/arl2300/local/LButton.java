/*
 * Base for Swing buttons that handle their own action events and pass each click to the abstract
 * clicked method, so a subclass supplies only the action. Text buttons get a 12-point SansSerif
 * font, bold when the flag is true.
 */
package com.dorlevel.arl2300.local;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public abstract class LButton extends JButton implements ActionListener{
	private final int fontSize = 12;
	
	public LButton(String s){
		this(s,false);
	}
	
	public LButton(String s,boolean f){
		super(s);
		if(f){
			setFont(new Font("SansSerif",Font.BOLD,fontSize));
		}else{
			setFont(new Font("SansSerif",Font.PLAIN,fontSize));
		}
		addActionListener(this);
	}
	
	/**
	 * Icon buttons keep the default font, since no text is drawn.
	 */
	public LButton(ImageIcon ic){
		super(ic);
		addActionListener(this);

	}
	
	public abstract void clicked(ActionEvent ev);

	@Override
	public void actionPerformed(ActionEvent ev) {
		clicked(ev);
	}

}
