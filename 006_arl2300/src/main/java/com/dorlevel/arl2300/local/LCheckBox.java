/*
 * Base for check boxes that listen to their own item events and turn each selection change into a
 * call to checked or unchecked, which subclasses implement.
 */
package com.dorlevel.arl2300.local;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

public abstract class LCheckBox extends JCheckBox implements ItemListener {
	public LCheckBox(String s){
		this(s,false);
	}
	
	public LCheckBox(String s,boolean b){
		super(s,b);
		addItemListener(this);
	}
	
	public abstract void checked();
	public abstract void unchecked();

	public void itemStateChanged(ItemEvent evt) {
		
		if(evt.getStateChange() == ItemEvent.SELECTED )
			checked();
		else if(evt.getStateChange() == ItemEvent.DESELECTED )
			unchecked();
	}

}
