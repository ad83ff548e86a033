/*
 * JLabel whose every constructor passes its arguments to the matching JLabel constructor and then
 * sets a 16-point italic SanSerif font.
 */
package com.dorlevel.arl2300.local;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JLILabel extends JLabel{
	public JLILabel(){
		super();
		setFont(new Font("SanSerif",Font.ITALIC,16));
	}
	
	public JLILabel(String text){
		super(text);
		setFont(new Font("SanSerif",Font.ITALIC,16));
	}
	
	public JLILabel(String text,int horizontalAlignment){
		super(text,horizontalAlignment);
		setFont(new Font("SanSerif",Font.ITALIC,16));
	}

	public JLILabel(String text,Icon icon,int horizontalAlignment){
		super(text,icon,horizontalAlignment);
		setFont(new Font("SanSerif",Font.ITALIC,16));
	}
}
