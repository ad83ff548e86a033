/*
 * AWT choice list filled from a string array, with a select that falls back to the first array
 * entry when the requested item is not in the array.
 */
package com.dorlevel.arl2300.local;

import java.awt.Choice;
import java.awt.event.ItemListener;

public abstract class LChoice extends Choice implements ItemListener {
	String[] list;
	public LChoice(String[] llist){
		list = llist;
		for(int i=0;i<llist.length;i++){
			addItem(llist[i]);
		}
		addItemListener(this);
	}
	
	public synchronized void select(String item) {
		boolean found=false;
		for(int i=0;i<list.length;i++){
			if(list[i].equals(item)){
				super.select(item);
				found=true;
				break;
			}
		}
		// An unknown item, or null, selects list[0], so the array must not be empty.
		if(found==false) super.select(list[0]);
	}
	
}
