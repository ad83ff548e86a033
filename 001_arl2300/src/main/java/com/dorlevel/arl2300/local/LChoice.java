/*
 * AWT drop-down filled from the given list that listens to its own item events; select picks the
 * given entry if it is listed, otherwise the first entry.
 */
package com.dorlevel.arl2300.local;

import java.awt.Choice;
import java.awt.event.ItemListener;

public abstract class LChoice extends Choice implements ItemListener{
	String[] list;

	public LChoice(String[] llist){
		list=llist;
		for(int i=0;i<llist.length;i++)
			add(llist[i]);
		addItemListener(this);
	}

	public synchronized void select(String str){
		boolean found=false;

		for(int i=0;i<list.length;i++){
			if(list[i].equals(str)){
				super.select(str);
				found=true;
				break;
			}
		}
		if(!found)
			super.select(list[0]);
	}
}
