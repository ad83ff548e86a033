/*
 * Read-only white text area with only a vertical scrollbar; recvmsg appends a line and moves the
 * caret to the end so the newest text stays in view.
 */
package com.dorlevel.arl2300.local;

import java.awt.Color;
import java.awt.Font;
import java.awt.TextArea;

public class LTextArea extends TextArea {
	private static final int fontSize = 14;
	public LTextArea(int rows,int colums){
		super("",rows,colums,TextArea.SCROLLBARS_VERTICAL_ONLY);
		setFont(new Font("SansSerif",Font.PLAIN,fontSize));
		setEditable(false);
		setBackground(new Color(255,255,255));
	}
	
	public void recvmsg(String msg){
		append(msg+"\n");
		setCaretPosition(getText().length());
	}

}
